/*
 * Shows the app's version name at once and fetches the DVR's firmware version with an asynchronous
 * HTTP get, filling the second text view when the answer arrives.
 */
package com.renvevel.aiproforremote.activity;

import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.ait.BuildConfig;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.function.AiproInternet;

import org.apache.http.Header;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The app's version and the DVR's firmware version.
 */
public class AboutAct extends BaseActivity {
    private TextView tv_app_version;
    private TextView tv_fw_version;

    @Override
    protected int getContentViewId() {
        return R.layout.act_about;
    }

    @Override
    protected void findWidget() {
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        tv_fw_version = (TextView) findViewById(R.id.tv_fw_version);
    }

    @Override
    protected void initWidget() {
        tv_app_version.setText(BuildConfig.VERSION_NAME);
    }

    @Override
    protected void initOther() {
        // The query asks for one property, Camera.Menu.FWversion, from the address CameraCommand
        // reports when the screen opens.
        String url = "http://" + CameraCommand.getCameraIp() + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.FWversion";
        AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The version is whatever follows the property name, so a reply ending in
                // "Camera.Menu.FWversion=ABC" followed by a newline shows "ABC" after trim; if the
                // name is absent the split gives one piece and the view keeps its layout text.
                String[] ret = responseString.split("Camera.Menu.FWversion=");
                if (ret.length > 1) {
                    tv_fw_version.setText(ret[1].trim());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport failure or a non-success status from loopj ends here and shows the
                // no-answer tip.
                tv_fw_version.setText(R.string.tip_dvr_no_answer);
            }
        });
    }
}
