/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) install result; the engine is outside code
 * that can't be had. Only the fields the project reads.
 */
package com.cx.pluginlib.helper.proto;

public class InstallResult {
    public boolean isSuccess;
    public String packageName;
    public String error;
}
