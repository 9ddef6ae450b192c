/*
 * Points the shared DVR file list at the normal video folder with its title.
 */
package com.renvevel.aiproforremote.activity;

import com.dashCam.Ampire.R;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;

/** The DVR's normal videos. */
public class DvrMiniVideoAct extends DvrFileListAct {

    public DvrMiniVideoAct() {
        super(FileBrowserModel.NORMAL, R.string.dvr_title_video);
    }
}
