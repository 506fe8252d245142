package com.calvilio.listener;

import android.app.Application;

import com.calvilio.bridge2.EmbedBattle;
import com.calvilio.bridge2.RocketApi;
import com.calvilio.data.BarInfo;
import com.calvilio.data.Result2;

/**
 * The one RocketApi the app talks to. Every call goes to an EmbedBattle created with the proxy, so
 * the battle session lives as long as the process. INSTANCE and Holder.INSTANCE are the same
 * object.
 */
public final class EngineProxy implements RocketApi {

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

    @Override
    public int getState() {
        return rocket.getState();
    }

    @Override
    public void accept(GameEventListener listener) {
        rocket.accept(listener);
    }

    @Override
    public void init2(Application app, String gameKey, long userId, String appKey, long unused, int gameType) {
        rocket.init2(app, gameKey, userId, appKey, unused, gameType);
    }

    @Override
    public void setScoreListener(ScoreCallback onLobbyScoreListener) {
        rocket.setScoreListener(onLobbyScoreListener);
    }

    @Override
    public void enterRoom(long userId, long roomId) {
        rocket.enterRoom(userId, roomId);
    }

    @Override
    public void reportScore(int score, int reason) {
        rocket.reportScore(score, reason);
    }

    @Override
    public void enterLobby2(long sceneGroup, long scene, String accountLobby) {
        rocket.enterLobby2(sceneGroup, scene, accountLobby);
    }

    @Override
    public void reportRoom(Result2[] pResult, BarInfo[] pBars) {
        rocket.reportRoom(pResult, pBars);
    }

    @Override
    public void release() {
        rocket.release();
    }

    @Override
    public void suspend() {
        rocket.suspend();
    }

    @Override
    public void resume() {
        rocket.resume();
    }

    @Override
    public void leaveLobby() {
        rocket.leaveLobby();
    }

    @Override
    public void resetSession() {
        rocket.resetSession();
    }

    @Override
    public void sendMessage(int messageWhat, String text) {
        rocket.sendMessage(messageWhat, text);
    }
}
