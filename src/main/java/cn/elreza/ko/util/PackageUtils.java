/*
 * Checks whether a package is installed by asking PackageManager for its info; a null context,
 * empty name or unknown package gives false.
 */
package cn.elreza.ko.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用包查询
 */
public class PackageUtils {

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isInstallApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 request no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
