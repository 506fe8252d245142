/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) virtual user handle; the engine is outside
 * code that can't be had. Only the member the project calls.
 */
package com.cx.pluginlib.os;

public class VUserHandle {

    /** The engine's first (and here only) virtual user. */
    public static int myUserId() {
        return 0;
    }
}
