package tw.com.a_i_t.IPCamViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.net.URL;

/** Asks the DVR to take a photo; broadcasts TAKE_PHOTO_OVER when it did, TAKE_PHOTO_FAILTURE when not. */
public class CameraSnapShot extends AsyncTask<URL, Void, String> {
    private final Activity activity;

    public CameraSnapShot(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(URL... params) {
        return CameraCommand.request(CameraCommand.commandCameraSnapshotUrl());
    }

    @Override
    protected void onPostExecute(String result) {
        activity.sendBroadcast(new Intent(CameraCommand.isDone(result) ? "TAKE_PHOTO_OVER" : "TAKE_PHOTO_FAILTURE"));
    }
}
