/*
 * Contract for a game session bridge: set up with init2, enter a lobby or room, report scores and
 * room data, suspend or resume, leave, then release. Listeners register through the inherited
 * accept.
 */
package com.calvilio.bridge2;

import android.app.Application;

import com.calvilio.data.BarInfo;
import com.calvilio.data.Result2;
import com.calvilio.listener.GameEventListener;
import com.calvilio.listener.ScoreCallback;

/**
 * Extending Callback2 makes accept(GameEventListener) the registration method for listeners.
 */
public interface RocketApi extends Callback2<GameEventListener>{
    void init2(Application app, final String gameKey, final long userId, final String appKey, final long unused, final int gameType);
    void setScoreListener(ScoreCallback onLobbyScoreListener);
    void enterRoom(final long userId, final long roomId);
    void reportScore(final int score, final int reason);
    void enterLobby2(final long sceneGroup, final long scene, final String accountLobby);
    void reportRoom(final Result2[] pResult, final BarInfo[] pBars);
    void release();
    void suspend();
    void resume();
    void leaveLobby();
    void resetSession();
    void sendMessage(final int messageWhat, final String text);
    int getState();
}
