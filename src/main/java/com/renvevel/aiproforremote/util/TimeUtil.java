package com.renvevel.aiproforremote.util;

import java.util.Locale;

public class TimeUtil {

    /**
     * Formats a play position as "mm:ss"; minutes keep counting past 59 (75 min gives "75:00").
     */
    public static String getMediaTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
