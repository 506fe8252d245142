/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) constants; the engine is outside code that
 * can't be had. Only the members the project reads (the actions InstallService is started with).
 */
package com.cx.pluginlib.client.env;

public class Constants {
    public static final String ACTION_INSTALL_PACKAGE = "com.cx.pluginlib.action.INSTALL_PACKAGE";
    public static final String ACTION_UNINSTALL_PACKAGE = "com.cx.pluginlib.action.UNINSTALL_PACKAGE";
}
