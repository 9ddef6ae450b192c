/*
 * Points the shared DVR file list at the time-lapse folder with its own title.
 */
package com.renvevel.aiproforremote.activity;

import com.dashCam.Ampire.R;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;

/** The DVR's time-lapse videos. */
public class DvrLapseVideoAct extends DvrFileListAct {

    public DvrLapseVideoAct() {
        super(FileBrowserModel.LAPSE, R.string.dvr_title_lapse);
    }
}
