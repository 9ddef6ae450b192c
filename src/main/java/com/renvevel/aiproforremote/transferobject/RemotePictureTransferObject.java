/*
 * Download job for a DVR picture whose target is either the normal download directory or the
 * download cache. Completion works like the automatic variant: isShowTip chooses between a toast
 * plus a library add, or a silent add followed by a broadcast.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.dashCam.Ampire.R;

public class RemotePictureTransferObject extends TransferObject {

    public boolean isShowTip = true;

    public RemotePictureTransferObject(String name, String directory) {
        super(name, directory);
        this.downloadPath = FileSystemManager.getInstance().getFileDownDirectory() + name;
    }

    private String filePathInDvr;// 照片在DVR中存储的路径

    /**
     * isCache picks the destination. For example, name "a.JPG" with isCache true goes to the
     * download-cache directory plus "a.JPG", while the two-argument constructor always uses the
     * normal download directory.
     */
    public RemotePictureTransferObject(String name, String directory, String filePathInDvr, boolean isCache) {
        super(name, directory);
        if (!isCache) {
            this.downloadPath = FileSystemManager.getInstance().getFileDownDirectory() + name;
        } else {
            this.downloadPath = FileSystemManager.getInstance().getFileDownCacheDirectory() + name;
        }
        this.filePathInDvr = filePathInDvr;
    }

    @Override
    public void Logd(String str) {
        Application.Logd(getClass().getCanonicalName(), str);
    }

    @Override
    public void transferSuccess() {
        if (isShowTip) {
            String str = name + Application.getAppString(R.string.tip_file_transfer_success);
            Application.showToast(str);
            MediaLibrary.getInstance().addLocalMedia(name, downloadPath, 0, 1);
        } else {
            // Cache downloads are registered with the media library too; isShowTip only changes
            // whether a tip or a broadcast follows.
            MediaLibrary.getInstance().addLocalMediaNoTip(name, downloadPath, 0, 1);
            UtilAssist.Util_SendBroadCast("localmedia_addnewmedia_NoUpload", name);
        }

    }

    @Override
    public void transferFail() {
        String str = name + Application.getAppString(R.string.tip_file_transfer_failue);
        Application.showToast(str);
    }

    public String getFilePathInDvr() {
        return filePathInDvr;
    }

    public void setFilePathInDvr(String filePathInDvr) {
        this.filePathInDvr = filePathInDvr;
    }

}
