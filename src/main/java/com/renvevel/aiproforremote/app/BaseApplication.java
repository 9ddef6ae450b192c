package com.renvevel.aiproforremote.app;

import android.util.Log;

public class BaseApplication extends android.app.Application {

    public static void Logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, msg);
    }
}
