/*
 * Shows whether the phone is on the DVR's Wi-Fi, reads the DVR access point's SSID, and lets the
 * user write a new SSID and password back to it. The first state shown comes from the local Wi-Fi
 * check and is replaced by a linked state once the DVR answers the SSID query. Saving sends two
 * OkHttp set requests in sequence, the password only after the SSID request succeeded, and updates
 * the state only after both succeed.
 */
package com.renvevel.aiproforremote.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.struct.DeviceContectState;

import org.apache.http.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The DVR's Wi-Fi: its link state, name and address, and a form to change its name and password.
 */
public class DeviceSettingAct extends BaseActivity {
    private TextView tv_link_state;
    private TextView tv_link_name;
    private TextView tv_link_ip;
    private EditText et_wifi_name;
    private EditText et_wifi_password;

    @Override
    protected int getContentViewId() {
        return R.layout.act_device_setting;
    }

    @Override
    protected void findWidget() {
        tv_link_state = (TextView) findViewById(R.id.tv_link_state);
        tv_link_name = (TextView) findViewById(R.id.tv_link_name);
        tv_link_ip = (TextView) findViewById(R.id.tv_link_ip);
        et_wifi_name = (EditText) findViewById(R.id.et_wifi_name);
        et_wifi_password = (EditText) findViewById(R.id.et_wifi_password);
        findViewById(R.id.bt_wifi_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWifi();
            }
        });
    }

    @Override
    protected void initOther() {
        // A local check only, shown before any DVR reply so the screen never starts blank; the
        // name stays empty until the query answers.
        final boolean onDvrWifi = WifiAdmin2.getInstance().isConnectedDVR(this);
        showState(new DeviceContectState("", Application.DVR_IP,
                onDvrWifi ? DeviceContectState.STATE_ONLINE : DeviceContectState.STATE_NOT_ONLINE));
        AiproInternet.AsyncHttpGet(configUrl("get&property=Net.WIFI_AP.SSID"), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Takes the text after "SSID="; with no such marker the name is empty, yet the
                // state still becomes linked because the DVR did answer.
                String[] ret = responseString.split("SSID=");
                String name = ret.length > 1 ? ret[1].trim() : "";
                showState(new DeviceContectState(name, Application.DVR_IP, DeviceContectState.STATE_LINKED));
                et_wifi_name.setText(name);
            }

            // A failed query leaves the local state on screen and reports nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    private void showState(DeviceContectState state) {
        tv_link_state.setText(state.getStateDescript());
        tv_link_name.setText(state.getDeviceLinkInfo().name);
        tv_link_ip.setText(state.getDeviceLinkInfo().ip);
    }

    private static String configUrl(String action) {
        return "http://" + CameraCommand.getCameraIp() + CameraCommand.CGI_PATH + "?action=" + action;
    }

    private void saveWifi() {
        final String name = et_wifi_name.getText().toString().trim();
        final String password = et_wifi_password.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and no request is
        // sent.
        if (name.isEmpty()) {
            Application.showToast(R.string.tip_wifi_name_empty);
            return;
        }
        if (password.isEmpty()) {
            Application.showToast(R.string.tip_wifi_password_empty);
            return;
        }
        // Chained so the password is sent only after the DVR accepted the name; if the first
        // request fails the second is never made and the typed values stay in the form.
        setWifi("SSID", name, () -> setWifi("CryptoKey", password, () -> {
            showState(new DeviceContectState(name, Application.DVR_IP, DeviceContectState.STATE_LINKED));
            Application.showToast(R.string.message_setting_succeed);
        }));
    }

    /* Sets one Net.WIFI_AP property through OkHttp, which sends the encoded value as it is (loopj decodes and rebuilds the
       URL, breaking & # + in it), then runs done on the main thread when the DVR answered. */
    private void setWifi(String property, String value, final Runnable done) {
        // The value is URL-encoded first, e.g. "a b&c" becomes "a+b%26c", so it stays a single
        // query value.
        AiproInternet.OkhttpGet(configUrl("set&property=Net.WIFI_AP." + property + "&value=" + encode(value)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Application.showToast(R.string.message_setting_failed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing before the status check is harmless: isSuccessful reads only the status
                // code, and closing releases the connection.
                response.close();
                if (response.isSuccessful()) {
                    // OkHttp calls back on its own thread, so the view updates in done are handed
                    // to the UI thread.
                    runOnUiThread(done);
                } else {
                    Application.showToast(R.string.message_setting_failed);
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this fallback to the raw value is only
            // formal.
            return value;
        }
    }
}
