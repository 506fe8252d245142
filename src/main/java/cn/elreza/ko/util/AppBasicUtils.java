package cn.elreza.ko.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

/**
 * 应用基础信息: version, channel and build flags read from the package and its meta-data.
 */
public class AppBasicUtils {

    private static final Logger LOG = Logger.getLogger(AppBasicUtils.class);

    /**
     * Build flag: true when this build runs as a plugin inside a host app. This build is the
     * standalone app.
     */
    public static final boolean IS_APP_AS_PLUGIN = false;

    /**
     * 渠道号在 AndroidManifest 中的 meta-data 名称
     */
    private static final String META_DATA_KO_CHANNEL = "KO_CHANNEL";

    /**
     * 统计 key 在 AndroidManifest 中的 meta-data 名称
     */
    private static final String META_DATA_KO_STAT_KEY = "KO_STAT_KEY";

    /**
     * Channel used when the package has no channel meta-data.
     */
    private static final String CHANNEL_DEFAULT = "Default";

    public static String getKOChannel(Context context) {
        return getKOChannel(context, context.getPackageName());
    }

    /**
     * 读取指定包的渠道号; "Default" when the package or its meta-data entry is missing.
     */
    public static String getKOChannel(Context context, String packageName) {
        String channel = getMetaDataString(context, packageName, META_DATA_KO_CHANNEL);
        return TextUtils.isEmpty(channel) ? CHANNEL_DEFAULT : channel;
    }

    /**
     * 读取指定包的统计 key; "" when the package or its meta-data entry is missing.
     */
    public static String getKOStatKey(Context context, String packageName) {
        String statKey = getMetaDataString(context, packageName, META_DATA_KO_STAT_KEY);
        return statKey == null ? "" : statKey;
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * 已安装包的 versionCode; 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionCode : 0;
    }

    /**
     * 本应用的 versionName; "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return (info != null && info.versionName != null) ? info.versionName : "";
    }

    /**
     * 是否为系统应用 (installed in the system image, or an update of one)
     */
    public static boolean isAsSystemApp(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * Android 4.1 及以上
     */
    public static boolean isJellyBeanUpperVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Android 4.2 及以上
     */
    public static boolean isJellyBeanMR1UpperVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.w("package not found: " + packageName);
            return null;
        }
    }

    private static String getMetaDataString(Context context, String packageName, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(name);
                return value != null ? String.valueOf(value) : null;
            }
        } catch (Exception e) {
            LOG.e("getMetaData.error " + name + " " + e.toString());
        }
        return null;
    }
}
