package com.cx.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.cx.comm.utils.AppOrgUtils;
import com.cx.comm.utils.ReportUtils;

import java.util.Map;

/**
 * The plugin events of the host (host launch, plugin install and launch), logged with the package,
 * its version and the event's parameters, and posted through ReportUtils as app events: a launch
 * as APP_START, an install as APP_INSTALL; a failed install has no app event and is only logged.
 */
public class Reporter {
    private static final String TAG = "PluginReporter";

    public static void reportHostLaunch(Context context) {
        Log.i(TAG, "host_launch package=" + context.getPackageName());
        ReportUtils.postReport(AppOrgUtils.getOrg(context.getPackageName()), ReportUtils.APP_START);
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
        String pkg = params != null && params.get("pluginPackageName") != null ? params.get("pluginPackageName")
                : packageInfo != null ? packageInfo.packageName : null;
        if ("plugin_install_succeed".equals(operation)) {
            ReportUtils.postReport(AppOrgUtils.getOrg(pkg), ReportUtils.APP_INSTALL);
        } else if ("plugin_launch".equals(operation)) {
            ReportUtils.postReport(AppOrgUtils.getOrg(pkg), ReportUtils.APP_START);
        }
    }
}
