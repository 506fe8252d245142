/*
 * Stand-in for Baidu's plugin host API (com.baidu.android.gporter, "GPT"), which would install and
 * run game APKs inside the app; it is outside code that can't be had. Only the members the project
 * calls. It answers as a host that could not load the APK: each install attempt is recorded and
 * fails, so there is never a plugin to launch or uninstall.
 */
package com.baidu.android.gporter.hostapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HostUtil {

    private static final String TAG = "HostUtil";

    /** Paths of the APKs given to installApkFile, in order. */
    private static final List<String> sInstallAttempts = Collections.synchronizedList(new ArrayList<String>());

    /** The app hosting the plugins: this app itself. */
    public static String getHostPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean installApkFile(Context context, String filePath) {
        sInstallAttempts.add(filePath);
        Log.w(TAG, "installApkFile: can't load " + filePath);
        return false;
    }

    public static void launchTarget(Context context, Intent intent) {
        Log.w(TAG, "launchTarget: no plugin installed for " + intent);
    }

    public static void uninstallTarget(Context context, String packageName) {
        Log.w(TAG, "uninstallTarget: " + packageName + " is not installed");
    }
}
