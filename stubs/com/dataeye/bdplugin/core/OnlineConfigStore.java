/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

import com.dataeye.bdplugin.ConfigParamsUpdateListener;

import java.util.Map;

/** The online parameters. There is no server to fetch from, so they stay as they are (none). */
public class OnlineConfigStore {
    public static volatile Map<String, Object> params;
    private static long lastUpdate;

    /** Completes at once with the parameters kept, then notifies the listener if there is one. */
    public static void update(boolean force, ConfigParamsUpdateListener listener) {
        lastUpdate = System.currentTimeMillis();
        if (listener != null) {
            listener.callback();
        }
    }
}
