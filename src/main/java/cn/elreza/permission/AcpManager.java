/*
 * The entry point: a singleton holding the single PermissionRequester. Callers start a request
 * through requestPermissions, and AcpActivity reaches the same requester through getInstance.
 */
package cn.elreza.permission;

import android.content.Context;

public class AcpManager {

    private static AcpManager instance;

    PermissionRequester requester;

    private AcpManager(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's activity.
        requester = new PermissionRequester(context.getApplicationContext());
    }

    public static AcpManager getInstance(Context context) {
        // The first caller's context creates the instance; contexts passed later are ignored.
        if (instance == null) {
            synchronized (AcpManager.class) {
                if (instance == null) {
                    instance = new AcpManager(context);
                }
            }
        }
        return instance;
    }

    public final void requestPermissions(AcpOptions acpOptions, PermissionListener permissionListener) {
        if (acpOptions == null) {
            new NullPointerException("AcpOptions is null...");
        }
        requester.start(acpOptions, permissionListener);
    }
}
