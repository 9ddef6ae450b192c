/*
 * Points the shared DVR file list at the parking video folder and its own title.
 */
package com.renvevel.aiproforremote.activity;

import com.dashCam.Ampire.R;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;

/** The DVR's parking videos. */
public class DvrParkingVideoAct extends DvrFileListAct {

    public DvrParkingVideoAct() {
        super(FileBrowserModel.PARKING, R.string.dvr_title_parking);
    }
}
