package com.renvevel.aiproforremote.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.transferobject.ThumbEmerVideoTransferObject;
import com.renvevel.aiproforremote.transferobject.ThumbPictureTransferObject;
import com.renvevel.aiproforremote.transferobject.ThumbVideoTransferObject;
import com.renvevel.aiproforremote.transferobject.TransferObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * Thumbnails of the DVR's files: loaded into ThumbnailCache under the file name, and the album
 * page's three covers.
 */
public class ThumbUtils {
    private static final String IMAGE_SUCCESS = "com.renvevel.aiproforremote.image.success";
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService pool = Executors.newFixedThreadPool(2);

    /** The directory a TransferObject takes for a DVR folder: "/Photo/" gives "/Photo". */
    public static String dir(String dvrFolder) {
        return dvrFolder.substring(0, dvrFolder.length() - 1);
    }

    static HttpURLConnection open(URL url) throws IOException {
        if (url == null) {
            throw new IOException("no URL");
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        return conn;
    }

    /** The picture at url, or null. Blocks: not on the main thread. */
    static Bitmap fetch(URL url) {
        try {
            HttpURLConnection conn = open(url);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Application.Loge("ThumbUtils", url + ": " + e);
            return null;
        }
    }

    /** Loads the thumbnail of dvrFolder + name into ThumbnailCache, then runs done on the main thread. */
    public static void load(final String dvrFolder, final String name, final Runnable done) {
        pool.execute(() -> {
            ThumbnailCache.getInstance().addThumbToCache(name, fetch(CameraCommand.thumbnailUrl(dvrFolder + name)));
            MAIN.post(done);
        });
    }

    /**
     * Fetches the newest normal video's, event video's and picture's thumbnail through the
     * TransferQueue; each is put into ThumbnailCache under the key that DVRFileFragment's receiver
     * reads and announced by an image.success broadcast naming it.
     */
    public void loadCovers() {
        pool.execute(() -> {
            String name = newest(FileBrowserModel.NORMAL);
            if (name != null) {
                queue(new ThumbVideoTransferObject(name, dir(FileBrowserModel.NORMAL)) {
                    @Override
                    public void transferSuccess() {
                        announce(getDownPath(), "conver_minivideo");
                    }
                });
            }
            name = newest(FileBrowserModel.EVENT);
            if (name != null) {
                queue(new ThumbEmerVideoTransferObject(name, dir(FileBrowserModel.EVENT)) {
                    @Override
                    public void transferSuccess() {
                        announce(getDownPath(), "conver_emervideo");
                    }
                });
            }
            name = newest(FileBrowserModel.PHOTO);
            if (name != null) {
                queue(new ThumbPictureTransferObject(name, dir(FileBrowserModel.PHOTO)) {
                    @Override
                    public void transferSuccess() {
                        UtilAssist.Util_SendBroadCast(IMAGE_SUCCESS, getName());
                    }
                });
            }
        });
    }

    private static String newest(String dvrFolder) {
        try {
            List<FileNode> files = FileBrowserModel.listFiles(dvrFolder);
            return files.isEmpty() ? null : files.get(0).getName();
        } catch (FileBrowserModel.ModelException e) {
            Application.Loge("ThumbUtils", dvrFolder + ": " + e.getMessage());
            return null;
        }
    }

    private static void queue(final TransferObject t) {
        MAIN.post(() -> TransferQueue.getInstance().add(t));
    }

    private static void announce(String path, String key) {
        ThumbnailCache.getInstance().addThumbToCache(key, BitmapFactory.decodeFile(path));
        UtilAssist.Util_SendBroadCast(IMAGE_SUCCESS, new File(path).getName());
    }
}
