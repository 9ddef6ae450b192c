package com.renvevel.aiproforremote.activity;

import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.function.AiproInternet;

import org.apache.http.Header;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The SD card's state, as the DVR reports it.
 */
public class SDStatus extends BaseActivity {
    private TextView tv_sd_state;

    @Override
    protected int getContentViewId() {
        return R.layout.act_sd_status;
    }

    @Override
    protected void findWidget() {
        tv_sd_state = (TextView) findViewById(R.id.tv_sd_state);
    }

    @Override
    protected void initOther() {
        showDvrValues(CameraCommand.commandGetSDStatus().toString(), tv_sd_state);
    }

    /** Asks the DVR and shows its answer's lines in the view. */
    static void showDvrValues(String url, final TextView view) {
        AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                view.setText(dvrValues(responseString));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                view.setText(R.string.tip_dvr_no_answer);
            }
        });
    }

    /** The lines of a Config.cgi answer after its "0 / OK" head, "Camera.Menu.name=value" shown as "name: value"; a refusal shows as no answer. */
    private static String dvrValues(String reply) {
        int ok = reply.indexOf("OK");
        return ok < 0 ? Application.getAppString(R.string.tip_dvr_no_answer)
                : reply.substring(ok + 2).trim().replace("Camera.Menu.", "").replace("=", ": ");
    }
}
