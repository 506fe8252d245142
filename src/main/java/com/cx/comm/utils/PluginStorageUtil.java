/*
 * Resolves where plugin data lives: the external storage root when it is mounted, otherwise the
 * app cache directory. A ".cxplugin" folder under that root is created on first request.
 */
package com.cx.comm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PluginStorageUtil {
    private static final String PLUGIN_FORDER  = ".cxplugin";

    public static File getExternalStorageDirectory() {
        // Returns null when storage is not mounted, so callers must handle a null directory.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : null;
    }

    public static String getExternalStorageDirectoryPath() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    /**
     * The Context is used only when external storage is unavailable.
     */
    public static File getPluginCacheParent(Context context) {
        File pluginCacheParent = getExternalStorageDirectory();
        if (pluginCacheParent == null) {
            pluginCacheParent = context.getCacheDir();
        }
        return pluginCacheParent;
    }

    /**
     * The mkdirs result is not checked, so the returned folder may not exist if creation failed.
     */
    public static File getPluginDir(Context context) {
        File pluginFolder = new File(getPluginCacheParent(context), PLUGIN_FORDER);
        if (!pluginFolder.exists()) {
            pluginFolder.mkdirs();
        }
        return pluginFolder;
    }

}
