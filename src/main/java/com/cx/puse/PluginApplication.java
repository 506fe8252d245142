package com.cx.puse;

import android.app.Application;
import android.content.Context;

/**
 * Application of a plugin host. Keeps the application context for code that has no context of
 * its own (PluginDidUtil); it is null until onCreate has run.
 */
public class PluginApplication extends Application {
    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }
}
