package com.renvevel.aiproforremote.util;

import com.renvevel.aiproforremote.fragment.SettingFragment;

public class StringUtil {
    /** Removes all whitespace (spaces, tabs, line breaks). */
    public static String replaceBlank(String str) {
        return SettingFragment.replaceBlank(str);
    }
}
