/*
 * Passes each GameEventListener callback on to every listener in its list, with the arguments
 * unchanged and in registration order. RocketBase owns one instance and appends to the list in
 * accept. Dispatch runs on the caller's thread. If a listener throws, the exception leaves the
 * loop and the listeners after it miss that event.
 */
package com.calvilio.bridge2;

import com.calvilio.data.BarInfo;
import com.calvilio.data.PlayRecord;
import com.calvilio.data.StatRecord;
import com.calvilio.data.TimeRecord;
import com.calvilio.listener.GameEventListener;

import java.util.List;
import java.util.Vector;

// Forwards every event to all registered listeners
public final class ListenerBroadcaster implements GameEventListener {
    /**
     * As a Vector, each single add, size or get call is synchronized, but a whole dispatch loop is
     * not. Duplicates are allowed, so a listener added twice receives every event twice.
     */
    public final List<GameEventListener> listeners = new Vector<>();

    @Override
    public final void onError2(int error) {
        // size() is read again on each step. A listener added during dispatch is therefore called
        // in the same pass, while a removal during dispatch shifts later entries down, and one of
        // them can be skipped.
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onError2(error);
        }
    }

    @Override
    public final void onStateChanged(long state) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStateChanged(state);
        }
    }

    @Override
    public final void onRoomUserChanged(long state, long leave) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onRoomUserChanged(state, leave);
        }
    }

    @Override
    public final void onRoomUpdated(long userId, long adding, long removing) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onRoomUpdated(userId, adding, removing);
        }
    }

    @Override
    public final void onGameInfo(long status, long jointFlow, long ticketCost, long playerCount) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onGameInfo(status, jointFlow, ticketCost, playerCount);
        }
    }

    @Override
    public final void onGameMessage(long playerId, long cmd, long targetIdx, String message) {
        for  (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onGameMessage(playerId, cmd, targetIdx, message);
        }
    }

    @Override
    public final void onGameItems(long version, long timestamp, long count, PlayRecord[] items) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onGameItems(version, timestamp, count, items);
        }
    }

    /**
     * The same array and record references go to every listener, so changes one listener makes are
     * seen by the ones after it.
     */
    @Override
    public final void onPlayerStatus(long roomInfo, long leaving, StatRecord roomSign, TimeRecord[] players) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onPlayerStatus(roomInfo, leaving, roomSign, players);
        }
    }

    @Override
    public final void onRoomMessage(long messageId, String jsonParams) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onRoomMessage(messageId, jsonParams);
        }
    }

    @Override
    public final void onProductsLoaded(String reqId, long shelfId, BarInfo[] bars) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onProductsLoaded(reqId, shelfId, bars);
        }
    }

    @Override
    public final void onRoomDestroyed(long error) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onRoomDestroyed(error);
        }
    }

    @Override
    public final void onRoomJoined(long error, long message) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onRoomJoined(error, message);
        }
    }

    @Override
    public final void onRoomLeft(long error, long roomId, long userId) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onRoomLeft(error, roomId, userId);
        }
    }

    @Override
    public final void onPlayerReady(long roomId, long userId) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onPlayerReady(roomId, userId);
        }
    }

    @Override
    public final void onPlayerLeft(long roomId, long state, long hasMessage) {
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).onPlayerLeft(roomId, state, hasMessage);
        }
    }

    @Override
    public final void onRoundStart(long roomId, long userId, long roundId) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onRoundStart(roomId, userId, roundId);
        }
    }

    @Override
    public final void onRoundEnd(long roomId, long userId, long roundId) {
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).onRoundEnd(roomId, userId, roundId);
        }
    }

    public ListenerBroadcaster(){}
}
