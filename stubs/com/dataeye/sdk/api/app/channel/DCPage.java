/*
 * Stand-in for DataEye's channel analytics (com.dataeye.sdk.api.app.channel.DCPage; not served
 * here). Only the members the project calls: the open pages and the time spent on each are kept in
 * memory and sent nowhere.
 */
package com.dataeye.sdk.api.app.channel;

import java.util.HashMap;
import java.util.Map;

public class DCPage {
    private static final Map<String, Long> entered = new HashMap<String, Long>();
    private static final Map<String, Long> timeOnPage = new HashMap<String, Long>();

    public static synchronized void onEntry(String pageName) {
        entered.put(pageName, System.currentTimeMillis());
    }

    public static synchronized void onExit(String pageName) {
        Long since = entered.remove(pageName);
        if (since != null) {
            Long total = timeOnPage.get(pageName);
            timeOnPage.put(pageName, (total == null ? 0L : total) + System.currentTimeMillis() - since);
        }
    }
}
