/*
 * Singleton holding app-wide state and actions. It caches the application Context, which is filled
 * lazily because the app context may not exist yet when the object is built. It exposes the
 * platform id under several names and tracks foreground and sleeping flags. It launches installed
 * games through their package launch intent and records each launch with KoGameManager. Update
 * prompts are forwarded to the application.
 */
package cn.elreza.ko.tv.app;

import android.content.Context;
import android.content.Intent;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.support.update.UpdateInfo;

/**
 * 应用信息：平台 ID（同时是升级检查的类别 ID）、前后台状态、调试开关，以及启动游戏、提示升级等应用级操作。
 */
public class AppInfo2 {
    private static final Logger LOG = Logger.getLogger(AppInfo2.class);

    private static AppInfo2 instance;
    /** 是否有界面处于前台 */
    private static boolean resumed;

    public Context context;
    /** 游戏运行中，盒子界面处于休眠 */
    private boolean sleeping;

    private AppInfo2() {
        // If the app context is not yet available this leaves context null. startGameById calls
        // init again before using it.
        init();
    }

    public static synchronized AppInfo2 getInstance() {
        if (instance == null) {
            instance = new AppInfo2();
        }
        return instance;
    }

    /**
     * 取应用的 Context
     */
    public final void init() {
        // Fills the context only once. A later change of app context needs refresh.
        if (context == null) {
            context = KOApplicationImpl.getAppContext();
        }
    }

    /**
     * 重新读取应用的 Context（应用重建后）
     */
    public final void refresh() {
        Context appContext = KOApplicationImpl.getAppContext();
        // A null app context leaves the old value in place rather than clearing it.
        if (appContext != null) {
            context = appContext;
        }
    }

    public static void setResumed(boolean isResumed) {
        resumed = isResumed;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public final void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public final boolean isSleeping() {
        return sleeping;
    }

    public final boolean isDebug() {
        return BuildInfo.isDebug();
    }

    /** 平台（产品）ID */
    public final int getPid() {
        return KOApplicationImpl.getInstance().getPlatformId();
    }

    /** 升级检查的类别 ID，即平台 ID */
    public final int getCateId() {
        // getCateId, getConfig and getVsId all return this same platform id.
        return getPid();
    }

    public final int getConfig() {
        return getCateId();
    }

    /** 传给游戏的平台 ID（pVSID） */
    public final int getVsId() {
        return getPid();
    }

    /**
     * 记录启动的游戏
     */
    public final void onGameLaunched(int gameId) {
        LOG.d("onGameLaunched " + gameId);
        KoGameManager.getInstance().recordGameLaunch(gameId, null);
    }

    /**
     * 再次启动上次运行的游戏（已安装的应用类游戏）
     */
    public final void startGameById(int gameId) {
        // Retried here in case the context was still null when the singleton was built.
        init();
        Game game = KoGameManager.getInstance().getGameById(gameId);
        // A missing game or context only logs a warning, and nothing is launched or recorded.
        if (game == null || context == null) {
            LOG.w("startGameById no game " + gameId);
            return;
        }
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(game.getPackageName());
        if (intent == null) {
            LOG.w("startGameById not launchable " + game.getPackageName());
            return;
        }
        // Needed because the stored context is the application context, not an Activity, and
        // Android requires a new task when starting an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The launch is recorded only after startActivity returns without throwing.
        onGameLaunched(gameId);
    }

    /**
     * 交给应用提示升级
     */
    public final void showUpdate(UpdateInfo updateInfo) {
        KOApplicationImpl.getInstance().onSupportCallback(updateInfo);
    }
}
