package com.cx.comm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cx.pluginlib.client.core.VirtualCore;
import com.cx.puse.PluginApplication;

import java.util.List;

/**
 * Small helpers of the plugin code.
 */
public class CXUtil {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * A boolean from the plugin helpers' preferences (PluginPreferencesHelper's file).
     */
    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return PluginPreferencesHelper.getPreferences(context).getBoolean(key, defValue);
    }

    /**
     * Whether the plugin pkg, installed in the plugin engine, runs in a foreground process. False
     * when it is not installed there or no application context is known yet.
     */
    public static boolean isForegroundInPlugin(String pkg) {
        Context context = PluginApplication.mAppContext;
        if (isEmpty(pkg) || context == null || !VirtualCore.get().isAppInstalled(pkg)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                for (String name : process.pkgList) {
                    if (pkg.equals(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The phone's IMEI; null when there is none or the app may not read it.
     */
    @SuppressWarnings("deprecation")
    public static String getPhoneImeiID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
