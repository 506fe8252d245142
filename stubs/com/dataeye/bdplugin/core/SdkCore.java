/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Settings, session and the recorded events. Events wait in "pending" until an upload; as nothing
 * is sent anywhere, an upload moves them to "uploaded", still in memory.
 */
public class SdkCore {
    public static volatile boolean initialized = false;
    public static String appVersion = "";
    public static boolean adTrackingEnabled = false;
    /** Milliseconds between automatic uploads. */
    public static int uploadInterval = 90 * 1000;
    /** 1: default mode; 2: data is reported after DCAccount calls. */
    public static int reportMode = 1;
    /** Event id of an account's end record. */
    public static String accountEventType = "_DESelf_Account_Logout";

    private static Context appContext;
    private static String appKey;
    private static String channelId;
    private static String sessionId;
    private static long sessionStart;
    private static long sessionPausedAt;
    private static long lastUpload;
    private static final Map<Integer, Long> levelBegin = new HashMap<Integer, Long>();
    private static final List<Map<String, String>> pending = new ArrayList<Map<String, String>>();
    private static final List<Map<String, String>> uploaded = new ArrayList<Map<String, String>>();

    public static synchronized void init(Context context, String appKey, String channelId) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SdkCore.appKey = appKey;
        SdkCore.channelId = channelId;
        AccountState.init(appContext);
        lastUpload = currentTime();
        initialized = true;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Starts a session, or continues the paused one. */
    public static synchronized void resumeSession() {
        if (sessionId == null) {
            newSession();
        }
        sessionPausedAt = 0;
    }

    public static synchronized void pauseSession() {
        sessionPausedAt = currentTime();
    }

    /** Ends the current session and starts a new one (a new account begins its own). */
    public static synchronized void resetSession() {
        newSession();
    }

    private static void newSession() {
        sessionId = UUID.randomUUID().toString();
        sessionStart = currentTime();
        sessionPausedAt = 0;
    }

    /** Records an event with its id, time, session and account. */
    public static synchronized void recordEvent(String eventId, Map<String, String> params) {
        Map<String, String> event = new HashMap<String, String>();
        if (params != null) {
            event.putAll(params);
        }
        event.put("eventId", eventId);
        event.put("eventTime", String.valueOf(currentTime()));
        event.put("sessionId", sessionId == null ? "" : sessionId);
        event.put("accountId", AccountState.getAccountId());
        pending.add(event);
    }

    /** Records the end of an account's stay: its id and online time. */
    public static synchronized void recordAccountEnd(AccountState.Account account, String eventType) {
        if (account == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("endAccountId", account.accountId);
        params.put("onlineTime", String.valueOf((currentTime() - account.loginTime) / 1000L));
        recordEvent(eventType, params);
    }

    public static synchronized long getLevelElapsed(int level) {
        Long begin = levelBegin.get(level);
        return begin == null ? 0L : currentTime() - begin;
    }

    public static synchronized void beginLevel(int level) {
        levelBegin.put(level, currentTime());
    }

    public static synchronized void endLevel(int level) {
        levelBegin.remove(level);
    }

    /**
     * Uploads the pending events: at once when force is true, otherwise only once the upload
     * interval has passed since the last upload.
     */
    public static synchronized void upload(boolean force) {
        if (!initialized) {
            return;
        }
        long now = currentTime();
        if (force || now - lastUpload >= uploadInterval) {
            uploaded.addAll(pending);
            pending.clear();
            lastUpload = now;
        }
    }

    public static void reportNow() {
        upload(true);
    }
}
