/*
 * Static helpers for Android app state: reading manifest meta-data and build codes, resolving the
 * channel, tracking first launch per version, and checking processes, tasks and plugin or monkey
 * mode. Channel lookups with a null context fall back to the application context held by the
 * KOApplicationImpl singleton. Plugin mode has two sources: a static flag written by
 * setIsAsPlugin, and a value derived from the build flag and the channel. Monkey mode likewise has
 * a marker-file check on external storage and a separate runtime flag.
 */
package cn.elreza.ko.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.log.Logger;

import java.io.File;
import java.util.List;

public class AppUtils extends AppBasicUtils {
    private static final String APP_FIRST_LAUNCH_KEY = "app_first_launch_";
    public static final String META_DATA_KO_BUILD_CODE = "KO_BUILD_CODE";
    public static final String META_DATA_MULTI_DEX_ENABLED = "MULTI_DEX_ENABLED";
    public static final String META_DATA_WX_APP_ID = "WX_APP_ID";
    private static final Logger LOG = Logger.getLogger(AppUtils.class);
    private static boolean isAsPlugin = false;
    /**
     * Both marker paths are built once, when the class loads, from the external storage root at
     * that moment.
     */
    private static final String MONKEY_CONFIG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.vscfg/.monkey";
    private static final String GAME_MONKEY_CONFIG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.vscfg/.gamemonkey";
    private static boolean mIsMonkeyIng = false;

    public static String getAppAsPluginPath(Context context) {
        if (context != null) {
            // Reads the "kopluginsdk" preferences in private mode (0); gives "no_dex_path" when no
            // path was stored, and "" only for a null context.
            SharedPreferences sharedPreferences = context.getSharedPreferences("kopluginsdk", 0);
            return sharedPreferences.getString("plugin_dex_path", "no_dex_path");
        }
        return "";
    }

    /**
     * Reads a meta-data value of the application: type 1 is a string, 2 a boolean and 3 an int.
     */
    public static <T> T getApplicationMetaData(Context context, String key, int type) {
        // Flag 128 is PackageManager.GET_META_DATA. A missing key gives null for type 1, false for
        // type 2 and 0 for type 3 through the Bundle defaults; an unknown type, absent meta-data
        // or any exception gives null. The cast is unchecked, so a mismatched T only fails where
        // the caller uses the result.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (applicationInfo.metaData != null) {
                switch (type) {
                    case 1:
                        return (T) applicationInfo.metaData.getString(key);
                    case 2:
                        return (T) Boolean.valueOf(applicationInfo.metaData.getBoolean(key));
                    case 3:
                        return (T) Integer.valueOf(applicationInfo.metaData.getInt(key));
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LOG.e("initKOChannel.error " + e.toString());
        }
        return null;
    }

