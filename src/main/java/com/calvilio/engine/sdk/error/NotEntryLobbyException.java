package com.calvilio.engine.sdk.error;

/**
 * 未进入游戏大厅异常
 */
public class NotEntryLobbyException extends CalviLioBaseException {

    @Override
    public String getMessage() {
        return super.getMessage() + "Not EntryLobby";
    }
}
