/*
 * Displays the phone's clock, refreshed every second by a runnable that re-posts itself on the
 * main looper, and on a button tap writes the current phone time to the DVR as a TimeSettings set
 * request. The runnable is started from initOther and removed in onDestroy. The result of the sync
 * is shown only as a toast.
 */
package com.renvevel.aiproforremote.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.function.AiproInternet;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * Shows the phone's time, ticking, and sets the DVR's clock to it.
 */
public class AdjustTime extends BaseActivity {
    private TextView tv_phone_time;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run posts itself again one second later, so one call keeps the clock going until
     * removeCallbacks stops it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tv_phone_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.act_adjust_time;
    }

    @Override
    protected void findWidget() {
        tv_phone_time = (TextView) findViewById(R.id.tv_phone_time);
        findViewById(R.id.bt_sync_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncTime();
            }
        });
    }

    @Override
    protected void initOther() {
        // Running it directly shows the time at once instead of after a one-second wait.
        tick.run();
    }

    @Override
    protected void onDestroy() {
        // Without this the pending runnable would keep posting, and keep this activity reachable,
        // after it is destroyed.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    private void syncTime() {
        // Every field ends in a '$' separator, so a time of 09:05:03 ends the value in
        // "09$05$03$"; Locale.US keeps the digits ASCII.
        String value = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss$", Locale.US).format(new Date());
        String url = "http://" + CameraCommand.getCameraIp() + CameraCommand.CGI_PATH + "?action=set&property=TimeSettings&value=" + value;
        AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Application.showToast(R.string.message_setting_succeed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }
}
