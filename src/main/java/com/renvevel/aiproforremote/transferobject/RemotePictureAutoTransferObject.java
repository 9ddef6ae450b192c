/*
 * Download job for a DVR picture that is saved to the normal download directory. isShowTip decides
 * whether success is announced with a toast or handled quietly with a broadcast. The DVR-side path
 * is only stored and exposed, and the transfer methods here do not use it.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.dashCam.Ampire.R;

public class RemotePictureAutoTransferObject extends TransferObject {
    /**
     * Defaults to true. Callers set it to false before the transfer completes to take the quiet
     * path in transferSuccess.
     */
    public boolean isShowTip = true;

    public RemotePictureAutoTransferObject(String name, String directory) {
        super(name, directory);
        this.downloadPath = FileSystemManager.getInstance().getFileDownDirectory() + name;
    }

    private String filePathInDvr;// 照片在DVR中存储的路径

    public RemotePictureAutoTransferObject(String name, String directory, String filePathInDvr) {
        super(name, directory);
        this.downloadPath = FileSystemManager.getInstance().getFileDownDirectory() + name;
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
            // On the quiet path the file is added without a tip, and a
            // "localmedia_addnewmedia_NoUpload" broadcast carrying the name is sent instead of a
            // toast.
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
