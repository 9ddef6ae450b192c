package com.renvevel.aiproforremote.function;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.transferobject.TransferObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Sends TransferObjects to the DVR one at a time. An object's sendTransferCommand asks
 * AmbaDeviceCommand for its file, which hands the request back here with the object's URL; the
 * file is fetched on a worker thread and the object hears transferSuccess or transferFail on the
 * main thread. A request made while another transfer runs gets transferFailBusy.
 */
public class TransferQueue {
    static final int FILE = 0;
    static final int THUMB = 1;      // kept in ThumbnailCache under the file name
    static final int THUMB_IDR = 2;  // written to the object's download path

    private static final TransferQueue instance = new TransferQueue();
    private final LinkedList<TransferObject> waiting = new LinkedList<TransferObject>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TransferObject sending;
    private TransferObject running;

    public static TransferQueue getInstance() {
        return instance;
    }

    /** Queues obj; it is sent when every transfer before it has ended. */
    public synchronized void add(TransferObject obj) {
        waiting.add(obj);
        next();
    }

    /** Sends obj now; while another transfer runs it gets transferFailBusy. */
    public synchronized void send(TransferObject obj) {
        sending = obj;
        try {
            obj.sendTransferCommand();
        } finally {
            sending = null;
        }
    }

    private void next() {
        if (running == null && !waiting.isEmpty()) {
            send(waiting.poll());
        }
    }

    synchronized void request(final URL url, final int kind) {
        final TransferObject obj = sending;
        if (obj == null) {
            Application.Loge("TransferQueue", "no transfer object for " + url);
            return;
        }
        if (running != null) {
            main.post(obj::transferFailBusy);
            return;
        }
        running = obj;
        new Thread(() -> {
            boolean ok = fetch(obj, url, kind);
            main.post(ok ? obj::transferSuccess : obj::transferFail);
            synchronized (this) {
                running = null;
                next();
            }
        }, "transfer").start();
    }

    private static boolean fetch(TransferObject obj, URL url, int kind) {
        if (kind == THUMB) {
            Bitmap bmp = ThumbUtils.fetch(url);
            ThumbnailCache.getInstance().addThumbToCache(obj.getName(), bmp);
            return bmp != null;
        }
        File out = new File(obj.getDownPath());
        try {
            HttpURLConnection conn = ThumbUtils.open(url);
            try (InputStream in = conn.getInputStream()) {
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[16384];
                    long total = 0;
                    for (int n; (n = in.read(buf)) > 0; total += n) {
                        os.write(buf, 0, n);
                    }
                    obj.setSize((int) total);
                }
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Application.Loge("TransferQueue", url + ": " + e);
            out.delete();
            return false;
        }
    }
}
