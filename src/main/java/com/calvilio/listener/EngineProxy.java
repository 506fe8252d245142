package com.calvilio.listener;

import android.app.Application;

import com.calvilio.bridge2.EmbedBattle;
import com.calvilio.bridge2.RocketApi;
import com.calvilio.data.BarInfo;
import com.calvilio.data.Result2;

/**
 * The battle session the screens report to. Every call goes to an EmbedBattle created with the proxy, so
 * the battle session lives as long as the process. INSTANCE and Holder.INSTANCE are the same
 * object.
 */
public final class EngineProxy {

    public static final EngineProxy INSTANCE = new EngineProxy();

    /**
     * Holder.INSTANCE reads EngineProxy.INSTANCE, so whichever is touched first, both refer to the
     * single proxy.
     */
    public static final class Holder {
        public static final EngineProxy INSTANCE = EngineProxy.INSTANCE;
    }

    private final RocketApi rocket;

    private EngineProxy() {
        rocket = new EmbedBattle();
    }

    /**
     * The battle session's state, as getState gives it (see RocketApi.getState).
     */
    public int getStateCode() {
        return rocket.getState();
    }

    /**
     * Starts the session for a user (the engine's login token as appKey) and adds the listener of its events
     * and of the scores the game reports.
     */
    public void init(Application application, String gameKey, long userId, String token, int gameType,
                     GameEventListener listener, ScoreCallback scoreListener) {
        rocket.init2(application, gameKey, userId, token, 0, gameType);
        rocket.accept(listener);
        rocket.setScoreListener(scoreListener);
    }

    public void enterLobby(long gameId, long versionCode, String token) {
        rocket.enterLobby2(gameId, versionCode, token);
    }

    public void leaveLobby() {
        rocket.leaveLobby();
    }

    public void enterRoom(long userId, long roomId) {
        rocket.enterRoom(userId, roomId);
    }

    public void reportRoom(Result2[] pResult, BarInfo[] pBars) {
        rocket.reportRoom(pResult, pBars);
    }
}
