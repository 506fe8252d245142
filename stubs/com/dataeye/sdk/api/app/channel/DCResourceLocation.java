/*
 * Stand-in for DataEye's channel analytics (com.dataeye.sdk.api.app.channel.DCResourceLocation; not
 * served here). Only the members the project calls: shows and clicks per resource location are
 * counted in memory and sent nowhere.
 */
package com.dataeye.sdk.api.app.channel;

import java.util.HashMap;
import java.util.Map;

public class DCResourceLocation {
    private static final Map<String, Integer> shows = new HashMap<String, Integer>();
    private static final Map<String, Integer> clicks = new HashMap<String, Integer>();

    public static synchronized void onShow(DCResourcePair pair) {
        count(shows, pair);
    }

    public static synchronized void onClick(DCResourcePair pair) {
        count(clicks, pair);
    }

    private static void count(Map<String, Integer> counts, DCResourcePair pair) {
        String key = pair.resourceLocationId + "/" + pair.resourceId;
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }
}
