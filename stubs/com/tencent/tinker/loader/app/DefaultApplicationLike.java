/*
 * Stand-in for Tencent Tinker's DefaultApplicationLike (hot-patch library, not served here): the
 * lifecycle delegate that TinkerApplication creates by class name and drives. Only the members the
 * project calls (constructor, getApplication, onBaseContextAttached, onCreate, onLowMemory), plus
 * the load result that TinkerInstaller.install reads.
 */
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class DefaultApplicationLike {
    private final Application application;
    private final int tinkerFlags;
    private final boolean tinkerLoadVerifyFlag;
    private final long applicationStartElapsedTime;
    private final long applicationStartMillisTime;
    private final Intent tinkerResultIntent;

    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        this.application = application;
        this.tinkerFlags = tinkerFlags;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
        this.applicationStartElapsedTime = applicationStartElapsedTime;
        this.applicationStartMillisTime = applicationStartMillisTime;
        this.tinkerResultIntent = tinkerResultIntent;
    }

    public Application getApplication() {
        return application;
    }

    /** 0 means Tinker is turned off: no patch is loaded or received. */
    public int getTinkerFlags() {
        return tinkerFlags;
    }

    /** What the loader found at this start (see TinkerPatchFiles.EXTRA_*). */
    public Intent getTinkerResultIntent() {
        return tinkerResultIntent;
    }

    /** Called from TinkerApplication.attachBaseContext; the default has nothing of its own to do. */
    public void onBaseContextAttached(Context base) {
    }

    /** Called from TinkerApplication.onCreate; the default has nothing of its own to do. */
    public void onCreate() {
    }

    /** Called from TinkerApplication.onLowMemory; the default has nothing of its own to do. */
    public void onLowMemory() {
    }
}
