package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvevel.aiproforremote.app.Application;

/* The app's switches ("download_by_takePhoto", "upload_auto") kept in SharedPreferences. */
public class SharedPreferencesDealRemote {
    private static final SharedPreferencesDealRemote INSTANCE = new SharedPreferencesDealRemote();

    public static SharedPreferencesDealRemote getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Application.getInstance().getSharedPreferences("remote", Context.MODE_PRIVATE);
    }

    public boolean getKeyValue(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void setKeyValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
