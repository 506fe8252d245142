/*
 * Writes all SDK log lines under one tag. Debug and info lines are dropped unless Config.debug is
 * true; warnings and errors are always written.
 */
package org.android.util.common;

import android.util.Log;

/**
 * SDK 日志，通过 android.util.Log 输出；调试日志只在 {@link Config#debug} 打开时输出。
 */
public class LOG {

    private static final String TAG = "LOG";

    public static boolean isAllowLog() {
        return Config.debug;
    }

    public static void d(String msg) {
        if (isAllowLog()) {
            // String.valueOf turns a null message into "null", since Log rejects a null message.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isAllowLog()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // The message is the throwable's toString, and passing t as well adds its stack trace.
        Log.e(TAG, String.valueOf(t), t);
    }
}
