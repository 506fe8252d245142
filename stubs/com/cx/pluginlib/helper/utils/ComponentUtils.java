/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) component helper; the engine, which would run
 * game APKs inside the app, is outside code that can't be had. Only the member the project calls.
 */
package com.cx.pluginlib.helper.utils;

import android.content.Intent;

public class ComponentUtils {

    /**
     * The real engine readdresses a host broadcast to the plugins' receivers. This stand-in loads
     * no plugin, so the only receivers are the host's own: it gives back a copy of the intent with
     * the same action and extras.
     */
    public static Intent redirectBroadcastIntentForHost2Plugin(Intent intent) {
        return new Intent(intent);
    }
}
