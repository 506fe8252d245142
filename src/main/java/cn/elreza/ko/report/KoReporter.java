/*
 * Sends each app event to three sinks: the DC* agent classes, MobclickAgent while umengEnabled is
 * set, and an upload queue on OpenStatReporter. init must run first, because it stores the
 * application context, channel and version code in static fields that the public on* methods check
 * or copy into each event. Each tracking method builds a fresh EventBuilder through
 * buildBaseEvent, adds its own keys and passes it to sendEvent. sendEvent stamps game and operator
 * data, packs the unfiltered keys into an info JSON string and hands a form map to
 * OpenStatReporter. stopUpload detaches the writer so a later init creates a new one.
 */
package cn.elreza.ko.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.report2.OpenStatReporter;
import cn.elreza.ko.util.AppBasicUtils;

import com.dataeye.sdk.api.app.DCAgent;
import com.dataeye.sdk.api.app.DCError;
import com.dataeye.sdk.api.app.DCEvent;
import com.dataeye.sdk.api.app.channel.DCPage;
import com.dataeye.sdk.api.app.channel.DCResource;
import com.dataeye.sdk.api.app.channel.DCResourceLocation;
import com.dataeye.sdk.api.app.channel.DCResourcePair;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class KoReporter {
    private final static Logger logger = Logger.getLogger(KoReporter.class);
    private static String channel = "";
    private static int innerId = 0;
    private static String versionCode = "";
    private static String userId = "";
    /**
     * Gates both the thread start in init and the hand-off to OpenStatReporter in sendEvent.
     */
    private static boolean uploadEnabled = true;
    private static boolean umengEnabled = true;

    /**
     * Set by init; while it is null, most on* methods do nothing.
     */
    private static Context appContext = null;

    /**
     * Only request errors and response failures are logged; the other callbacks ignore their
     * events.
     */
    static KOResponseCallback<Response<String>> responseCallback = new KOResponseCallback<Response<String>>() {
        @Override
        public final void afterResponseEnd() {
        }

        @Override
        public final void beforeRequestStart() {
        }

        @Override
        public final void onLoading(long current, long total) {
        }

        @Override
        public final void onRequestCancelled() {
        }

        @Override
        public final void onRequestError(int code, String message) {
            logger.d("onRequestError()i:" + code + "" + message);
        }

        @Override
        public final void onResponseFailure(Response<String> response) {
            if (response != null) {
                logger.d("onResponseFailure() : " + response.data);
            }
        }

        @Override
        public final void onResponseSucceed(Response<String> response) {
        }
    };

    private static KoReporter instance;

    public static synchronized KoReporter getInstance() {
        if (instance == null) {
            instance = new KoReporter();
        }
        return instance;
    }

    /**
     * Must run before any event is reported; each call starts two new threads and replaces
     * pendingEvents with a new synchronized list.
     */
    public static void init(Context context, String reportUrl, String appKey, String channel, boolean debug) {
        logger.d("KoReporter.init:appKey=" + appKey + ",channel=" + channel);
        appContext = context.getApplicationContext();
        DCAgent.openPageTrack(debug);
        DCAgent.initWithAppIdAndChannelId(context, appKey, channel);
        KoReporter.channel = channel;
        KoReporter.innerId = 13;
        KoReporter.versionCode = String.valueOf(AppBasicUtils.getVersionCode(appContext));
        if (uploadEnabled) {
            OpenStatReporter statReporter = OpenStatReporter.getInstance();
            if (!TextUtils.isEmpty(reportUrl)) {
                statReporter.reportUrl = reportUrl;
            }
            statReporter.pendingEvents = Collections.synchronizedList(new LinkedList<>());
            // A writer left from an earlier init is reused; stopUpload clears it so that the next
            // init builds a new one.
            if (statReporter.writer == null) {
                statReporter.writer = new OpenStatReporter.ReportWriter(context, statReporter.pendingEvents);
            }
            // Both runnables get their own threads, so init returns without waiting on them.
            new Thread(statReporter.writer).start();
            new Thread(new OpenStatReporter.CacheFlusher(context)).start();
        }
        umengEnabled = true;
        // These stay empty if the package lookup fails or the manifest has no meta-data block.
        String UMENG_KEY = "";
        String UMENG_CHANNEL = "";
        try {
            // Reads U_KEY and U_CHANNEL from the application's manifest meta-data.
            Bundle metaData = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                UMENG_KEY = metaData.getString("U_KEY");
                UMENG_CHANNEL = metaData.getString("U_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(appContext, UMENG_KEY, UMENG_CHANNEL));
        MobclickAgent.setDebugMode(debug);
        // Automatic activity duration tracking is off; onResume and onPause instead report each
        // activity as a page through onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * Sends to DCEvent, Umeng and sendEvent; a DCEvent exception is logged and doesn't stop the
     * other two.
     */
    public static void onEvent(String eventId, String gameId) {
        if (appContext != null) {
            try {
                DCEvent.onEvent(eventId);
            } catch (Exception e) {
                logger.e("error info:" + e.getMessage());
            }

            EventBuilder event = buildBaseEvent();
            event.setEventId(eventId);
            if (umengEnabled) {
                MobclickAgent.onEvent(appContext, eventId);
            }
            sendEvent(appContext, event, gameId);
        }
    }

    /**
     * When duration > 0, its bucketed value is written into the caller's own datasMap, e.g. 350
     * becomes "duration"="500", so DCEvent, the event params and Umeng all see it.
     */
    public static void onEventValue(String eventId, Map<String, String> datasMap, long duration, String gameId) {
        if (appContext != null) {
            if (datasMap != null) {
                if (duration > 0) {
                    datasMap.put("duration", String.valueOf(roundDuration(duration)));
                }
                try {
                    DCEvent.onEvent(eventId, datasMap);
                } catch (Exception e) {
                    logger.e("" + e.getMessage());
                }
            } else {
                try {
                    DCEvent.onEvent(eventId);
                } catch (Exception e) {
                    logger.e("" + e.getMessage());
                }
            }

            EventBuilder event = buildBaseEvent();
            event.setEventId(eventId);
            // Caller keys overwrite base keys of the same name; any key matching a filtered name,
            // in any case, is later dropped from info and the upload form.
            if (datasMap != null) {
                for (Map.Entry<String, String> entry : datasMap.entrySet()) {
                    event.put(entry.getKey(), entry.getValue());
                }
            }
            if (umengEnabled) {
                // Umeng gets the bucket as an int; a duration of 0 or less gives 0.
                MobclickAgent.onEventValue(appContext, eventId, datasMap, ((int) roundDuration(duration)));
            }
            sendEvent(appContext, event,gameId);
        }
    }

    /**
     * Maps a positive value to the exclusive upper bound of its bucket: 1 to 99 give 100, 150
     * gives 200, 4000 gives 6000, and 7200000 or more all give 7200001; 0 or negative gives 0.
     */
    private static long roundDuration(long value) {
        if (value <= 0) {
            return 0;
        }
        if (value < 100) {
            return 100;
        }
        if (value >= 100 && value < 200) {
            return 200;
        }
        if (value >= 200 && value < 500) {
            return 500;
        }
        if (value >= 500 && value < 1000) {
            return 1000;
        }
        if (value >= 1000 && value < 2000) {
            return 2000;
        }
        if (value >= 2000 && value < 4000) {
            return 4000;
        }
        if (value >= 4000 && value < 6000) {
            return 6000;
        }
        if (value >= 6000 && value < 10000) {
            return 10000;
        }
        if (value >= 10000 && value < 20000) {
            return 20000;
        }
        if (value >= 20000 && value < 30000) {
            return 30000;
        }
        if (value >= 30000 && value < 60000) {
            return 60000;
        }
        if (value >= 60000 && value < 180000) {
            return 180000;
        }
        if (value >= 180000 && value < 600000) {
            return 600000;
        }
        if (value >= 600000 && value < 1800000) {
            return 1800000;
        }
        if (value >= 1800000 && value < 3600000) {
            return 3600000;
        }
        if (value >= 3600000 && value < 7200000) {
            return 7200000;
        }
        if (value >= 7200000) {
            return 7200001;
        }
        return 0;
    }

    /**
     * 触发某个资源位的点击事件
     *
     * @param resourceInfo
     * @param gameId
     */
    public static void onClick(ResourceInfo resourceInfo, String gameId) {
        // Does nothing before init. An empty resourceId is left off the DC pair but still stored
        // as resID, and it is null when the one-argument ResourceInfo constructor was used.
        if (appContext != null) {
            logger.d("onClick:" + resourceInfo.resourceLocationId + ";resID:" + resourceInfo.resourceId);

            DCResourcePair.DCResourcePairBuilder resourcePairBuilder = DCResourcePair.newBuilder();
            if (!TextUtils.isEmpty(resourceInfo.resourceId)) {
                resourcePairBuilder.setResourceId(resourceInfo.resourceId);
            }
            resourcePairBuilder.setResourceLocationId(resourceInfo.resourceLocationId);
            DCResourceLocation.onClick(resourcePairBuilder.build());

            EventBuilder event = buildBaseEvent();
            // The location id serves as the event id here, and the resource id goes into resID.
            event.setEventId(resourceInfo.resourceLocationId);
            event.put("resID", resourceInfo.resourceId);
            event.put("action", "onClick");
            if (umengEnabled) {
                MobclickAgent.onEvent(appContext, "onClick", resourceInfo.resourceLocationId);
            }
            sendEvent(appContext, event, gameId);
        }
    }

    /**
     * 下载资源
     *
     * @param resourceInfo
     * @param gameId
     */
    public static void onDownloadResource(ResourceInfo resourceInfo, String gameId) {
        if (appContext != null) {
            logger.d("onDownloadFromResourceLocation:" + resourceInfo.resourceLocationId + ";resID:" + resourceInfo.resourceId);

            DCResource.onDownloadFromResourceLocation(resourceInfo.resourceId, resourceInfo.resourceLocationId);

            EventBuilder event = buildBaseEvent();
            // Unlike onClick and onShowResource, the resource id is the event id and the location
            // goes into resLocationID.
            event.setEventId(resourceInfo.resourceId);
            event.put("resLocationID", resourceInfo.resourceLocationId);
            event.put("action", "onDownload");
            event.put("from", "ResLocation");
            // sendEvent resets gameID from the same argument, and gameID is a filtered key, so
            // this entry only reaches Umeng's params map.
            event.put("gameID", gameId);
            if (umengEnabled) {
                // Umeng receives this params map before sendEvent adds the game, operator and info
                // fields.
                MobclickAgent.onEvent(appContext, "onDownload", event.params);
            }
            sendEvent(appContext, event, gameId);
        }
    }

    // 下载成功
    public static void onDownloadSuccess(ResourceInfo resourceInfo, String gameId) {
        if (appContext != null) {
            logger.d("onDownloadSuccess:" + resourceInfo.resourceLocationId + ";resID:" + resourceInfo.resourceId);

            DCResource.onDownloadSuccess(resourceInfo.resourceId);

            EventBuilder event = buildBaseEvent();
            event.setEventId(resourceInfo.resourceId);
            // resLocationID is added only when known, so a download reported by resource id alone
            // has no location key.
            if (!TextUtils.isEmpty(resourceInfo.resourceLocationId)) {
                event.put("resLocationID", resourceInfo.resourceLocationId);
            }
            event.put("action", "onDownloadFinish");
            event.put("result", "success");
            if (umengEnabled) {
                MobclickAgent.onEvent(appContext, "onDownloadFinish", event.params);
            }
            sendEvent(appContext, event,gameId);
        }
    }

    /**
     * 资源显示
     *
     * @param resourceInfo
     * @param gameId
     */
    public static void onShowResource(ResourceInfo resourceInfo, String gameId) {
        // Logs even before init; the reporting below still needs appContext.
        logger.d("onShowRes:" + resourceInfo.resourceLocationId + ";resID:" + resourceInfo.resourceId);
        if (appContext != null) {
            DCResourcePair.DCResourcePairBuilder resourcePairBuilder = DCResourcePair.newBuilder();
            // Unlike onClick, the resource id is set on the DC pair without an emptiness check.
            resourcePairBuilder.setResourceId(resourceInfo.resourceId);
            resourcePairBuilder.setResourceLocationId(resourceInfo.resourceLocationId);
            DCResourceLocation.onShow(resourcePairBuilder.build());

            EventBuilder event = buildBaseEvent();
            event.setEventId(resourceInfo.resourceLocationId);
            event.put("resID", resourceInfo.resourceId);
            event.put("action", "onShow");
            if (umengEnabled) {
                MobclickAgent.onEvent(appContext, "onShow", resourceInfo.resourceLocationId);
            }
            sendEvent(appContext, event,gameId);
        }
    }

    // Application Page
    public static void onPageEntry(String pageName) {
        // No appContext check: DCPage and Umeng are called anyway, and sendEvent returns early
        // while appContext is still null.
        DCPage.onEntry(pageName);
        if (umengEnabled) {
            MobclickAgent.onPageStart(pageName);
        }
        EventBuilder event = buildBaseEvent();
        event.setEventId(pageName);
        event.put("status", "onEntry");
        sendEvent(appContext, event, null);
    }

    public static void onPageExit(String pageName) {
        DCPage.onExit(pageName);
        if (umengEnabled) {
            MobclickAgent.onPageEnd(pageName);
        }
        EventBuilder event = buildBaseEvent();
        event.setEventId(pageName);
        event.put("status", "onExit");
        sendEvent(appContext, event,null);

    }

    // Application Session
    public static void onResume(Context context) {
        DCAgent.resume(context);
        if (umengEnabled) {
            MobclickAgent.onResume(context);
        }
        // Reports the activity's simple class name as a page first, so each resume produces two
        // events, onEntry and onResume.
        KoReporter.onPageEntry(context.getClass().getSimpleName());
        EventBuilder event = buildBaseEvent();
        event.setEventId(context.getClass().getSimpleName());
        event.put("status", "onResume");

        // Uses the passed context rather than appContext, so this event goes through sendEvent
        // even if init never ran.
        sendEvent(context, event,null);
    }

    public static void onPause(Context context) {
        DCAgent.pause(context);
        if (umengEnabled) {
            MobclickAgent.onPause(context);
        }
        // Mirrors onResume: the page exit event is sent before the onPause event.
        KoReporter.onPageExit(context.getClass().getSimpleName());
        EventBuilder event = buildBaseEvent();
        event.setEventId(context.getClass().getSimpleName());
        event.put("status", "onPause");

        sendEvent(context, event,null);
    }

    // Game user
    public static void setUserId(String userId) {
        // Read by every later sendEvent; an empty id is sent as "0".
        KoReporter.userId = userId;
        if (umengEnabled) {
            MobclickAgent.onProfileSignIn(userId);
        }
    }

    /**
     * Only forwarded to the DC and Umeng error APIs; no event passes through sendEvent.
     */
    public static void onError(String info, Throwable t) {
        if (appContext != null) {
            logger.d("onError:" + info + ";Throwable:" + t.getMessage());
            DCError.reportError(t.getMessage(), t);
            if (umengEnabled) {
                MobclickAgent.reportError(appContext, t);
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent callers stamp and enqueue one event at a time; game
     * version and eventData are always "0", and an empty gameId becomes "0".
     */
    private static final synchronized <RESULT> void sendEvent(Context ctx, EventBuilder event, String gameId) {
        if (ctx == null) {
            return;
        }
        event.setGameVersion("0");
        if (TextUtils.isEmpty(gameId)) {
            event.setGameId("0");
        } else {
            event.setGameId(gameId);
        }

        event.eventData = "0";
        event.put("eventData", event.eventData);
        event.operation = getOperator(ctx);
        event.put("operation", event.operation);

        // params is non-empty here because setGameVersion just added a key, so toJsonObject
        // doesn't return null; info holds only custom keys, e.g. {"resID":"r9","action":"onShow"}.
        String infoJson = event.toJsonObject().toString();
        event.put("info", infoJson);

        // userID and token are added after info is built, and both are filtered keys, so they
        // reach neither the info JSON nor the form map.
        if (TextUtils.isEmpty(userId)) {
            event.put("userID", "0");
        } else {
            event.put("userID", userId);
        }
        event.put("token", "0");

        if (uploadEnabled) {
            OpenStatReporter statReporter = OpenStatReporter.getInstance();
            // Only the custom keys plus the info JSON are uploaded
            Map<String, String> params = event.params;
            HashMap<String, String> formMap;
            if (params == null) {
                formMap = null;
            } else if (params.isEmpty()) {
                formMap = null;
            } else {
                // Applies the same rule as toJsonObject plus the info entry, so a click yields a
                // form such as {resID=r9, action=onClick, info=...}.
                HashMap<String, String> filtered = new HashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !EventBuilder.isFilteredKey(key)) {
                        filtered.put(key, value);
                    }
                }
                filtered.put("info", event.params.get("info"));
                // formMap ends up null only when params is null or empty.
                formMap = filtered.isEmpty() ? null : filtered;
            }
            statReporter.onEvent(formMap);
        }
    }

    public static void stopUpload(){
        if (KoReporter.uploadEnabled) {
            OpenStatReporter statReporter = OpenStatReporter.getInstance();
            if (statReporter.writer != null) {
                // Sets ready on the same writer object that init passed to its thread, then drops
                // the reference so the next init creates a new writer.
                statReporter.writer.ready = true;
            }
            statReporter.writer = null;
        }
    }

    private static EventBuilder buildBaseEvent() {
        // Clears whatever the EventBuilder constructor prefilled, so only the KoReporter values
        // below are used; eventTime here is in milliseconds, not seconds.
        EventBuilder event = new EventBuilder();
        event.params.clear();

        event.put("channel", KoReporter.channel);
        event.put("innerID", String.valueOf(KoReporter.innerId));
        event.put("versionSDK", Build.VERSION.SDK_INT + "__" + Build.VERSION.RELEASE);
        event.put("netStat", NetWorkManager.getInstance().getNetworkName());
        event.put("", "Android");
        event.put("productname", "");
        event.put("versionPlat", KoReporter.versionCode);
        event.put("engine", "0");
        event.put("eventTime", String.valueOf(System.currentTimeMillis()));
        event.put("eventData", "0");

        return event;
    }

    private static String getOperator(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = null;
        try {
            // An exception from this call, such as a missing phone-state permission, leaves
            // operator null.
            operator = telephonyManager.getSubscriberId();
        } catch (Exception e){}
        // Null, empty or any of the listed prefixes give an empty string; any other id gives
        // "unknow".
        if (TextUtils.isEmpty(operator)) {
            return "";
        } else if (operator.startsWith("46000")) {
            return "";
        } else if (operator.startsWith("46002")) {
            return "";
        } else if (operator.startsWith("46001")) {
            return "";
        } else if (operator.startsWith("46003")) {
            return "";
        } else {
            return "unknow";
        }
    }

    /**
     * Carries a resource id and a resource location id; the one-argument constructor sets only the
     * location and leaves resourceId null.
     */
    public static final class ResourceInfo {
        public String resourceId;
        public String resourceLocationId;

        public ResourceInfo(String s) {
            this.resourceLocationId = s;
        }

        public ResourceInfo(String resourceId, String resourceLocationId) {
            this.resourceId = resourceId;
            this.resourceLocationId = resourceLocationId;
        }
    }
}
