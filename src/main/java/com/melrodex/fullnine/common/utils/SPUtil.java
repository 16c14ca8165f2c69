/*
 * Saves every value as its String.valueOf text in the private share_data preferences, so get
 * always returns a String and its default must be a String or null, or the cast throws.
 */
package com.melrodex.fullnine.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        sp(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return sp(context).getString(key, (String) defaultValue);
    }
}
