package com.renvevel.aiproforremote.factory;

import android.content.IntentFilter;

/**
 * Broadcast filters by group: 4 the DVR's remote events, 5 the Wi-Fi state, 7 the local media
 * library.
 */
public class IntentFilterFactory {

    public static IntentFilter getIntentFilter(int type) {
        return getIntentFilter(type, new IntentFilter());
    }

    /* Adds the group's actions to the given filter and returns it. */
    public static IntentFilter getIntentFilter(int type, IntentFilter filter) {
        switch (type) {
            case 4:
                filter.addAction("hotspotconnect");
                filter.addAction("udpRcvMsg");
                filter.addAction("upload_complete");
                break;
            case 5:
                filter.addAction("wifi_close_state");
                break;
            case 7:
                filter.addAction("localmedia_addnewmedia");
                filter.addAction("localmedia_delmedia");
                filter.addAction("thumbnail_completely");
                filter.addAction("localmedia_addnewmedia_NoUpload");
                break;
            default:
                break;
        }
        return filter;
    }
}
