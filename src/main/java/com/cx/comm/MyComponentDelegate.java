/*
 * Component delegate for the plugin library whose hooks all do nothing, so no extra work runs
 * before an activity is created, paused, resumed or destroyed, or when a broadcast is sent.
 */
package com.cx.comm;

import android.app.Activity;
import android.content.Intent;

import com.cx.pluginlib.client.hook.delegate.ComponentDelegate;

public class MyComponentDelegate implements ComponentDelegate{
    @Override
    public void beforeActivityCreate(Activity activity) {
    }

    @Override
    public void beforeActivityDestroy(Activity activity) {
    }

    @Override
    public void beforeActivityPause(Activity activity) {
    }

    @Override
    public void beforeActivityResume(Activity activity) {
    }

    @Override
    public void onSendBroadcast(Intent intent) {
    }
}
