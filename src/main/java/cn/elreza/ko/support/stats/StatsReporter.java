/*
 * Turns UI and business events into statistics events and hands them to a Listener on a background
 * thread. Each public reporting method builds a key/value map and routes it through event,
 * labeledEvent, click, show, builderEvent or resultEvent. These wrap the call to the listener in a
 * Runnable and pass it to enqueue. Enqueue adds it to the pending list under the object lock and
 * posts drainTask to the thread's handler. Drain takes a snapshot of the list and runs the events
 * outside the lock. The first enqueue, or an init call, starts the thread. After stop, nothing is
 * queued again.
 */
package cn.elreza.ko.support.stats;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.util.AppUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计上报：把界面和业务事件整理成统计事件，交给 {@link #listener}（默认转给 KoReporter 上报）。
 * <p>
 * 事件先进入队列，由统计线程（{@link #handler}）依次交出；{@link #flush()} 立即交出队列中的事件。
 * 第一次上报时（或 {@link #start()} 时）初始化 KoReporter 并启动统计线程；{@link #stop()} 之后不再上报，
 * listener 为 null 时事件被丢弃。
 */
public class StatsReporter {

    private static final Logger LOG = Logger.getLogger(StatsReporter.class);

    /** 统计服务器上接收事件的路径 */
    private static final String REPORT_PATH = "/wc4/eventStatReportM.do";

    /**
     * Created lazily by the synchronized getInstance. Every static method works on this single
     * object.
     */
    private static StatsReporter instance;

    /**
     * 统计事件的接收者
     */
    public interface Listener {

        void onEvent(String eventId, Map<String, String> data, long duration, String gameId);

        void onClick(String resourceId, String resourceLocationId, String gameId);

        void onShow(String resourceId, String resourceLocationId, String gameId);

        void onError(String info, Throwable t);
    }

    /** 统计线程的 Handler，start() 前为 null */
    public Handler handler;

    /** 应用的上下文，统计初始化后才有值 */
    public Context context;

    /** 统计事件的接收者，为 null 时事件被丢弃 */
    public Listener listener = new KoReporterListener();

    /**
     * Guarded by the object lock. Enqueue adds to it, while drain and stop clear it.
     */
    private final List<Runnable> pending = new ArrayList<Runnable>();

    /**
     * Non-null only between a successful start and stop. Start and ensureStarted use it to tell
     * whether the thread is running.
     */
    private HandlerThread thread;

    /**
     * Becomes true only after KoReporter.init has run. It lets initReporting be retried until the
     * app context exists, and stop checks it before calling stopUpload.
     */
    private boolean reportingInitialized = false;

    /**
     * One-way flag. Start, ensureStarted and enqueue all check it, so once stop has run the thread
     * is never restarted and events are no longer accepted.
     */
    private boolean stopped = false;

    /**
     * A single shared instance, so that removeCallbacks in enqueue can find and replace an already
     * posted drain.
     */
    private final Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            drain();
        }
    };

    private StatsReporter() {
    }

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    // ---------------------------------------------------------------- lifecycle

    /**
     * 初始化上报并启动统计线程
     */
    public synchronized void start() {
        // Repeated calls do nothing once the thread exists, and nothing happens at all after stop.
        if (stopped || thread != null) {
            return;
        }
        // This may leave reporting uninitialized if the app context is still null. Drain calls
        // initReporting again before handing events out.
        initReporting();
        thread = new HandlerThread("StatsReporter");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Events queued before the handler existed would otherwise wait until the next enqueue
        // posts a drain.
        if (!pending.isEmpty()) {
            handler.post(drainTask);
        }
    }

    /**
     * 停止上报：停止 KoReporter 的上传，结束统计线程，丢弃未交出的事件；之后不再上报
     */
    public synchronized void stop() {
        stopped = true;
        // Events not yet handed out are dropped. A drainTask already posted still runs, but finds
        // the list empty and returns.
        pending.clear();
        if (reportingInitialized) {
            // KoReporter is touched only if it was initialized.
            KoReporter.stopUpload();
        }
        if (thread != null) {
            // quitSafely lets messages already due run before the looper ends. The handler field
            // keeps the old Handler, but enqueue returns before using it because stopped is set.
            thread.quitSafely();
            thread = null;
        }
    }

    /**
     * 确保统计已初始化（第一次调用时启动）
     */
    public static StatsReporter init() {
        StatsReporter reporter = getInstance();
        reporter.ensureStarted();
        return reporter;
    }

    /**
     * 确保统计已初始化（同 {@link #init()}）
     */
    public static StatsReporter ensureInitialized() {
        return init();
    }

    /**
     * 确保统计已初始化（同 {@link #init()}），在用户资料变化后调用
     */
    public static void clearCache() {
        getInstance().ensureStarted();
    }

    /**
     * 确保统计已初始化（同 {@link #init()}）
     */
    public static void reset() {
        getInstance().ensureStarted();
    }

    /**
     * 立即在当前线程交出队列中的事件
     */
    public static void flush() {
        // Runs on the caller's thread, possibly at the same time as a drain on the stats thread.
        // Each drain takes its own snapshot under the lock, so no event is handed out twice.
        getInstance().drain();
    }

    /**
     * 结束当前流程时交出队列中的事件（同 {@link #flush()}）
     */
    public static void finish() {
        getInstance().drain();
    }

    /**
     * Synchronized like start, and start is re-entered on the same lock. The check here keeps
     * start from being called once the thread runs or after stop.
     */
    private synchronized void ensureStarted() {
        if (thread == null && !stopped) {
            start();
        }
    }

    /**
     * 用应用的上下文初始化 KoReporter；应用尚未初始化时下次再试
     */
    private void initReporting() {
        if (reportingInitialized) {
            return;
        }
        // When the app context is not ready, nothing is marked as done, so a later start or drain
        // tries again.
        Context appContext = KOApplicationImpl.getAppContext();
        if (appContext == null) {
            return;
        }
        String reportUrl = null;
        ServerConfigsManager.ServerConfig serverConfig = ServerConfigsManager.getServerConfigs();
        // For example, an openStatServer value followed by REPORT_PATH gives the report URL. With
        // no server config, or an empty openStatServer, a null URL is passed to KoReporter.init.
        if (serverConfig != null && !TextUtils.isEmpty(serverConfig.openStatServer)) {
            reportUrl = serverConfig.openStatServer + REPORT_PATH;
        }
        KoReporter.init(appContext, reportUrl, AppUtils.getKOStatKey(appContext), AppUtils.getKOChannel(appContext),
                BuildInfo.isDebug());
        // The context field is set only together with the flag, so a non-null context means
        // KoReporter has been initialized.
        context = appContext;
        reportingInitialized = true;
    }

    private void enqueue(Runnable event) {
        synchronized (this) {
            if (stopped) {
                return;
            }
            // Starting before adding ensures the handler exists, so the post below normally
            // happens for the first event too.
            ensureStarted();
            pending.add(event);
            if (handler != null) {
                // Removing before posting collapses a burst into one queued drain. For example,
                // three events enqueued before the thread runs are all handed out by a single
                // drain.
                handler.removeCallbacks(drainTask);
                handler.post(drainTask);
            }
        }
    }

    private void drain() {
        List<Runnable> events;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            // Retried here, under the lock, so KoReporter is initialized before the listener sees
            // any event, if the app context has appeared by now.
            initReporting();
            // Copying and clearing under the lock, then running outside it, keeps listener calls
            // from blocking other threads in enqueue. Events enqueued meanwhile go into the
            // cleared list and get their own drain.
            events = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable event : events) {
            try {
                event.run();
            } catch (RuntimeException e) {
                LOG.e("Failed to report stats event", e);
            }
        }
    }

    // ---------------------------------------------------------------- event helpers

    private static Map<String, String> data(String... keyValues) {
        // Takes alternating keys and values. A trailing key without a value is ignored, and pairs
        // whose value is null are skipped. For example, data("a", "1", "b", null, "c") gives
        // {a=1}.
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    private static String gameId(Game game) {
        // A null game gives a null id, so event types that accept a Game also accept null.
        return game == null ? null : String.valueOf(game.getID());
    }

    private static String gameVersion(Game game) {
        return game == null ? null : String.valueOf(game.getVersionCode());
    }

    /**
     * True only for a non-empty string of digits: "0042" is accepted, but "" and "-1" are not.
     */
    private static boolean isId(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }

    private void event(final String eventId, final Map<String, String> data, final long duration,
                       final String gameId) {
        // A null or empty event id is dropped before anything is queued.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        LOG.d("event %s %s %s", eventId, data, gameId);
        enqueue(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the event runs, not when it is queued. Replacing or
                // nulling the listener therefore also affects events already waiting.
                Listener l = listener;
                if (l != null) {
                    l.onEvent(eventId, data, duration, gameId);
                }
            }
        });
    }

    private void event(String eventId, Map<String, String> data, String gameId) {
        event(eventId, data, 0L, gameId);
    }

    /**
     * 事件名与一个值（游戏、广告、比赛等的 id 或其他标签）。调用者传入的顺序有两种，数字的一方是值；
     * 都不是数字时按 (值, 事件名) 处理。
     */
    private void labeledEvent(String first, String second) {
        String value;
        String eventId;
        if (isId(second) && !isId(first)) {
            eventId = first;
            value = second;
        } else {
            value = first;
            eventId = second;
        }
        // Any numeric value becomes the game id, even when it is an ad or match id.
        event(eventId, data("value", value), isId(value) ? value : null);
    }

    private void click(final String resourceId, final String location) {
        // A click without a location is dropped. The resource id may be null.
        if (TextUtils.isEmpty(location)) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) {
                    // The resource id doubles as the game id only when it is numeric.
                    l.onClick(resourceId, location, isId(resourceId) ? resourceId : null);
                }
            }
        });
    }

    private void labeledClick(String first, String second) {
        // Like labeledEvent, the numeric argument becomes the resource id and the other becomes
        // the location. Otherwise the arguments are taken as (resource id, location).
        if (isId(second) && !isId(first)) {
            click(second, first);
        } else {
            click(first, second);
        }
    }

    private void show(final String resourceId, final String location) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) {
                    l.onShow(resourceId, location, isId(resourceId) ? resourceId : null);
                }
            }
        });
    }

    private void builderEvent(EventBuilder builder) {
        if (builder == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        JsonObject json = builder.toJsonObject();
        if (json != null) {
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                // JSON nulls become null map values. These stay in the map, unlike in data().
                map.put(entry.getKey(), value == null || value.isJsonNull() ? null : value.getAsString());
            }
        }
        // The game id comes from the builder's raw params under "gameID", not from the flattened
        // JSON.
        String gameId = builder.params == null ? null : builder.params.get("gameID");
        event(builder.eventId, map, gameId);
    }

    private void resultEvent(String eventId, String gameId, int code, String message, String... extra) {
        // The extra pairs go in first, so resultCode, and resultMsg when present, replace any
        // extra entry with the same key.
        Map<String, String> map = data(extra);
        map.put("resultCode", String.valueOf(code));
        if (message != null) {
            map.put("resultMsg", message);
        }
        event(eventId, map, gameId);
    }

    // ---------------------------------------------------------------- generic events

    public static void onEvent(String eventId) {
        getInstance().event(eventId, data(), null);
    }

    public static void onEvent(String value, String eventId) {
        // Argument order does not matter when exactly one argument is numeric, because
        // labeledEvent decides which is which.
        getInstance().labeledEvent(value, eventId);
    }

    public void onEvent(EventBuilder builder) {
        builderEvent(builder);
    }

    public static void onLabeledEvent(String label, String eventId) {
        getInstance().labeledEvent(label, eventId);
    }

    public void onEventWithValue(String value, String eventId) {
        labeledEvent(value, eventId);
    }

    public void trackEvent(String value, String eventId) {
        labeledEvent(value, eventId);
    }

    public void hitStats(String eventId) {
        event(eventId, data(), null);
    }

    public void hitStats(String value, String eventId) {
        labeledEvent(value, eventId);
    }

    public void onTabClick(String tab) {
        // Tabs are reported as a click location with no resource id, so no game id is attached.
        click(null, tab);
    }

    public void onGameClick(String gameId, String gameName) {
        // The given game id is passed through as-is, even if it is not numeric.
        event("game_click", data("gameName", gameName), gameId);
    }

    public static void report(String eventId) {
        getInstance().event(eventId, data(), null);
    }

    public static void report(String first, String second) {
        getInstance().labeledEvent(first, second);
    }

    public static void report(EventBuilder builder) {
        getInstance().builderEvent(builder);
    }

    /**
     * 用户资料修改（field：qq、name、phone、contact_phone、contact_address）及修改入口
     */
    public static void report(String field, String sourceCode, String sourceName) {
        getInstance().event("user_info_modified",
                data("field", field, "sourceCode", sourceCode, "sourceName", sourceName), null);
    }

    /**
     * 补丁下载结果：0 成功，1 失败
     */
    public static void report(int patchVersion, int result) {
        getInstance().event("patch_download_result",
                data("patchVersion", String.valueOf(patchVersion), "result", String.valueOf(result)), null);
    }

    public static void reportEvent(String eventId) {
        getInstance().event(eventId, data(), null);
    }

    public static void reportEvent(String first, String second) {
        getInstance().labeledEvent(first, second);
    }

    public static void reportEvent(EventBuilder builder) {
        getInstance().builderEvent(builder);
    }

    /**
     * 匹配对战的结果（success 或失败原因）
     */
    public static void reportEvent(Game game, String result) {
        getInstance().event("players_match_result",
                data("result", result, "versionGame", gameVersion(game)), gameId(game));
    }

    /**
     * 游戏商城购买结果
     */
    public void reportEvent(String gameId, String goodsId, String message) {
        event("game_mall_purchase", data("goodsID", goodsId, "message", message), gameId);
    }

    public static void reportAction(String eventId, String value) {
        // The arguments are swapped into labeledEvent's (value, event name) order, so when neither
        // is numeric the event name is still taken as the event id.
        getInstance().labeledEvent(value, eventId);
    }

    // ---------------------------------------------------------------- clicks and exposures

    public static void reportClick(String location) {
        getInstance().click(null, location);
    }

    public static void reportClick(String first, String second) {
        getInstance().labeledClick(first, second);
    }

    public static void reportView(String resourceId, String location) {
        getInstance().show(resourceId, location);
    }

    public static void reportExposure(String resourceId, String location) {
        getInstance().show(resourceId, location);
    }

    public static void reportPopup(String resourceId, String location) {
        getInstance().show(resourceId, location);
    }

    public void reportShow(String resourceId, String location) {
        show(resourceId, location);
    }

    public void reportItemShown(String resourceId, String location) {
        show(resourceId, location);
    }

    public static void reportPageView(String value, String page) {
        getInstance().labeledEvent(value, page);
    }

    public static void reportPageStart(String referer) {
        getInstance().event("page_start", data("referer", referer), null);
    }

    public static void reportUserHomeEntry(String userId, String from) {
        getInstance().event("user_home_entry", data("targetUserID", userId, "from", from), null);
    }

    // ---------------------------------------------------------------- account

    public static void setUserId(int userId) {
        // Goes straight to KoReporter without the queue. It neither checks stop nor starts the
        // thread.
        KoReporter.setUserId(String.valueOf(userId));
    }

    public static void submitUserId(int userId) {
        setUserId(userId);
    }

    public static void reportLogin(int userId) {
        // The user id is set before the login event is queued, and that event is handed out later.
        setUserId(userId);
        getInstance().event("login", data("loginUserID", String.valueOf(userId)), null);
    }

    public static void reportLogout(int userId) {
        getInstance().event("logout", data("logoutUserID", String.valueOf(userId)), null);
    }

    public static void reportLoginResult(int code, String message, int accountType) {
        getInstance().resultEvent("login_result", null, code, message, "accountType", String.valueOf(accountType));
    }

    public static void reportLoginFailure(int code, String message, int accountType) {
        // Recorded under the same "login_result" event as a successful result. Only the code tells
        // them apart.
        reportLoginResult(code, message, accountType);
    }

    /**
     * 登录结果（同 {@link #reportLoginResult(int, String, int)}）
     */
    public static void reportResult(int code, String message, int accountType) {
        reportLoginResult(code, message, accountType);
    }

    public static void reportAccountOperation(int code, String message, int accountType) {
        getInstance().resultEvent("account_operation_result", null, code, message,
                "accountType", String.valueOf(accountType));
    }

    public void reportAccountError(int code, String message, int accountType) {
        resultEvent("account_error", null, code, message, "accountType", String.valueOf(accountType));
    }

    // ---------------------------------------------------------------- results

    /**
     * 任务上报结果
     */
    public static void reportResult(String platform, int code, String message) {
        getInstance().resultEvent("mission_report_result", null, code, message, "platform", platform);
    }

    /**
     * 推荐列表请求结果
     */
    public void reportResult(int code, String message) {
        resultEvent("recommend_list_result", null, code, message);
    }

    public static void reportRewardResult(String missionId, int code, String message) {
        getInstance().resultEvent("mission_reward_result", null, code, message, "missionID", missionId);
    }

    public static void reportAchievement(int missionId, Game game, int code, String message) {
        getInstance().resultEvent("achievement_result", gameId(game), code, message,
                "missionID", String.valueOf(missionId));
    }

    public void reportExchangeResult(String tag, int code, String message) {
        resultEvent("exchange_result", null, code, message, "from", tag);
    }

    public static void onBuyPropsResult(int gameId, int productId, int code, String message) {
        getInstance().resultEvent("buy_props_result", String.valueOf(gameId), code, message,
                "productID", String.valueOf(productId));
    }

    /**
     * 补丁安装结果：0 成功，1 失败
     */
    public void reportPatchResult(int patchVersion, int result) {
        event("patch_install_result",
                data("patchVersion", String.valueOf(patchVersion), "result", String.valueOf(result)), null);
    }

    public static void reportException(String info, final Throwable t) {
        final String message = info;
        getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the event runs. A null Throwable reports nothing,
                // while a null info is passed on.
                Listener l = getInstance().listener;
                if (l != null && t != null) {
                    l.onError(message, t);
                }
            }
        });
    }

    // ---------------------------------------------------------------- shortcuts

    public static void reportShortcutAdded(int gameId, String name, String launcherPackage) {
        getInstance().event("shortcut_added", data("name", name, "launcher", launcherPackage),
                gameId > 0 ? String.valueOf(gameId) : null);
    }

    public static void reportShortcutRemoved(String name) {
        getInstance().event("shortcut_removed", data("name", name), null);
    }

    // ---------------------------------------------------------------- games

    public void reportDownloadStart(int gameId, String from) {
        // Unlike the shortcut events, any int, including 0, is passed as the game id.
        event("game_download_start", data("from", from), String.valueOf(gameId));
    }

    public void reportDownloadResult(Game game, int code, String message) {
        resultEvent("game_download_result", gameId(game), code, message, "versionGame", gameVersion(game));
    }

    public void reportPause(Game game) {
        event("game_download_pause", data("versionGame", gameVersion(game)), gameId(game));
    }

    public void reportResume(Game game) {
        event("game_download_resume", data("versionGame", gameVersion(game)), gameId(game));
    }

    public void reportCancel(Game game, String reason) {
        event("game_download_cancel", data("reason", reason, "versionGame", gameVersion(game)), gameId(game));
    }

    public void reportDelete(Game game, String reason) {
        event("game_delete", data("reason", reason, "versionGame", gameVersion(game)), gameId(game));
    }

    public void reportInstalled(Game game) {
        event("game_installed", data("versionGame", gameVersion(game)), gameId(game));
    }

    public void reportUninstalled(Game game) {
        event("game_uninstalled", data("versionGame", gameVersion(game)), gameId(game));
    }

    public void reportInstallFailed(Game game, int code, String message) {
        resultEvent("game_install_failed", gameId(game), code, message, "versionGame", gameVersion(game));
    }

    public void reportPlayDuration(Game game, long duration) {
        // The only event here that passes a non-zero duration to the listener.
        event("game_play_duration", data("versionGame", gameVersion(game)), duration, gameId(game));
    }

    public void reportGameStart(Game game, String from, int code, String message) {
        resultEvent("game_start", gameId(game), code, message, "from", from, "versionGame", gameVersion(game));
    }

    /**
     * 从大厅开始对战
     */
    public void reportGameStart(int userId, int gameId, int gameVersion) {
        event("game_lobby_start", data("startUserID", String.valueOf(userId), "versionGame",
                String.valueOf(gameVersion)), String.valueOf(gameId));
    }

    /**
     * 横屏大厅启动游戏
     */
    public void reportGameLaunch(int userId, int gameId, int gameVersion) {
        event("game_launch", data("startUserID", String.valueOf(userId), "versionGame",
                String.valueOf(gameVersion)), String.valueOf(gameId));
    }

    public void reportGameLoadResult(Game game, int code, String message) {
        resultEvent("game_load_result", gameId(game), code, message, "versionGame", gameVersion(game));
    }

    public void reportFieldLoad(Game game, int code, String message) {
        resultEvent("game_field_load_result", gameId(game), code, message, "versionGame", gameVersion(game));
    }

    // ---------------------------------------------------------------- default listener

    /**
     * 把统计事件交给 KoReporter
     */
    static final class KoReporterListener implements Listener {

        @Override
        public void onEvent(String eventId, Map<String, String> data, long duration, String gameId) {
            KoReporter.onEventValue(eventId, data, duration, gameId);
        }

        @Override
        public void onClick(String resourceId, String resourceLocationId, String gameId) {
            KoReporter.onClick(new KoReporter.ResourceInfo(resourceId, resourceLocationId), gameId);
        }

        @Override
        public void onShow(String resourceId, String resourceLocationId, String gameId) {
            KoReporter.onShowResource(new KoReporter.ResourceInfo(resourceId, resourceLocationId), gameId);
        }

        @Override
        public void onError(String info, Throwable t) {
            KoReporter.onError(info, t);
        }
    }
}
