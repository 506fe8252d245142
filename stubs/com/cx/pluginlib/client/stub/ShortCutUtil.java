/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) launcher-shortcut helper; the engine is
 * outside code that can't be had. Only the member the project calls. A shortcut starts an app
 * installed in the engine, and the stand-in engine holds none, so it answers 2 ("not installed",
 * the code PluginManager.createShortcut uses for the same case) and creates nothing.
 */
package com.cx.pluginlib.client.stub;

import android.content.Context;

public class ShortCutUtil {

    public static int createShortcut(String pkg, Context context) {
        return 2;
    }
}
