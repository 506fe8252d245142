/*
 * Adds room membership callbacks on top of the race listener. Each callback receives the affected
 * user IDs as an array, so one call can cover several users.
 */
package com.calvilio.engine.sdk;

/**
 * KO扩展事件
 */
public interface ICalviLioEngineExListener extends ICalviLioEngineRaceListener {
    void OnRoomUserJoin(int[] userIds);

    void OnRoomUserReady(int[] userIds);

    void OnRoomUserCancelReady(int[] userIds);

    void OnRoomUserStart(int[] userIds);

    void OnRoomUserLeave(int[] userIds);

    void OnRoomObserverJoin(int[] userIds);

    void OnRoomObserverLeave(int[] userIds);

    void OnRoomObserverToRoomUser(int[] userIds);
}
