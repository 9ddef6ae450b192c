package com.renvevel.aiproforremote.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.transferobject.RemotePictureAutoTransferObject;

import java.util.List;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * File requests to the DVR. Each hands the request of the TransferObject being sent to the
 * TransferQueue, which fetches it ("/Photo/X.JPG" and its thumbnail "/thumb/Photo/X.JPG").
 */
public class AmbaDeviceCommand {

    public static void getFile(String dvrPath) {
        TransferQueue.getInstance().request(CameraCommand.fileUrl(dvrPath), TransferQueue.FILE);
    }

    public static void getFileThumbnail(String dvrPath) {
        TransferQueue.getInstance().request(CameraCommand.thumbnailUrl(dvrPath), TransferQueue.THUMB);
    }

    public static void getFileThumbnailIDR(String dvrPath) {
        TransferQueue.getInstance().request(CameraCommand.thumbnailUrl(dvrPath), TransferQueue.THUMB_IDR);
    }

    /**
     * The user takes a photo: when the setting "download_by_takePhoto" is on, the photo the DVR
     * takes next (TAKE_PHOTO_OVER) is downloaded, the newest in its photo folder.
     */
    public static void TakePhotoByUser() {
        if (!SharedPreferencesDealRemote.getInstance().getKeyValue("download_by_takePhoto", false)) {
            return;
        }
        final Application app = Application.getInstance();
        IntentFilter filter = new IntentFilter("TAKE_PHOTO_OVER");
        filter.addAction("TAKE_PHOTO_FAILTURE");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app.unregisterReceiver(this);
                if ("TAKE_PHOTO_OVER".equals(intent.getAction())) {
                    new Thread(AmbaDeviceCommand::downloadNewestPhoto).start();
                }
            }
        }, filter);
    }

    private static void downloadNewestPhoto() {
        try {
            List<FileNode> photos = FileBrowserModel.listFiles(FileBrowserModel.PHOTO);
            if (!photos.isEmpty()) {
                final String name = photos.get(0).getName();
                ThumbUtils.MAIN.post(() -> TransferQueue.getInstance().send(new RemotePictureAutoTransferObject(name, ThumbUtils.dir(FileBrowserModel.PHOTO))));
            }
        } catch (FileBrowserModel.ModelException e) {
            Application.Loge("AmbaDeviceCommand", "photo list: " + e.getMessage());
        }
    }
}
