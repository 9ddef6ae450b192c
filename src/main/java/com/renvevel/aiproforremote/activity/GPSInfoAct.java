/*
 * Asks the DVR for its GPS properties in one request and shows the formatted reply in a single
 * text view.
 */
package com.renvevel.aiproforremote.activity;

import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.BaseActivity;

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
        // The trailing * names all Camera.Menu.GPS properties at once; showDvrValues formats the
        // reply lines or shows the no-answer tip.
        String url = "http://" + CameraCommand.getCameraIp() + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.GPS*";
        SDStatus.showDvrValues(url, tv_gps_info);
    }
}
