/*
 * Stand-in for DataEye's app analytics SDK (com.dataeye.sdk.api.app.DCAgent; not served here). Only
 * the members the project calls. It keeps the app id, channel and session state in memory and
 * sends nothing.
 */
package com.dataeye.sdk.api.app;

import android.content.Context;

public class DCAgent {
    private static boolean pageTrack;
    private static String appId;
    private static String channelId;
    private static boolean initialized;
    private static String resumedContext;
    private static long sessionStart;
    private static long sessionDuration;

    public static synchronized void openPageTrack(boolean track) {
        pageTrack = track;
    }

    public static synchronized void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
        DCAgent.appId = appId;
        DCAgent.channelId = channelId;
        initialized = true;
    }

    public static synchronized void resume(Context context) {
        resumedContext = context.getClass().getName();
        sessionStart = System.currentTimeMillis();
    }

    public static synchronized void pause(Context context) {
        if (sessionStart != 0) {
            sessionDuration += System.currentTimeMillis() - sessionStart;
            sessionStart = 0;
        }
        resumedContext = null;
    }
}
