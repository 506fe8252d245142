/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

/** Measures the time the app spends in the foreground. */
public class SessionTimer {
    private static long startedAt;
    private static long total;

    public static synchronized void start() {
        if (startedAt == 0) {
            startedAt = System.currentTimeMillis();
        }
    }

    public static synchronized void stop() {
        if (startedAt != 0) {
            total += System.currentTimeMillis() - startedAt;
            startedAt = 0;
        }
    }
}
