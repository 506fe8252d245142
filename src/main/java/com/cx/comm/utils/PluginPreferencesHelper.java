/*
 * Keeps plugin helper strings in one app-private SharedPreferences file, reading with a default
 * and writing through an editor.
 */
package com.cx.comm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plugin helpers' own shared preferences file.
 */
public class PluginPreferencesHelper {
    static final String PREFS_NAME = "cx_plugin_prefs";

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, without
        // reporting failure.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
