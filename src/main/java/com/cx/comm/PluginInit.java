package com.cx.comm;

import android.content.Context;

import com.cx.comm.utils.PluginStorageUtil;
import com.cx.pluginlib.client.core.VirtualCore;
import com.cx.pluginlib.helper.proto.InstallResult;
import com.cx.pluginlib.helper.utils.VLog;
import com.cx.puse.IPluginListener;

import java.io.File;

/**
 * Starts the plugins a host ships: the apks kept in the plugin folder (PluginStorageUtil) are
 * installed into the plugin engine.
 */
public class PluginInit {
    private static final String TAG = PluginInit.class.getSimpleName();

    /** Where ReportUtils posts the app events. */
    public static final String POST_APP_REPORT_DATA = "http://plugin.platform.example/api/app/report";

    private static PluginInit sInstance;

    private final Context mContext;

    private PluginInit(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PluginInit getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginInit(context);
        }
        return sInstance;
    }

    /**
     * No update source is known to the plugins, so no update is offered and the preload runs.
     */
    public void checkUpdate(IPluginListener listener) {
        VLog.i(TAG, "checkUpdate: no update, preload");
        initPreLoad(listener);
    }

    /**
     * Installs each apk of the plugin folder that the engine does not hold yet. The listener is
     * told true when every one of them installed (also when there was none), else false.
     */
    public void initPreLoad(IPluginListener listener) {
        boolean success = true;
        File[] files = PluginStorageUtil.getPluginDir(mContext).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile() || !file.getName().endsWith(".apk")) {
                    continue;
                }
                InstallResult result = VirtualCore.get().installApp(file.getAbsolutePath(), 36);
                if (!result.isSuccess) {
                    VLog.w(TAG, "preload " + file.getName() + " failed: " + result.error);
                    success = false;
                }
            }
        }
        if (listener != null) {
            listener.onInstallFinished(success);
        }
    }
}
