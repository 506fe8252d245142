package app.game;

/**
 * Receiver of the native battle library's answers. GameCommands.init hands the listeners to the native side as JSON
 * (pCalviLioResponse) and JsonRemoteMethodCallImpl keeps the first as its delegate, which the native library calls
 * with the answer to each command.
 */
public interface RoomEventListener {
    /** {"action": the command answered, "status": 0 done, otherwise refused}. */
    void onResponse(String json);
}
