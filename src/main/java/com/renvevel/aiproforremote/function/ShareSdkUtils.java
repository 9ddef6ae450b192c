package com.renvevel.aiproforremote.function;

import android.content.Context;

import com.renvevel.aiproforremote.manager.RemoteManager;

import java.util.ArrayList;
import java.util.Collections;

/** Shares one picture through the system's share sheet. */
public class ShareSdkUtils {
    private final Context context;

    public ShareSdkUtils(Context context) {
        this.context = context;
    }

    /** silent, platform and callback belonged to a third-party sharing service; the share sheet needs none of them. */
    public void toShareImage(String titleUrl, String text, String imagePath, boolean silent, Object platform, Object callback) {
        String message = titleUrl == null || titleUrl.isEmpty() ? text : text + " " + titleUrl;
        RemoteManager.getInstance().showShareDialog(new ArrayList<>(Collections.singletonList(imagePath)), 1, context, message);
    }
}
