/*
 * Stand-in for Tencent Tinker's DefaultPatchListener (hot-patch library, not served here). Only the
 * constructor is called by the project; TinkerInstaller asks onPatchReceived whether a received
 * patch file may be applied.
 */
package com.tencent.tinker.lib.listener;

import android.content.Context;

import java.io.File;

public class DefaultPatchListener {
    public static final int ERROR_OK = 0;
    public static final int ERROR_PATCH_NOT_EXIST = -1;
    public static final int ERROR_PATCH_EMPTY = -2;

    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    /** Returns ERROR_OK when the file at path can be applied, else the reason it can't. */
    public int onPatchReceived(String path) {
        File patch = path == null ? null : new File(path);
        if (patch == null || !patch.isFile() || !patch.canRead()) {
            return ERROR_PATCH_NOT_EXIST;
        }
        if (patch.length() == 0) {
            return ERROR_PATCH_EMPTY;
        }
        return ERROR_OK;
    }
}
