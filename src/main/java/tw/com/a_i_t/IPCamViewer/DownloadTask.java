/*
 * Streams one HTTP resource from the DVR into a local file on a worker thread and reports the
 * outcome on the main thread. doInBackground picks the file name, writes the body to a sibling
 * ".part" file and renames it into place only when the byte count matches the announced length, so
 * a cut-off download never takes the final name. Progress values pass through publishProgress to
 * onProgressUpdate, which turns them into broadcasts. onPostExecute then reports the result by
 * broadcast, or by toast and media library entry, and tells the optional listener.
 */
package tw.com.a_i_t.IPCamViewer;

import android.content.Context;
import android.os.AsyncTask;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * Downloads a file of the DVR into the download cache (toCache) or the download folder, named after the first
 * node (or the URL). While it runs it broadcasts file_download_size and file_downloading (key_int, in KB, every 64 KB); a
 * file that arrives whole is announced with localmedia_addnewmedia_NoUpload (key_string = its name), or with a
 * toast and the media library when showTip; one that does not is deleted and File_Transfer_Fail is broadcast.
 */
public class DownloadTask extends AsyncTask<URL, Integer, File> {
    private final List<FileNode> files;
    private final int mediaType;
    private final boolean toCache;
    private final boolean showTip;
    private OnDataFinishedListener listener;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the worker's writes visible
     * to the main thread at that point.
     */
    private String name;

    public DownloadTask(Context context, List<FileNode> files, int mediaType, OnDataFinishedListener listener,
                        boolean toCache, boolean showTip) {
        this.files = files;
        this.mediaType = mediaType;
        this.listener = listener;
        this.toCache = toCache;
        this.showTip = showTip;
    }

    public void setOnDataFinishedListener(OnDataFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected File doInBackground(URL... urls) {
        URL url = urls[0];
        // Only the last path segment is kept, so a node named "/Photo/X.JPG" saves as X.JPG; with
        // no nodes the URL path gives the name the same way.
        name = new File(files.isEmpty() ? url.getPath() : files.get(0).getName()).getName();
        FileSystemManager fsm = FileSystemManager.getInstance();
        File dest = new File(toCache ? fsm.getFileDownCacheDirectory() : fsm.getFileDownDirectory(), name);
        File part = new File(dest.getPath() + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // A length of -1 means the server sent none; the two-value call is how
                // onProgressUpdate tells the size report apart, and -1 then reports as 0 KB.
                long length = conn.getContentLengthLong(), done = 0;
                publishProgress((int) (length / 1024), -1);
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        // Reports only when the running total crosses a 64 KB boundary: with done
                        // = 60000 and n = 16384 the shifted value goes from 0 to 1, so 74 KB is
                        // published.
                        if ((done + n) >> 16 != done >> 16) {
                            publishProgress((int) ((done + n) / 1024));
                        }
                        done += n;
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // With an unknown length any amount is accepted; a known length that was not
                // reached means the body was cut off.
                if (length >= 0 && done != length) {
                    part.delete();
                    return null;
                }
                // Removes an older copy so the rename can take its place; a failed rename still
                // ends as null and takes the failure path.
                dest.delete();
                return part.renameTo(dest) ? dest : null;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Application.Loge("DownloadTask", url + ": " + e);
            part.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        UtilAssist.Util_SendBroadCast(values.length == 2 ? "file_download_size" : "file_downloading", values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            UtilAssist.Util_SendBroadCast("File_Transfer_Fail");
            if (listener != null) {
                listener.onDataFailed();
            }
            return;
        }
        if (showTip) {
            Application.showToast(name + Application.getAppString(R.string.tip_file_transfer_success));
            MediaLibrary.getInstance().addLocalMedia(name, file.getPath(), 0, mediaType);
        } else {
            UtilAssist.Util_SendBroadCast("localmedia_addnewmedia_NoUpload", name);
        }
        if (listener != null) {
            listener.onDataSuccessfully(file);
        }
    }
}
