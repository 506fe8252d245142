/*
 * Polling Handler that, on message 2, looks for a virtual pad unseen for more than 9 s and asks
 * the server to report it removed. Handling any message reschedules message 2 after 3 s, so one
 * message starts a repeating check.
 */
package cn.elreza.gamepad.server;

import android.os.Handler;
import android.os.Message;

import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.vo.GamePad;

import java.util.Map;

/**
 * Handler for detecting pads with timed-out timestamps
 */
public final class KeepAliveHandler extends Handler {

    final GamePadServer server;

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates it.
     */
    public KeepAliveHandler(GamePadServer server) {
        this.server = server;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                Map<String, GamePad> virtualGamePads = GamePadManager.getInstance().getVirtualGamePads();
                for (Map.Entry<String, GamePad> entry :
                        virtualGamePads.entrySet()) {
                    GamePad gamePad = entry.getValue();
                    long cur = System.currentTimeMillis();
                    if (gamePad != null) {
                        long least = cur - gamePad.least;
                        // For example, a pad last seen 9500 ms ago exceeds 9000 and is reported.
                        // break stops at the first such pad, so at most one pad is reported per 3
                        // s tick.
                        if (least > 9000L) {
                            server.notifyPadRemoved(gamePad.sAddress.toString());
                            break;
                        }
                    }
                }
                break;
        }
        // Clearing first keeps at most one pending tick, even when extra messages arrive.
        removeMessages(2);
        sendEmptyMessageDelayed(2, 3000L);
    }
}
