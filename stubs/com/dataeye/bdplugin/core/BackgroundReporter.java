/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

import android.content.Context;

/** Runs the upload that follows a pause, off the caller's thread (the upload sends nothing here). */
public class BackgroundReporter extends Thread {
    private final Context context;

    public BackgroundReporter(Context context) {
        super("DataEye-BackgroundReporter");
        this.context = context;
    }

    @Override
    public void run() {
        SdkCore.upload(true);
    }
}
