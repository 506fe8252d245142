/*
 * Stand-in for DataEye's app analytics SDK (com.dataeye.sdk.api.app.DCEvent; not served here). Only
 * the members the project calls. Events are kept in memory and sent nowhere.
 */
package com.dataeye.sdk.api.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCEvent {
    private static final List<String> eventIds = new ArrayList<String>();
    private static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();

    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public static synchronized void onEvent(String eventId, Map<String, String> params) {
        if (eventId == null || eventId.length() == 0) {
            throw new IllegalArgumentException("eventId is empty");
        }
        eventIds.add(eventId);
        eventParams.add(params == null ? new HashMap<String, String>() : new HashMap<String, String>(params));
    }
}
