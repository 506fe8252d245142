package com.cx.puse;

/**
 * An app installed in the plugin engine, as PluginManager hands it out: a copy of the engine's
 * record, so changing it does not touch the engine.
 */
public class AppModel {
    public String packageName;
    public int versionCode;
    public String versionName;
    /** Absolute path of the app's apk. */
    public String path;
}
