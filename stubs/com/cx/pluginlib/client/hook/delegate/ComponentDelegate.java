/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) hook interface for plugin activities and
 * broadcasts; the engine is outside code that can't be had. The methods com.cx.comm.MyComponentDelegate
 * implements.
 */
package com.cx.pluginlib.client.hook.delegate;

import android.app.Activity;
import android.content.Intent;

public interface ComponentDelegate {
    void beforeActivityCreate(Activity activity);

    void beforeActivityDestroy(Activity activity);

    void beforeActivityPause(Activity activity);

    void beforeActivityResume(Activity activity);

    void onSendBroadcast(Intent intent);
}
