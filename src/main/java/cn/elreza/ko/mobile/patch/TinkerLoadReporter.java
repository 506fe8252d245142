/*
 * Hooks into Tinker's patch-loading events by subclassing DefaultLoadReporter, and every override
 * here passes its arguments straight to the superclass unchanged, so behavior matches the default
 * reporter. The methods are final, so no further subclass can change these callbacks.
 */
package cn.elreza.ko.mobile.patch;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;

import java.io.File;

/**
 * Each overridden callback is final and only calls the superclass, so any custom handling for a
 * load event has to go in the matching method here.
 */
public final class TinkerLoadReporter extends DefaultLoadReporter {

    public TinkerLoadReporter(Context context) {
        super(context);
    }

    /**
     * Delegates to the default cleanup, so the default reporter alone decides whether patch files
     * are removed.
     */
    @Override
    public final void checkAndCleanPatch() {
        super.checkAndCleanPatch();
    }

    @Override
    public final void onLoadException(Throwable throwable, int errorCode) {
        super.onLoadException(throwable, errorCode);

    }

    @Override
    public final void onLoadFileMd5Mismatch(File file, int fileType) {
        super.onLoadFileMd5Mismatch(file, fileType);

    }

    @Override
    public final void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        super.onLoadFileNotFound(file, fileType, isDirectory);
    }

    @Override
    public final void onLoadPackageCheckFail(File patchFile, int errorCode) {
        super.onLoadPackageCheckFail(patchFile, errorCode);
    }

    @Override
    public final void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
    }

    @Override
    public final void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode);
    }

    @Override
    public final void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory, String currentPatchName) {
        super.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory, currentPatchName);
    }


    /**
     * Final summary callback for a load attempt, with its result code and time cost, forwarded
     * without change.
     */
    @Override
    public final void onLoadResult(File patchDirectory, int loadCode, long cost) {
        super.onLoadResult(patchDirectory, loadCode, cost);
    }
}
