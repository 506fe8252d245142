/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

import java.util.HashMap;
import java.util.Map;

/** Counts the SDK calls made, by API name. */
public class ApiTracker {
    private static final Map<String, Integer> calls = new HashMap<String, Integer>();

    public static synchronized void track(String api) {
        Integer n = calls.get(api);
        calls.put(api, n == null ? 1 : n + 1);
    }
}
