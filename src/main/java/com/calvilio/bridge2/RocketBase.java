/*
 * Base for RocketApi implementations that also receive RemoteService messages. It keeps the init2
 * arguments in protected fields, collects listeners in a ListenerBroadcaster, and gives every
 * message callback an empty body for subclasses to override. Subclasses that override init2 call
 * super to keep these fields set.
 */
package com.calvilio.bridge2;

import android.app.Application;
import android.os.Messenger;

import com.calvilio.listener.GameEventListener;
import com.belviria.remote.MessageListener;

public abstract class RocketBase implements RocketApi, MessageListener {
    protected Application  application = null;
    protected String gameKey  = null;
    protected int appId = 0;
    protected String appKey = null;
    protected int gameType = 0;
    /**
     * accept appends to this broadcaster with no null or duplicate check.
     */
    protected ListenerBroadcaster mExtendInterface = new ListenerBroadcaster();
    protected int mode = 0;

    public RocketBase() {
    }

    @Override
    public void init2(Application application, String gameKey, long appId, String appKey, long unused, int gameType) {
        this.application = application;
        this.gameKey  = gameKey;
        // The long id is narrowed to int, so only its low 32 bits remain.
        this.appId = (int)appId;
        this.appKey = appKey;
        this.gameType = gameType;
    }

    @Override
    public void accept(GameEventListener listener) {
        this.mExtendInterface.listeners.add(listener);
    }

    @Override
    public void handleMessengerConnect(Messenger msger) {

    }

    @Override
    public void handleMessage(String message) {

    }

    @Override
    public void handleMessengerDisConnect(Messenger msger) {

    }

    @Override
    public void handleMessage(int what, byte[] data) {
    }

    @Override
    public void handleMessengerConnectTimeOut() {

    }
}
