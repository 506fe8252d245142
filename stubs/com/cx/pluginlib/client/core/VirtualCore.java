/*
 * Stand-in for the plugin engine's core (com.cx.pluginlib, a VirtualApp-style engine that would install
 * and run game APKs inside the app); the engine is outside code that can't be had. Only the members the
 * project calls. It runs no APK code: an install reads the package that the file's AndroidManifest.xml
 * names (the stand-in server's game files carry it as text; anything else is refused as an invalid
 * package) and keeps a copy of the file in the host's "vapps" folder, so the game stays installed from
 * one start to the next; the launch intent of an installed package opens StubGameActivity, the stand-in
 * screen that shows which game runs.
 */
package com.cx.pluginlib.client.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.cx.pluginlib.client.stub.StubGameActivity;
import com.cx.pluginlib.helper.proto.AppSetting;
import com.cx.pluginlib.helper.proto.InstallResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VirtualCore {

    private static final String TAG = "VirtualCore";

    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    private static final VirtualCore sCore = new VirtualCore();

    /** The host context given to startup; null until then. */
    private Context context;

    public static VirtualCore get() {
        return sCore;
    }

    public void startup(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "startup in " + this.context.getPackageName());
    }

    public Context getContext() {
        return context;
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
        InstallResult result = new InstallResult();
        if (apkPath == null || !new File(apkPath).exists()) {
            result.error = "apk file not exist: " + apkPath;
        } else if (context == null) {
            result.error = "engine not started";
        } else {
            result.packageName = readPackage(apkPath);
            if (result.packageName == null) {
                result.error = "invalid package: " + apkPath;
            } else {
                try {
                    copy(new File(apkPath), apk(result.packageName));
                    result.isSuccess = true;
                } catch (IOException e) {
                    result.error = "io error: " + e;
                }
            }
        }
        Log.i(TAG, "installApp " + apkPath + " flags=" + flags + ": "
                + (result.isSuccess ? result.packageName : result.error));
        return result;
    }

    public boolean uninstallApp(String packageName) {
        return isAppInstalled(packageName) && apk(packageName).delete();
    }

    public boolean isAppInstalled(String packageName) {
        return context != null && packageName != null && apk(packageName).isFile();
    }

    public AppSetting findApp(String packageName) {
        if (!isAppInstalled(packageName)) {
            return null;
        }
        AppSetting setting = new AppSetting();
        setting.packageName = packageName;
        setting.apkPath = apk(packageName).getAbsolutePath();
        return setting;
    }

    public List<AppSetting> getAllApps() {
        List<AppSetting> apps = new ArrayList<AppSetting>();
        File[] files = context == null ? null : dir().listFiles();
        if (files != null) {
            for (File f : files) {
                apps.add(findApp(f.getName().substring(0, f.getName().length() - 4)));
            }
        }
        return apps;
    }

    public Intent getLaunchIntent(String packageName, int userId) {
        if (!isAppInstalled(packageName)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, StubGameActivity.class);
        intent.putExtra(StubGameActivity.EXTRA_PACKAGE, packageName);
        return intent;
    }

    public Intent getMainIntent(String packageName, String className, int userId) {
        return getLaunchIntent(packageName, userId);
    }

    public ServiceInfo resolveServiceInfo(Intent intent, int userId) {
        return null;
    }

    public void killApp(String packageName, int userId) {
        Log.i(TAG, "killApp " + packageName + ": runs no process of its own");
    }

    public void killAllApps() {
        Log.i(TAG, "killAllApps: none runs a process of its own");
    }

    private File dir() {
        File dir = new File(context.getFilesDir(), "vapps");
        dir.mkdirs();
        return dir;
    }

    private File apk(String packageName) {
        return new File(dir(), packageName + ".apk");
    }

    /** The package its AndroidManifest.xml names, or null when the file is no such zip. */
    private static String readPackage(String apkPath) {
        try (ZipFile zip = new ZipFile(apkPath)) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = zip.getInputStream(entry)) {
                copy(in, text);
            }
            Matcher m = PACKAGE.matcher(text.toString("UTF-8"));
            return m.find() ? m.group(1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
