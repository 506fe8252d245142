/*
 * Stand-in for the plugin engine's (com.cx.pluginlib, a VirtualApp-style engine that runs game APKs
 * inside the app) log helper; the engine is outside code that can't be had. Only the members the
 * project calls: each one writes the message to android.util.Log under the tag.
 */
package com.cx.pluginlib.helper.utils;

import android.util.Log;

public class VLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
