/*
 * Stand-in for Tencent Tinker's TinkerInstaller (hot-patch library, not served here). Only the
 * members the project calls.
 *
 * install keeps the reporters, listener, result service and patch processor, and reports to the
 * load reporter what TinkerApplication found at this start. onReceiveUpgradePatch asks the listener
 * whether the file may be applied (a refusal goes to the load reporter), then applies it with the
 * UpgradePatch on a worker thread, reports to the patch reporter, and starts the result service
 * with the PatchResult.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.TinkerPatchFiles;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.io.File;

public class TinkerInstaller {
    private static final String TAG = "Tinker.TinkerInstaller";

    private static DefaultApplicationLike applicationLike;
    private static DefaultLoadReporter loadReporter;
    private static DefaultPatchReporter patchReporter;
    private static DefaultPatchListener patchListener;
    private static Class<? extends DefaultTinkerResultService> resultServiceClass;
    private static UpgradePatch upgradePatch;
    private static volatile boolean patchRunning;

    public static synchronized void install(DefaultApplicationLike applicationLike, DefaultLoadReporter loadReporter,
                                            DefaultPatchReporter patchReporter, DefaultPatchListener listener,
                                            Class<? extends DefaultTinkerResultService> resultServiceClass,
                                            UpgradePatch upgradePatchProcessor) {
        if (TinkerInstaller.applicationLike != null) {
            Log.w(TAG, "Tinker is already installed");
            return;
        }
        TinkerInstaller.applicationLike = applicationLike;
        TinkerInstaller.loadReporter = loadReporter;
        TinkerInstaller.patchReporter = patchReporter;
        TinkerInstaller.patchListener = listener;
        TinkerInstaller.resultServiceClass = resultServiceClass;
        TinkerInstaller.upgradePatch = upgradePatchProcessor;
        reportLoadResult(applicationLike.getTinkerResultIntent(), TinkerPatchFiles.patchDirectory(applicationLike.getApplication()));
    }

    private static void reportLoadResult(Intent result, File patchDirectory) {
        if (result == null) {
            return;
        }
        int code = result.getIntExtra(TinkerPatchFiles.EXTRA_CODE, TinkerPatchFiles.LOAD_NO_PATCH);
        long cost = result.getLongExtra(TinkerPatchFiles.EXTRA_COST, 0L);
        String oldVersion = result.getStringExtra(TinkerPatchFiles.EXTRA_OLD);
        String newVersion = result.getStringExtra(TinkerPatchFiles.EXTRA_NEW);
        File patchFile = newVersion == null ? null : new File(patchDirectory, TinkerPatchFiles.patchName(newVersion));
        switch (code) {
            case TinkerPatchFiles.LOAD_OK:
                if (result.getBooleanExtra(TinkerPatchFiles.EXTRA_VERSION_CHANGED, false)) {
                    loadReporter.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory,
                            TinkerPatchFiles.patchName(newVersion));
                }
                break;
            case TinkerPatchFiles.LOAD_INFO_CORRUPTED:
                loadReporter.onLoadPatchInfoCorrupted(oldVersion, newVersion, TinkerPatchFiles.infoFile(patchDirectory));
                break;
            case TinkerPatchFiles.LOAD_FILE_NOT_FOUND:
                loadReporter.onLoadFileNotFound(patchFile, TinkerPatchFiles.TYPE_PATCH_FILE, false);
                break;
            case TinkerPatchFiles.LOAD_MD5_MISMATCH:
                loadReporter.onLoadFileMd5Mismatch(patchFile, TinkerPatchFiles.TYPE_PATCH_FILE);
                break;
            case TinkerPatchFiles.LOAD_PACKAGE_CHECK_FAIL:
                loadReporter.onLoadPackageCheckFail(patchFile, code);
                break;
            case TinkerPatchFiles.LOAD_EXCEPTION:
                loadReporter.onLoadException((Throwable) result.getSerializableExtra(TinkerPatchFiles.EXTRA_EXCEPTION), code);
                break;
            default:
                break;
        }
        loadReporter.onLoadResult(patchDirectory, code, cost);
    }

    public static void onReceiveUpgradePatch(final Context context, final String patchLocation) {
        if (applicationLike == null) {
            Log.e(TAG, "Tinker is not installed, patch ignored: " + patchLocation);
            return;
        }
        if (applicationLike.getTinkerFlags() == 0) {
            Log.w(TAG, "Tinker is disabled, patch ignored: " + patchLocation);
            return;
        }
        final File patchFile = new File(patchLocation);
        int code = patchRunning ? -3 : patchListener.onPatchReceived(patchLocation);
        if (code != DefaultPatchListener.ERROR_OK) {
            loadReporter.onLoadPatchListenerReceiveFail(patchFile, code);
            return;
        }
        patchRunning = true;
        // This stub applies the patch on a plain thread inside the calling process, unlike Tinker,
        // which hands it to its TinkerPatchService running in a separate ":patch" process; so here
        // the patch work shares the app's process and memory.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long begin = SystemClock.elapsedRealtime();
                    PatchResult result = new PatchResult();
                    boolean success = upgradePatch.tryPatch(context, patchLocation, result);
                    patchReporter.onPatchResult(patchFile, success, SystemClock.elapsedRealtime() - begin);
                    Intent intent = new Intent(context, resultServiceClass);
                    intent.putExtra(DefaultTinkerResultService.RESULT_EXTRA, result);
                    context.startService(intent);
                } finally {
                    patchRunning = false;
                }
            }
        }, "TinkerPatchService").start();
    }
}
