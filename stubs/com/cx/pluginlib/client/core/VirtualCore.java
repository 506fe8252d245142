/*
 * Stand-in for the plugin engine's core (com.cx.pluginlib, a VirtualApp-style engine that would
 * install and run game APKs inside the app); the engine is outside code that can't be had. Only the
 * members the project calls. It answers as an engine that could not load any APK: startup records
 * the host context, each install attempt is recorded and fails with the reason, so no app is ever
 * installed in it and the queries answer accordingly (none installed, no launch intent, nothing to
 * uninstall or kill).
 */
package com.cx.pluginlib.client.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.cx.pluginlib.helper.proto.AppSetting;
import com.cx.pluginlib.helper.proto.InstallResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VirtualCore {

    private static final String TAG = "VirtualCore";

    private static final VirtualCore sCore = new VirtualCore();

    /** The host context given to startup; null until then. */
    private Context context;

    /** Each install attempt, as "path|flags", in order. */
    private final List<String> installAttempts = Collections.synchronizedList(new ArrayList<String>());

    public static VirtualCore get() {
        return sCore;
    }

    public void startup(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "startup in " + this.context.getPackageName());
    }

    /** True in the host's own process once started (the engine starts no other process here). */
    public boolean isMainProcess() {
        if (context == null) {
            return false;
        }
        String process = Application.getProcessName();
        return process == null || process.equals(context.getPackageName());
    }

    public InstallResult installApp(String apkPath, int flags) {
        installAttempts.add(apkPath + "|" + flags);
        InstallResult result = new InstallResult();
        result.isSuccess = false;
        if (apkPath == null || !new File(apkPath).exists()) {
            result.error = "apk file not exist: " + apkPath;
        } else {
            if (context != null) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
                if (info != null) {
                    result.packageName = info.packageName;
                }
            }
            result.error = "plugin engine can't load apk: " + apkPath;
        }
        Log.w(TAG, "installApp " + apkPath + " flags=" + flags + ": " + result.error);
        return result;
    }

    public boolean uninstallApp(String packageName) {
        // nothing is ever installed, so there is nothing to remove
        return false;
    }

    public boolean isAppInstalled(String packageName) {
        return false;
    }

    public AppSetting findApp(String packageName) {
        return null;
    }

    public List<AppSetting> getAllApps() {
        return new ArrayList<AppSetting>();
    }

    public Intent getLaunchIntent(String packageName, int userId) {
        return null;
    }

    public Intent getMainIntent(String packageName, String className, int userId) {
        return null;
    }

    public ServiceInfo resolveServiceInfo(Intent intent, int userId) {
        return null;
    }

    public void killApp(String packageName, int userId) {
        Log.i(TAG, "killApp " + packageName + ": not running");
    }

    public void killAllApps() {
        Log.i(TAG, "killAllApps: none running");
    }
}
