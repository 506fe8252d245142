/*
 * Callback pair that reports whether a download's install succeeded and that an uninstall
 * completed.
 */
package com.cx.comm;

import com.cx.comm.download.DownloadBean;

public interface InstallListener {
    void onInstallResult(DownloadBean bean, boolean success);

    void onUninstallResult();
}
