/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) stub-component settings; the engine is outside
 * code that can't be had. Only the member the project sets (the host assigns it before startup).
 */
package com.cx.pluginlib.client.stub;

public class StubManifest {
    /** Authority prefix of the engine's stub content providers. */
    public static String STUB_CP_AUTHORITY;
}
