/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

public class VersionManager {
    private static String version;
    private static String previousVersion;

    /** Keeps the app version; a change also keeps the one before. */
    public static synchronized void setVersion(String newVersion) {
        if (newVersion != null && !newVersion.equals(version)) {
            previousVersion = version;
            version = newVersion;
        }
    }
}
