package com.calvilio.listener;

/**
 * Set through RocketApi.setScoreListener. RocketMessageHandler calls it when the game reports a
 * score over the messenger, with the same two values RocketApi.reportScore takes.
 */
public interface ScoreCallback {
    void onScore(int score, int reason);
}
