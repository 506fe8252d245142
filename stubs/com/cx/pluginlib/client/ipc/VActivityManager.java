/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) activity manager, which would start the
 * activities and services of APKs installed in the engine; the engine is outside code that can't
 * be had. Only the members the project calls. The stand-in engine's launch intents name its
 * stand-in game screen, which the host starts; no service of a game is ever resolved.
 */
package com.cx.pluginlib.client.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IInterface;
import android.util.Log;

import com.cx.pluginlib.client.core.VirtualCore;

public class VActivityManager {

    private static final String TAG = "VActivityManager";

    /** Result of startActivity when the intent resolves to no installed activity. */
    public static final int START_INTENT_NOT_RESOLVED = -1;

    private static final VActivityManager sInstance = new VActivityManager();

    public static VActivityManager get() {
        return sInstance;
    }

    public int startActivity(Intent intent, int userId) {
        Context context = VirtualCore.get().getContext();
        if (context == null || intent == null || intent.getComponent() == null) {
            Log.w(TAG, "startActivity not resolved: " + intent);
            return START_INTENT_NOT_RESOLVED;
        }
        context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return 0;
    }

    public ComponentName startService(IInterface caller, Intent service, String resolvedType, int userId) {
        Log.w(TAG, "startService not resolved: " + service);
        return null;
    }
}
