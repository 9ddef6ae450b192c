/*
 * A horizontal bar that inflates device_function_bar into itself and sends taps on its two buttons
 * to the interface set afterwards.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;

/** The live page's button row: camera switch and full screen. */
public class DeviceFunctionBar extends LinearLayout implements View.OnClickListener {
    private DeviceFunctionBarInterface mResponse;

    public DeviceFunctionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.device_function_bar, this, true);
        findViewById(R.id.dfb_switch_camera).setOnClickListener(this);
        findViewById(R.id.dfb_full_screen).setOnClickListener(this);
    }

    public void setDeviceFunctionBarInterface(DeviceFunctionBarInterface response) {
        mResponse = response;
    }

    @Override
    public void onClick(View v) {
        // Taps before the interface is set are ignored.
        if (mResponse == null) {
            return;
        }
        // The camera-switch button calls onClickSetting; the only other wired button, full screen,
        // calls onClickFullScreen.
        if (v.getId() == R.id.dfb_switch_camera) {
            mResponse.onClickSetting();
        } else {
            mResponse.onClickFullScreen();
        }
    }
}
