/*
 * Stand-in for Tencent Tinker's DefaultPatchReporter (hot-patch library, not served here). Only the
 * member the project overrides: TinkerInstaller calls onPatchResult once a received patch has been
 * applied (or failed to apply).
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class DefaultPatchReporter {
    private static final String TAG = "Tinker.DefaultPatchReporter";

    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    public void onPatchResult(File patch, boolean result, long cost) {
        Log.i(TAG, "patch " + patch + (result ? " applied" : " failed") + ", cost:" + cost + "ms");
    }
}
