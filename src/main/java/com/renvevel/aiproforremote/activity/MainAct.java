/*
 * Hosts the main pages, switching them through MainFragmentManager when a bottom tab is tapped and
 * marking only the tapped tab selected. It starts the heartbeat service and a connectivity
 * receiver in initOther and stops both in onDestroy, so they run as long as this activity does.
 * The receiver sends a "wifi_close_state" broadcast whenever connectivity changes while the phone
 * is off the DVR's Wi-Fi. Back presses go to the fragment manager first.
 */
package com.renvevel.aiproforremote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.renvevel.aiproforremote.service.HeartbeatService;

/**
 * The launcher: one page at a time (live view, album, settings) switched by the bottom bar.
 * Runs the heartbeat service while it exists, and tells the pages when the phone leaves the DVR's Wi-Fi.
 */
public class MainAct extends BaseActivity implements MainFragmentManagerInterface, View.OnClickListener {
    public MainFragmentManager mainFragmentManager;
    private View[] tabs;
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity change, so the broadcast can repeat while off the DVR's
            // network; nothing is sent on reconnecting.
            if (!WifiAdmin2.getInstance().isConnectedDVR(context)) {
                UtilAssist.Util_SendBroadCast("wifi_close_state");
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.act_main;
    }

    @Override
    protected void initMember() {
        mainFragmentManager = new MainFragmentManager(this);
    }

    @Override
    protected void findWidget() {
        tabs = new View[]{findViewById(R.id.act_main_live), findViewById(R.id.act_main_album), findViewById(R.id.act_main_setting)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    protected void initOther() {
        // The live tab and page are the starting state.
        tabs[0].setSelected(true);
        mainFragmentManager.addFragment(MainFragmentManager.PAGE_LIVE);
        startService(new Intent(this, HeartbeatService.class));
        registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onClick(View v) {
        for (View tab : tabs) {
            // Exactly the tapped tab ends up selected, whichever was selected before.
            tab.setSelected(tab == v);
        }
        switch (v.getId()) {
            case R.id.act_main_album:
                mainFragmentManager.addFragment(MainFragmentManager.PAGE_DVR_ALBUM);
                break;
            case R.id.act_main_setting:
                mainFragmentManager.addFragment(MainFragmentManager.PAGE_SETTING);
                break;
            // The live tab lands here, as would any other id.
            default:
                mainFragmentManager.addFragment(MainFragmentManager.PAGE_LIVE);
                break;
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // The manager gets the first chance at back; only when it reports it did nothing does the
        // activity handle it.
        if (!mainFragmentManager.onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initOther; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wifiReceiver);
        mainFragmentManager.onDestroy();
        stopService(new Intent(this, HeartbeatService.class));
        super.onDestroy();
    }
}
