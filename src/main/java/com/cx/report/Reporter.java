package com.cx.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.Map;

/**
 * Records the plugin events of the host (host launch, plugin install and launch) in the log,
 * with the package, its version and the event's parameters.
 */
public class Reporter {
    private static final String TAG = "PluginReporter";

    public static void reportHostLaunch(Context context) {
        Log.i(TAG, "host_launch package=" + context.getPackageName());
    }

    public static void reportPluginOperation(Context context, String operation, PackageInfo packageInfo) {
        reportPluginOperation(context, operation, packageInfo, null);
    }

    /**
     * packageInfo may be null (a plugin the device does not know); params may be null.
     */
    public static void reportPluginOperation(Context context, String operation, PackageInfo packageInfo,
                                             Map<String, String> params) {
        StringBuilder sb = new StringBuilder(operation);
        sb.append(" host=").append(context.getPackageName());
        if (packageInfo != null) {
            sb.append(" package=").append(packageInfo.packageName)
                    .append(" version=").append(packageInfo.versionName)
                    .append('(').append(packageInfo.versionCode).append(')');
        }
        if (params != null) {
            sb.append(' ').append(params);
        }
        Log.i(TAG, sb.toString());
    }
}
