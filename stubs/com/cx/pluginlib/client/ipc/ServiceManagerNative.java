/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) service manager; the engine is outside code
 * that can't be had. Only the member the project sets (the host assigns it before startup).
 */
package com.cx.pluginlib.client.ipc;

public class ServiceManagerNative {
    /** Authority of the engine's binder provider. */
    public static String SERVICE_CP_AUTH;
}
