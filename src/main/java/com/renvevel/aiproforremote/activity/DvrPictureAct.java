/*
 * Shows the DVR photo folder through the shared file list, downloads selections as picture
 * transfers, and opens a tapped photo in PreviewPicture.
 */
package com.renvevel.aiproforremote.activity;

import android.content.Intent;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.ThumbUtils;
import com.renvevel.aiproforremote.transferobject.RemotePictureTransferObject;
import com.renvevel.aiproforremote.transferobject.TransferObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/** The DVR's pictures; a tap pages through them in PreviewPicture. */
public class DvrPictureAct extends DvrFileListAct {

    public DvrPictureAct() {
        super(FileBrowserModel.PHOTO, R.string.dvr_title_picture);
    }

    @Override
    protected TransferObject newTransfer(String name) {
        return new RemotePictureTransferObject(name, ThumbUtils.dir(folder));
    }

    @Override
    protected void open(int position) {
        List<Map<String, Object>> images = FileList.getInstance().getImageList();
        // The shared image list is emptied and refilled with one map per file, so it holds only
        // this folder, in grid order.
        images.clear();
        for (FileNode f : files) {
            Map<String, Object> image = new HashMap<String, Object>();
            image.put("fileName", f.getName());
            images.add(image);
        }
        // The tapped file's name and the DVR folder travel as extras beside the shared list.
        startActivity(new Intent(this, PreviewPicture.class)
                .putExtra("file_name", files.get(position).getName())
                .putExtra("file_path", folder));
    }
}
