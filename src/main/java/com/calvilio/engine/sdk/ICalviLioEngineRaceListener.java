/*
 * Extends the basic engine listener with one callback that carries the states of the matched room
 * members.
 */
package com.calvilio.engine.sdk;

import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;

/**
 * KO竞技事件回调
 */

public interface ICalviLioEngineRaceListener extends ICalviLioEngineListener {
    void onRoomMatch(CalviLioRoomUserState[] members);
}
