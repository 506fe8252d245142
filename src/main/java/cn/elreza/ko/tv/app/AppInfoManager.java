/*
 * Singleton that reports the in-mall purchase achievement for a game to AchievementManager. It
 * uses the application Context captured when the instance is first created.
 */
package cn.elreza.ko.tv.app;

import android.content.Context;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.api.AchievementManager;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.log.Logger;

/**
 * 应用级的成就上报入口
 */
public class AppInfoManager {
    private static final Logger LOG = Logger.getLogger(AppInfoManager.class);

    /** 成就代码：在游戏商城购买道具 */
    public static final int CODE_BUY_PRODUCT = 12;

    private static AppInfoManager instance;

    public Context context;

    private AppInfoManager() {
        // The context is read only once, so it stays null if the app context was not ready at
        // first use.
        context = KOApplicationImpl.getAppContext();
    }

    public static synchronized AppInfoManager getInstance() {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        return instance;
    }

    /**
     * 上报购买道具的成就进度
     */
    public final void reportAchievement(int gameId) {
        // The key carries achievement code 12, with appId set to the game. The null third argument
        // passes no callback.
        RequestKey key = new RequestKey(CODE_BUY_PRODUCT);
        key.appId = gameId;
        LOG.d("reportAchievement game " + gameId);
        AchievementManager.reportAchievement(context, key, null);
    }
}
