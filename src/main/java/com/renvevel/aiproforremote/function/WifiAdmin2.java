package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvevel.aiproforremote.app.Application;

/* The DVR is a Wi-Fi hotspot: the phone reaches it while its active network is a connected Wi-Fi. */
public class WifiAdmin2 {
    private static final WifiAdmin2 INSTANCE = new WifiAdmin2();

    public static WifiAdmin2 getInstance() {
        return INSTANCE;
    }

    /* Any thread; a null context falls back to the application. */
    public boolean isConnectedDVR(Context context) {
        Context app = context != null ? context.getApplicationContext() : Application.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
