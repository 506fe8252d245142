/*
 * Forwards a quit broadcast to a single listener set by the owner.
 */
package cn.elreza.ko.tv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.elreza.ko.log.Logger;

public class QuitRequestReceiver extends BroadcastReceiver {
    private static final Logger LOGGER = Logger.getLogger(QuitRequestReceiver.class);

    /**
     * When left null, matching broadcasts are received but ignored.
     */
    public QuitListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared ignoring case; any other action is ignored.
        if ("cn.elreza.ko.tv.receivers.VGPPspQuitReceiver".equalsIgnoreCase(intent.getAction())) {
            if (listener != null) {
                listener.onQuit();
            }
        }
    }

    public static interface QuitListener {
        public void onQuit();
    }
}
