package com.renvevel.aiproforremote.app;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvevel.aiproforremote.manager.MediaLibrary;

import java.util.UUID;

public class Application extends BaseApplication {
    /* DVR host (and port), from the system property dvr.address */
    public static String DVR_IP;
    public static String FwVer = "";
    public static String mRecordStatus = "";
    private static Application instance;
    public MediaLibrary mediaLibrary;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DVR_IP = System.getProperty("dvr.address", "192.72.1.1");
        mediaLibrary = MediaLibrary.getInstance();
    }

    public static Application getInstance() {
        return instance;
    }

    public static String getAppString(int resId) {
        return instance.getString(resId);
    }

    public static void showToast(int resId) {
        showToast(instance.getString(resId));
    }

    /* Safe from any thread: off the main thread the toast is posted to the main looper. */
    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showToast(text));
        }
    }

    /* An id made once per install and kept in SharedPreferences. */
    public static synchronized String getVisitor_Identity() {
        SharedPreferences sp = instance.getSharedPreferences("visitor", MODE_PRIVATE);
        String id = sp.getString("identity", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("identity", id).apply();
        }
        return id;
    }
}
