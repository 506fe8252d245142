/*
 * Stand-in for Tencent Tinker's DefaultLoadReporter (hot-patch library, not served here). Only the
 * members the project overrides. TinkerInstaller.install reports what TinkerApplication found at
 * start; a stored patch that fails its checks is deleted (checkAndCleanPatch), so the next start
 * runs without it.
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;
import android.util.Log;

import com.tencent.tinker.loader.TinkerPatchFiles;

import java.io.File;

public class DefaultLoadReporter {
    private static final String TAG = "Tinker.DefaultLoadReporter";

    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    /** Deletes the stored patch and its info, if any. */
    public void checkAndCleanPatch() {
        File dir = TinkerPatchFiles.patchDirectory(context);
        if (dir.exists()) {
            Log.w(TAG, "checkAndCleanPatch: delete " + dir.getAbsolutePath());
            TinkerPatchFiles.deleteRecursively(dir);
        }
    }

    public void onLoadException(Throwable throwable, int errorCode) {
        Log.e(TAG, "patch load exception, code:" + errorCode, throwable);
        checkAndCleanPatch();
    }

    public void onLoadFileMd5Mismatch(File file, int fileType) {
        Log.e(TAG, "patch file md5 mismatch: " + file + ", type:" + fileType);
        checkAndCleanPatch();
    }

    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        Log.e(TAG, "patch file not found: " + file + ", type:" + fileType + ", isDirectory:" + isDirectory);
        checkAndCleanPatch();
    }

    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        Log.e(TAG, "patch package check fail: " + patchFile + ", code:" + errorCode);
        checkAndCleanPatch();
    }

    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        Log.e(TAG, "patch info corrupted: " + patchInfoFile + ", old:" + oldVersion + ", new:" + newVersion);
        checkAndCleanPatch();
    }

    /** The patch listener refused a received patch; nothing was stored. */
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        Log.w(TAG, "patch listener refused " + patchFile + ", code:" + errorCode);
    }

    /** A new patch is taken at this start; patches of other versions are deleted. */
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory, String currentPatchName) {
        Log.i(TAG, "patch version changed: " + oldVersion + " -> " + newVersion);
        File[] files = patchDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith("patch-") && !file.getName().equals(currentPatchName)) {
                TinkerPatchFiles.deleteRecursively(file);
            }
        }
    }

    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        Log.i(TAG, "patch load result, dir:" + patchDirectory + ", code:" + loadCode + ", cost:" + cost + "ms");
    }
}
