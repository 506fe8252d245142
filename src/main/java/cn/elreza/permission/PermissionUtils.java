/*
 * Checks the grant state of one permission, picking the check from the device SDK level and the
 * app's targetSdkVersion. On Android M or later with a target of M or later it uses ContextCompat.
 * With an older target it uses PermissionChecker, which also reflects app-op revocations. Below M,
 * or when the package lookup fails, it falls back to ContextCompat.
 */
package cn.elreza.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

final class PermissionUtils {
    static int checkPermission(Context context, String permission) {
        try {
            int targetSdkVersion = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    return ContextCompat.checkSelfPermission(context, permission);
                }
                return PermissionChecker.checkSelfPermission(context, permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
