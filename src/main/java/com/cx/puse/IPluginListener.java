package com.cx.puse;

/**
 * Told how a plugin install ended; success is true when the plugin can be started.
 */
public interface IPluginListener {
    void onInstallFinished(boolean success);
}
