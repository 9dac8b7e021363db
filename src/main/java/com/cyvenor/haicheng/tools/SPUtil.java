/*
 * Wraps one private SharedPreferences file for int and string values; writes use apply, so they
 * are queued to disk in the background while reads see them at once.
 */
package com.cyvenor.haicheng.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String NAME = "haicheng";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Missing keys read as an empty string, not null.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
