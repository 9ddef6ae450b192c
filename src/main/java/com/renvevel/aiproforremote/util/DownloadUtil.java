/*
 * Streams an HTTP response body into saveDir/fileName inside OkHttp's asynchronous callback.
 * Progress is reported as a percentage, and the partial file is deleted on any I/O failure. The
 * singleton stores only the most recently started Call, so cancel acts on that download.
 */
package com.renvevel.aiproforremote.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file at a time over OkHttp; the listener is called on OkHttp's worker thread.
 */
public class DownloadUtil {
    private static final DownloadUtil instance = new DownloadUtil();
    private final OkHttpClient client = new OkHttpClient();
    private Call call;

    public static DownloadUtil get() {
        return instance;
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /** progress from 0 to 100 */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    public void download(String url, String saveDir, String fileName, final OnDownloadListener listener) {
        final File file = new File(saveDir, fileName);
        call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the body on every path, which releases the connection.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is thrown into the catch below, so it is reported the
                        // same way as a network error.
                        throw new IOException("HTTP " + response.code());
                    }
                    // Creates any missing folders of saveDir before the file is opened.
                    file.getParentFile().mkdirs();
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // contentLength is -1 when the server does not send it, and then only
                            // the final 100 is reported. For example, 4096 of 16384 bytes reports
                            // 25.
                            if (total > 0) {
                                listener.onDownloading((int) (done * 100 / total));
                            }
                        }
                    }
                    listener.onDownloading(100);
                    listener.onDownloadSuccess(file);
                } catch (IOException e) {
                    // Removes the partly written file so a failed download leaves no truncated
                    // copy.
                    file.delete();
                    listener.onDownloadFailed(e);
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            // A cancelled call ends in onFailure or in an IOException while reading, and both
            // reach onDownloadFailed.
            call.cancel();
        }
    }
}