    public static String getInternalBuildCode(Context context) {
        String buildCode = "";
        try {
            // Flags 129 include GET_META_DATA. With code "123" and build suffix "beta" the result
            // is "123#beta"; without meta-data or on an exception it stays "".
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 129);
            if (applicationInfo.metaData != null) {
                buildCode = applicationInfo.metaData.getString(META_DATA_KO_BUILD_CODE);
                if (BuildInfo.hasBuildSuffix()) {
                    buildCode = buildCode + "#" + BuildInfo.getBuildSuffix();
                }
            }
        } catch (Exception e) {
            LOG.e("initKOChannel.error " + e.toString());
        }
        return buildCode;
    }

    public static String getKOChannel(Context context) {
        if (context == null) {
            // Returns "" when the singleton or its application context is missing; otherwise uses
            // that context and its package name.
            return (KOApplicationImpl.getInstance() == null || KOApplicationImpl.getInstance().application.getApplicationContext() == null) ? "" : getKOChannel(KOApplicationImpl.getInstance().application.getApplicationContext(), KOApplicationImpl.getInstance().application.getApplicationContext().getPackageName());
        }
        return getKOChannel(context, context.getPackageName());
    }

    public static String getKOStatKey(Context context) {
        if (context == null) {
            // Same fallback as getKOChannel: "" when no application context is reachable.
            return (KOApplicationImpl.getInstance() == null || KOApplicationImpl.getInstance().application.getApplicationContext() == null) ? "" : getKOStatKey(KOApplicationImpl.getInstance().application.getApplicationContext(), KOApplicationImpl.getInstance().application.getApplicationContext().getPackageName());
        }
        return getKOStatKey(context, context.getPackageName());
    }

    public static boolean isAppFirstLaunch(Context context) {
        // The key embeds the version name, so version "2.1" uses "app_first_launch_2.1". Each new
        // version name reads true again until setAppIsLaunch stores false for it.
        return SharedPreferenceUtils.getBoolean(context, APP_FIRST_LAUNCH_KEY + getVersionName(context), true);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // A null process list counts as background. Both foreground and visible importance count
        // as on the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAsPlugin() {
        // Returns only the value last stored by setIsAsPlugin; false until it is called.
        return isAsPlugin;
    }

    /**
     * Derived from the build flag and the channel, and independent of the value kept by
     * setIsAsPlugin. "BaiduPlugin" is matched case-sensitively and "privetix" ignoring case.
     */
    public static boolean isAsPlugin(Context context) {
        String kOChannel = getKOChannel(context);
        return IS_APP_AS_PLUGIN || "BaiduPlugin".equals(kOChannel) || "privetix".equalsIgnoreCase(kOChannel);
    }

    public static boolean isDefaultChannel(Context context, String channel) {
        // The context is ignored and the stored plugin flag is used, not the channel-derived one.
        // Matching is case-sensitive, and channel must be non-null or equals throws.
        return !isAsPlugin() && !channel.equals("BaiduAssistant") && !channel.equals("BaiduAssistant") && !channel.equals("vivo") && !channel.equals("surfo") && !channel.equals("privetix") && !channel.equals("Migu");
    }

    public static boolean isGameMonkey() {
        // Without a usable SD card it logs a warning and returns false; otherwise the result is
        // whether the marker file exists.
        if (!FileSystemBasicUtils.checkSDCard()) {
            LOG.w("VSBuildConfig", "No valid SDCard, skip VSBuildConfig!");
        } else if (new File(GAME_MONKEY_CONFIG_PATH).exists()) {
            return true;
        }
        return false;
    }

    public static boolean isGameProcessRunning(Context context) {
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            // True for the first non-null process whose name ends with "koproxy" or "webgame";
            // null entries and empty names are skipped.
            if (!(runningAppProcessInfo == null || TextUtils.isEmpty(runningAppProcessInfo.processName) || (!runningAppProcessInfo.processName.endsWith("koproxy") && !runningAppProcessInfo.processName.endsWith("webgame")))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        // When the list is null or empty, or this pid is not found, the process is treated as the
        // main one.
        if (runningApps == null || runningApps.isEmpty()) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : runningApps) {
            if (myPid == process.pid) {
                // For package "cn.x", process "cn.x:push" gives false and "cn.x:arenaproxy" gives
                // true; only a name matching the package exactly skips this check.
                if (!process.processName.equals(context.getPackageName())) {
                    return process.processName.contains("arenaproxy");
                }
                return true;
            }
        }
        return true;
    }

    public static boolean isMonkey() {
        // Same rule as isGameMonkey, using the plain monkey marker file.
        if (!FileSystemBasicUtils.checkSDCard()) {
            LOG.w("VSBuildConfig", "No valid SDCard, skip VSBuildConfig!");
        } else if (new File(MONKEY_CONFIG_PATH).exists()) {
            return true;
        }
        return false;
    }

    public static boolean isMonkeying() {
        // A runtime flag set by setMonkeying, separate from the marker-file check in isMonkey.
        return mIsMonkeyIng;
    }

    public static boolean isRunningApp(Context context, String packageName) {
        // Looks at no more than 100 running tasks, and needs both the top and the base activity of
        // one task to belong to packageName.
        for (ActivityManager.RunningTaskInfo next : ((ActivityManager) context.getSystemService("activity")).getRunningTasks(100)) {
            if (next.topActivity.getPackageName().equals(packageName) && next.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void setAppIsLaunch(Context context) {
        // Marks only the current version name as launched, so the next version name is reported as
        // a first launch again.
        SharedPreferenceUtils.setBoolean(context, APP_FIRST_LAUNCH_KEY + getVersionName(context), false);
    }

    public static void setIsAsPlugin(boolean asPlugin) {
        isAsPlugin = asPlugin;
    }

    public static void setMonkeying(boolean monkeying) {
        mIsMonkeyIng = monkeying;
    }
}
