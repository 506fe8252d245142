/*
 * Records custom events through SdkCore, either at once or as duration events opened by
 * onEventBegin and closed by onEventEnd. The begin time and a copy of the begin parameters wait in
 * two maps under the key eventId + "_" + flag, and both maps are changed under the beginTimes
 * lock. onEventEnd removes them, merges its own parameters over them and records the event with a
 * duration in seconds. Every call is dropped with a log line before init.
 */
package com.dataeye.bdplugin;

import android.text.TextUtils;

import com.dataeye.bdplugin.core.ApiTracker;
import com.dataeye.bdplugin.core.Logger2;
import com.dataeye.bdplugin.core.SdkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义事件. Events are recorded only after init; before that they are logged and dropped.
 */
public class DCEvent {

    /** Begin time and parameters of each open duration event, keyed by event id and flag. */
    private static final Map<String, Long> beginTimes = new HashMap<String, Long>();
    /**
     * Guarded by the beginTimes lock like its twin, and filled and emptied together with it, so
     * the two maps hold the same keys.
     */
    private static final Map<String, Map<String, String>> beginParams = new HashMap<String, Map<String, String>>();

    /**
     * 上报事件
     * 
     * @param eventId
     *            事件Id
     * @param params
     *            事件参数，可为null
     */
    public static void onEvent(String eventId, Map<String, String> params) {
        if (!SdkCore.initialized) {
            Logger2.error("Invoke DCEvent.onEvent() fail , DataEye SDK need init first!");
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            Logger2.error("Invoke DCEvent.onEvent() fail , eventId is empty!");
            return;
        }
        SdkCore.recordEvent(eventId, params);
        ApiTracker.track("DCEvent_onEvent");
    }

    /**
     * 开始一个时长事件，与相同eventId和flag的onEventEnd配对
     */
    public static void onEventBegin(String eventId, Map<String, String> params, String flag) {
        if (!SdkCore.initialized) {
            Logger2.error("Invoke DCEvent.onEventBegin() fail , DataEye SDK need init first!");
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            Logger2.error("Invoke DCEvent.onEventBegin() fail , eventId is empty!");
            return;
        }
        // A null flag becomes the text "null", so eventId "buy" with no flag is keyed as
        // "buy_null".
        String key = eventId + "_" + flag;
        synchronized (beginTimes) {
            // A second begin with the same key restarts the event.
            beginTimes.put(key, SdkCore.currentTime());
            // The params are copied so later changes by the caller don't reach the recorded event.
            beginParams.put(key, params == null ? new HashMap<String, String>() : new HashMap<String, String>(params));
        }
        ApiTracker.track("DCEvent_onEventBegin");
    }

    /**
     * 结束时长事件：开始与结束的参数合并，加上时长(秒)后上报；没有对应的开始时只记录日志
     */
    public static void onEventEnd(String eventId, Map<String, String> params, String flag) {
        if (!SdkCore.initialized) {
            Logger2.error("Invoke DCEvent.onEventEnd() fail , DataEye SDK need init first!");
            return;
        }
        String key = eventId + "_" + flag;
        Long begin;
        Map<String, String> merged;
        synchronized (beginTimes) {
            begin = beginTimes.remove(key);
            merged = beginParams.remove(key);
        }
        if (begin == null) {
            Logger2.warning("Invoke DCEvent.onEventEnd() warring, no begin for " + key);
            return;
        }
        if (params != null) {
            // End parameters overwrite begin parameters that have the same name.
            merged.putAll(params);
        }
        // Whole seconds, rounded down: a begin at 1000 ms and an end at 3500 ms give "2".
        merged.put("duration", String.valueOf((SdkCore.currentTime() - begin) / 1000L));
        SdkCore.recordEvent(eventId, merged);
        ApiTracker.track("DCEvent_onEventEnd");
    }
}
