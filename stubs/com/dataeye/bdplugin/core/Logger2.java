/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "DataEye";

    /** Info messages are written only in debug mode; warnings and errors always. */
    public static boolean debugEnabled = false;

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void warning(String module, String api, String level, String message) {
        Log.w(TAG, "[" + module + "][" + api + "][" + level + "] " + message);
    }

    public static void info(String message) {
        if (debugEnabled) {
            Log.i(TAG, message);
        }
    }

    public static void info(String message, Throwable t) {
        if (debugEnabled) {
            Log.i(TAG, message, t);
        }
    }
}
