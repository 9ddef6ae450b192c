package com.renvevel.aiproforremote.activity;

import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.function.AiproInternet;

import org.apache.http.Header;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The DVR's GPS lines (fix, position, speed, satellites), as the DVR reports them.
 */
public class GPSInfoAct extends BaseActivity {
    private TextView tv_gps_info;

    @Override
    protected int getContentViewId() {
        return R.layout.act_gps_info;
    }

    @Override
    protected void findWidget() {
        tv_gps_info = (TextView) findViewById(R.id.tv_gps_info);
    }

    @Override
    protected void initOther() {
        String url = "http://" + CameraCommand.getCameraIp() + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.GPS*";
        AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                tv_gps_info.setText(SDStatus.dvrValues(responseString));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                tv_gps_info.setText(R.string.tip_dvr_no_answer);
            }
        });
    }
}
