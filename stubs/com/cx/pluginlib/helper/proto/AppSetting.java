/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) record of an app installed in the engine;
 * the engine is outside code that can't be had. Only the fields the project reads.
 */
package com.cx.pluginlib.helper.proto;

public class AppSetting {
    public String packageName;
    public String apkPath;
    public int versionCode;
    public String versionName;
}
