/*
 * Stand-in for Tencent Tinker's TinkerApplication (hot-patch library, not served here). Only the
 * members the project calls: the constructor (Tinker flags and the ApplicationLike's class name).
 *
 * At attachBaseContext it looks at the stored patch (see TinkerPatchFiles: present, info readable,
 * file present, MD5 and zip format right), puts what it found into a result Intent, then creates
 * the named ApplicationLike with the constructor arguments that class takes (Application, flags,
 * verify flag, start times, result Intent) and hands it the Application's lifecycle
 * (attachBaseContext, onCreate, onLowMemory). A JVM can't load dex, so a patch that passes the
 * checks is reported as loaded without swapping any classes.
 */
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tencent.tinker.loader.TinkerPatchFiles;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.zip.ZipFile;

public abstract class TinkerApplication extends Application {
    private final int tinkerFlags;
    private final String delegateClassName;
    private final boolean tinkerLoadVerifyFlag;
    private DefaultApplicationLike applicationLike;

    protected TinkerApplication(int tinkerFlags, String delegateClassName) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.tinkerLoadVerifyFlag = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        long startElapsed = SystemClock.elapsedRealtime();
        long startMillis = System.currentTimeMillis();
        Intent resultIntent = loadPatch(base, startElapsed);
        applicationLike = createDelegate(startElapsed, startMillis, resultIntent);
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (applicationLike != null) {
            applicationLike.onLowMemory();
        }
    }

    private DefaultApplicationLike createDelegate(long startElapsed, long startMillis, Intent resultIntent) {
        try {
            Class<?> delegateClass = Class.forName(delegateClassName, false, getClassLoader());
            Constructor<?> constructor = delegateClass.getConstructor(Application.class, int.class, boolean.class,
                    long.class, long.class, Intent.class);
            return (DefaultApplicationLike) constructor.newInstance(this, tinkerFlags, tinkerLoadVerifyFlag,
                    startElapsed, startMillis, resultIntent);
        } catch (Exception e) {
            throw new IllegalStateException("createDelegate failed: " + delegateClassName, e);
        }
    }

    private Intent loadPatch(Context base, long startElapsed) {
        Intent result = new Intent();
        int code;
        try {
            code = checkStoredPatch(base, result);
        } catch (Throwable t) {
            code = TinkerPatchFiles.LOAD_EXCEPTION;
            result.putExtra(TinkerPatchFiles.EXTRA_EXCEPTION, t);
        }
        result.putExtra(TinkerPatchFiles.EXTRA_CODE, code);
        result.putExtra(TinkerPatchFiles.EXTRA_COST, SystemClock.elapsedRealtime() - startElapsed);
        return result;
    }

    private int checkStoredPatch(Context base, Intent result) {
        if (tinkerFlags == 0) {
            return TinkerPatchFiles.LOAD_DISABLE;
        }
        File dir = TinkerPatchFiles.patchDirectory(base);
        File infoFile = TinkerPatchFiles.infoFile(dir);
        if (!infoFile.exists()) {
            return TinkerPatchFiles.LOAD_NO_PATCH;
        }
        Properties info = TinkerPatchFiles.readInfo(infoFile);
        String oldVersion = info == null ? null : info.getProperty(TinkerPatchFiles.INFO_OLD);
        String newVersion = info == null ? null : info.getProperty(TinkerPatchFiles.INFO_NEW);
        result.putExtra(TinkerPatchFiles.EXTRA_OLD, oldVersion);
        result.putExtra(TinkerPatchFiles.EXTRA_NEW, newVersion);
        if (info == null || newVersion == null || newVersion.length() == 0) {
            return TinkerPatchFiles.LOAD_INFO_CORRUPTED;
        }
        File patchFile = new File(dir, TinkerPatchFiles.patchName(newVersion));
        if (!patchFile.isFile()) {
            return TinkerPatchFiles.LOAD_FILE_NOT_FOUND;
        }
        if (!newVersion.equals(TinkerPatchFiles.md5(patchFile))) {
            return TinkerPatchFiles.LOAD_MD5_MISMATCH;
        }
        try {
            new ZipFile(patchFile).close();
        } catch (IOException e) {
            return TinkerPatchFiles.LOAD_PACKAGE_CHECK_FAIL;
        }
        if (!newVersion.equals(oldVersion)) {
            // The new patch is taken at this start: from now on it is the loaded one.
            result.putExtra(TinkerPatchFiles.EXTRA_VERSION_CHANGED, true);
            TinkerPatchFiles.writeInfo(infoFile, newVersion, newVersion);
        }
        return TinkerPatchFiles.LOAD_OK;
    }
}
