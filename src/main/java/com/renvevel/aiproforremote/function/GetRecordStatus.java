package com.renvevel.aiproforremote.function;

import android.os.AsyncTask;

import com.renvevel.aiproforremote.app.Application;

import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * Asks the DVR whether it records: Application.mRecordStatus becomes its answer ("Recording" or not) and
 * "recording" or "stop_recording" is broadcast. An unanswered or failed question changes nothing.
 */
public class GetRecordStatus extends AsyncTask<URL, Void, String> {

    @Override
    protected String doInBackground(URL... params) {
        String answer = CameraCommand.request(CameraCommand.commandGetRecordStatus());
        if (!CameraCommand.isDone(answer) || !answer.contains("=")) {
            return null;
        }
        return answer.substring(answer.indexOf('=') + 1).split("\n")[0].trim();
    }

    @Override
    protected void onPostExecute(String status) {
        if (status == null) {
            return;
        }
        Application.mRecordStatus = status;
        UtilAssist.Util_SendBroadCast(status.equals("Recording") ? "recording" : "stop_recording");
    }
}
