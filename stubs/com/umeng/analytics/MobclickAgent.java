/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent; not served here). Only the
 * members the project calls. It keeps what it is given in memory (configuration, the session,
 * open pages, events, errors, the signed-in profile) and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    /** One kept event: its id, attributes (may be empty) and value (0 when none). */
    static final class Event {
        final String eventId;
        final Map<String, String> attributes;
        final int value;
        final long time;

        Event(String eventId, Map<String, String> attributes, int value) {
            this.eventId = eventId;
            this.attributes = attributes == null ? new HashMap<String, String>() : new HashMap<String, String>(attributes);
            this.value = value;
            this.time = System.currentTimeMillis();
        }
    }

    private static UMAnalyticsConfig config;
    private static boolean debugMode;
    private static boolean activityDurationTrack = true;
    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;
    private static String profileId;
    private static String resumedContext;
    private static long sessionStart;
    private static final LinkedList<String> openPages = new LinkedList<String>();
    private static final List<Event> events = new ArrayList<Event>();
    private static final List<Throwable> errors = new ArrayList<Throwable>();

    public static synchronized void startWithConfigure(UMAnalyticsConfig umAnalyticsConfig) {
        config = umAnalyticsConfig;
    }

    /**
     * Umeng's SDK prints its log output in debug mode; this stub only stores the flag, and nothing
     * here reads it.
     */
    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static synchronized void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null, 0));
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("label", label);
        events.add(new Event(eventId, attributes, 0));
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attributes) {
        events.add(new Event(eventId, attributes, 0));
    }

    public static synchronized void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        events.add(new Event(eventId, attributes, value));
    }

    public static synchronized void onPageStart(String pageName) {
        openPages.add(pageName);
    }

    public static synchronized void onPageEnd(String pageName) {
        openPages.removeLastOccurrence(pageName);
    }

    /**
     * The SDK times sessions and closes one after the app has stayed in the background for a
     * while; here sessionStart is set on the first resume and cleared only by onKillProcess.
     */
    public static synchronized void onResume(Context context) {
        resumedContext = context.getClass().getName();
        if (sessionStart == 0) {
            sessionStart = System.currentTimeMillis();
        }
    }

    public static synchronized void onPause(Context context) {
        if (context.getClass().getName().equals(resumedContext)) {
            resumedContext = null;
        }
    }

    public static synchronized void onProfileSignIn(String userId) {
        profileId = userId;
    }

    public static synchronized void reportError(Context context, Throwable error) {
        errors.add(error);
    }

    /** The process is about to end: the session closes (nothing is left to send). */
    public static synchronized void onKillProcess(Context context) {
        resumedContext = null;
        sessionStart = 0;
        openPages.clear();
    }
}
