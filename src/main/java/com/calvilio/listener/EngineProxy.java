package com.calvilio.listener;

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

    public void enterRoom(long userId, long roomId) {
        rocket.enterRoom(userId, roomId);
    }

    public void reportRoom(Result2[] pResult, BarInfo[] pBars) {
        rocket.reportRoom(pResult, pBars);
    }
}
