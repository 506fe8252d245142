package app.game;

/**
 * Receiver of the native battle library's room events. GameCommands.init hands the listeners to
 * the native side as JSON (pCalviLioResponse), and JsonRemoteMethodCallImpl keeps one as its
 * delegate. Nothing on the Java side calls a method on it.
 */
public interface RoomEventListener {
}
