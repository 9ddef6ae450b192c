/*
 * Binds the shared DVR file list to the event folder and its title, and downloads each selected
 * file as an event-video transfer into the local folder ThumbUtils gives for that DVR folder.
 */
package com.renvevel.aiproforremote.activity;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.function.ThumbUtils;
import com.renvevel.aiproforremote.transferobject.EmerVideoTransferObject;
import com.renvevel.aiproforremote.transferobject.TransferObject;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;

/** The DVR's event videos, downloaded to the phone's event folder. */
public class DvrEmergenVideoAct extends DvrFileListAct {

    public DvrEmergenVideoAct() {
        super(FileBrowserModel.EVENT, R.string.dvr_title_event);
    }

    @Override
    protected TransferObject newTransfer(String name) {
        return new EmerVideoTransferObject(name, ThumbUtils.dir(folder));
    }
}
