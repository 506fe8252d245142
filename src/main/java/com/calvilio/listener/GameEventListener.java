package com.calvilio.listener;

import com.calvilio.data.BarInfo;
import com.calvilio.data.PlayRecord;
import com.calvilio.data.StatRecord;
import com.calvilio.data.TimeRecord;

/**
 * Battle events as a RocketApi hands them to the game. RoomEventDispatcher turns the engine's
 * callbacks into these calls, and ListenerBroadcaster forwards each one to every listener it holds.
 */
public interface GameEventListener {
    /**
     * An engine error code (see CalviLioErrCode).
     */
    void onError2(int error);

    void onStateChanged(long state);

    void onRoomUserChanged(long roomId, long count);

    void onRoomUpdated(long roomId, long count, long startTime);

    void onGameInfo(long roomId, long count, long state, long userCount);

    void onGameMessage(long roomId, long count, long state, String message);

    /**
     * The round's results, one PlayRecord per player.
     */
    void onGameItems(long roomId, long count, long state, PlayRecord[] items);

    /**
     * The room summary and one TimeRecord per user in the room.
     */
    void onPlayerStatus(long roomId, long count, StatRecord roomInfo, TimeRecord[] players);

    void onRoomMessage(long roomId, String message);

    void onProductsLoaded(String name, long price, BarInfo[] products);

    void onRoomDestroyed(long masterId);

    void onRoomJoined(long roomId, long count);

    void onRoomLeft(long roomId, long count, long userId);

    void onPlayerReady(long roomId, long userId);

    void onPlayerLeft(long roomId, long count, long userId);

    void onRoundStart(long roomId, long count, long userId);

    void onRoundEnd(long roomId, long count, long startTime);
}
