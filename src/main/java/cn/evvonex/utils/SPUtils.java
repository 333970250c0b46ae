/*
 * Reads and writes values in the private "evvonex" preferences file, opened through CommonUtils'
 * context, so CommonUtils.init must run first. Writes use apply: the new value is readable at once
 * and goes to disk in the background. clearSPFromKey removes the entry, so later reads return the
 * caller's default.
 */
package cn.evvonex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences.
 */
public class SPUtils {

    private static SharedPreferences sp() {
        return CommonUtils.getContext().getSharedPreferences("evvonex", Context.MODE_PRIVATE);
    }

    public static String getSPString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putSPString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getSPBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putSPBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void clearSPFromKey(String key) {
        sp().edit().remove(key).apply();
    }
}
