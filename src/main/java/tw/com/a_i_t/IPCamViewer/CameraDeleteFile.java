package tw.com.a_i_t.IPCamViewer;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;

import java.net.URL;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * Deletes files on the DVR, each node named by its DVR path ("/Photo/X.JPG"). The listener (may be null) hears
 * onDataSuccessfully(files) when every file went, onDataFailed() after a toast when one did not.
 */
public class CameraDeleteFile extends AsyncTask<URL, Void, Boolean> {
    private final Context context;
    private final List<FileNode> files;
    private final OnDataFinishedListener listener;

    public CameraDeleteFile(Context context, List<FileNode> files, OnDataFinishedListener listener) {
        this.context = context.getApplicationContext();
        this.files = files;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(URL... params) {
        boolean all = true;
        for (FileNode file : files) {
            all &= CameraCommand.isDone(CameraCommand.request(CameraCommand.commandDelFile(file.getName())));
        }
        return all;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (!deleted) {
            Toast.makeText(context, R.string.tip_dvr_delete_failed, Toast.LENGTH_SHORT).show();
        }
        if (listener == null) {
            return;
        }
        if (deleted) {
            listener.onDataSuccessfully(files);
        } else {
            listener.onDataFailed();
        }
    }
}
