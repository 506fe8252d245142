/*
 * Unchecked SDK error whose message ends with "Not EntryLobby".
 */
package com.calvilio.engine.sdk.error;

/**
 * 未进入游戏大厅异常
 */
public class NotEntryLobbyException extends CalviLioBaseException {

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Appends the text to any base message with no separator.
        return message == null ? "Not EntryLobby" : message + "Not EntryLobby";
    }
}
