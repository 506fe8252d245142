/*
 * Wraps PackageManager and Intent calls to query, install, launch and uninstall Android apps.
 * getAllApps narrows installed packages to non-system ones, and getAllAppName turns them into
 * display labels. Each launch path first calls preparetLaunchIntentArgs, which packs account,
 * platform and channel data into the intent both as an encrypted JSON extra and as plain extras.
 * It uses getHostPackageName to pick the host package depending on whether the app runs as a
 * plugin. Most failures are caught and reported through the boolean result, a log entry or a toast
 * instead of being thrown.
 */
package cn.elreza.ko.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.R;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.log.Logger;

import com.baidu.android.gporter.hostapi.HostUtil;
import com.google.gson.Gson;
import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.bean.KoCpContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序管理工具类
 */
public class ApkUtils {

    private static final Logger LOG = Logger.getLogger(ApkUtils.class);

    /**
     * 检查指定应用是否存在
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false before PackageManager is touched.
        if (packageName == null || "".equals(packageName))
            return false;
        ApplicationInfo info = null;
        try {
            // GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their
            // data, so such a package counts as existing. A missing package throws
            // NameNotFoundException, which leaves info null and makes the result false.
            info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES
            );
            LOG.d("info:"+info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        return info != null;
    }

    /**
     * 得到系统所有应用的名字
     */
    public static List<String> getAllAppName(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = getAllApps(context);
        List<String> apkNameList = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // Labels come from the applicationInfo of each non-system package, so the list holds
            // display names rather than package names, in PackageManager's order, and labels can
            // repeat.
            String appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
            apkNameList.add(appName);
            LOG.d("name = " + pm.getApplicationLabel(packageInfo.applicationInfo).toString());
        }
        return apkNameList;
    }

    /**
     * 得到系统所有应用的packageInfo
     */
    public static List<PackageInfo> getAllApps(Context context) {

        List<PackageInfo> appList = new ArrayList<PackageInfo>(); //用来存储获取的应用信息数据
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            //      Only display the non-system app info
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                appList.add(packageInfo);//如果非系统应用，则添加至appList
            }
        }
        return appList;
    }

    /**
     * 获取应用版本
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        // Returns 0 for a null or empty name and, through the null pInfo, for a package that is
        // not installed, so 0 cannot be told apart from a real version code of 0.
        if (pkgName == null || "".equals(pkgName))
            return 0;
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo != null ? pInfo.versionCode : 0;
    }

    public static String getHostPackageName(Context context, String curKOChannel) {
        // 以下调用的结果未被使用
        HostUtil.getHostPackageName(context);
        context.getSharedPreferences("kopluginsdk", 0).getString("key_host_package", "");
        context.getPackageName();
        // As a plugin, the host package comes from HostUtil when Flags.CountHolder.getCount() is
        // 2. Otherwise it comes from the kopluginsdk preference key_host_package, which yields an
        // empty string if nothing was stored. When not running as a plugin, the app's own package
        // is the host.
        if (AppUtils.isAsPlugin()) {
            return Flags.CountHolder.getCount() == 2 ? HostUtil.getHostPackageName(context)
                    : context.getSharedPreferences("kopluginsdk", 0).getString("key_host_package", "");
        } else {
            return context.getPackageName();
        }
    }

    /**
     * 应用安装
     */
    public static boolean install(Context context, String apkPath) {
        boolean hasInstalled = false;
        try {
            File afile = new File(apkPath);
            if (afile.exists()) {
                // ACTION_VIEW with the package-archive MIME type opens the system installer. A
                // result of true only means the installer was started, not that the install
                // finished. A missing file returns false with no log entry.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // installer.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(afile), "application/vnd.android.package-archive");
                context.startActivity(intent);
                hasInstalled = true;
            }
        } catch (Exception e) {
            LOG.e("install apk error : " + e.getMessage());
            hasInstalled = false;
        }
        return hasInstalled;
    }

    public static boolean installSliently(Context context, String apkPath) {
        boolean result = false;
        // Without system-app status no command runs and the result stays false.
        if (AppUtils.isAsSystemApp(context)) {    // 仅系统应用可静默安装
            // The -r option reinstalls over an existing package while keeping its data.
            String command = "pm install -r " + apkPath;
            ShellUtils.CommandResult installResult = ShellUtils.execCommand(command, true);

            // A zero exit code counts as success; any other value is logged together with the
            // captured error message.
            result = (installResult.result == 0);
            if (result) {
                LOG.d("install sliently: " + installResult.toString());
            } else {
                LOG.e("install sliently failed: " + installResult.errorMsg);
            }
        }
        return result;
    }

    public static boolean isDiabloLOLGame(String packageName) {
        return "com.DBGame.DiabloLOL.ko".equals(packageName);
    }

    public static boolean isInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        // The flag starts true and turns false only on NameNotFoundException, so any other
        // exception from getPackageInfo reaches the caller.
        boolean isInstalled = true;
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * 应用启动
     */
    public static boolean launch(Context context, String packageName) {
        boolean isLaunch = true;
        try {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity. The putExtra calls in preparetLaunchIntentArgs then throw, so the catch
            // shows the not-exist toast and returns false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            preparetLaunchIntentArgs(context, intent);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            // setFlags replaces, rather than adds to, any flags the launch intent already carried,
            // leaving only NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e("Launch apk error : " + e.getMessage());
            isLaunch = false;
            ToastUtils.showToast(context.getApplicationContext(), context.getString(R.string.ko_app_not_exist));
        }
        return isLaunch;
    }


    public static boolean launchHiddenApp(Context context, String packageName) {
        boolean isLaunch = false;
        try {
            // Only com.DBGame.DiabloLOL.ko on a system version string containing the character 6,
            // such as 6.0, is refused with a toast. Every other package, or that same package on
            // 5.1, goes ahead.
            if (!isDiabloLOLGame(packageName) || !(DeviceUtils.getSystemVersion().contains("6"))) {
                Intent intent = new Intent();
                preparetLaunchIntentArgs(context, intent);
                // The target must declare an activity for the action <package>.game_provider, and
                // setPackage keeps the intent from resolving into another app. If nothing matches,
                // startActivity throws and false is returned.
                intent.setAction(packageName + ".game_provider");
                intent.setPackage(packageName);
                LOG.d("launchHiddenApp action=" + intent.getAction());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                isLaunch = true;
            } else {
                ToastUtils.showToast(context, context.getString(R.string.ko_game_not_support_system));
            }
        } catch (Exception e) {
            LOG.e(e);
        }

        return isLaunch;
    }

    public static boolean launchHiddenAppFromBaiduPlugin(Context context, String packageName) {
        boolean isLaunch = false;
        try {
            if (!isDiabloLOLGame(packageName) || !(DeviceUtils.getSystemVersion().contains("6"))) {
                Intent intent = new Intent();
                preparetLaunchIntentArgs(context, intent);
                intent.setAction(packageName + ".game_provider");
                LOG.d("BaiduPlugin launchHiddenApp action=" + intent.getAction());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The query is not limited to packageName, so the loop filters the results. The
                // first activity from that package is launched through HostUtil.launchTarget with
                // an explicit class name.
                List<ResolveInfo> lists = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo info : lists) {
                    if (!info.activityInfo.packageName.equals(packageName)) {
                        continue;
                    }
                    LOG.d("info.packageName:" + info.activityInfo.packageName);
                    LOG.d("lists info activity name :" + info.activityInfo.name);
                    Intent gameintent = new Intent();
                    gameintent.setPackage(packageName);
                    gameintent.setClassName(packageName, info.activityInfo.name);
                    preparetLaunchIntentArgs(context, gameintent);
                    gameintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HostUtil.launchTarget(context, gameintent);
                    break;
                }
                // Set once the version check passes, even if the loop found no matching activity
                // and launched nothing.
                isLaunch = true;
            } else {
                ToastUtils.showToast(context, context.getString(R.string.ko_game_not_support_system));
            }
        } catch (Exception e) {
            LOG.e(e);
        }

        return isLaunch;
    }


    public static void preparetLaunchIntentArgs(Context context, Intent intent) {
        // Fields are read from the account manager, the application instance and the channel at
        // call time, so the target sees those current values.
        KoCpContract koCpContract = new KoCpContract();
        koCpContract.accountType = UserAccountManager.getInstance().getAccountType();
        koCpContract.pid = KOApplicationImpl.getInstance().getPlatformId();
        koCpContract.koChannel = AppUtils.getKOChannel(context);
        koCpContract.userID = UserAccountManager.getInstance().getLoginUserId();
        koCpContract.userToken = UserAccountManager.getInstance().getLoginUserToken();
        // The host package is resolved with the raw channel, before a default channel is renamed
        // below.
        koCpContract.pluginHostPkgName = getHostPackageName(context, koCpContract.koChannel);
        koCpContract.pluginPkgName = context.getPackageName();

        boolean isDefaultChannel = AppUtils.isDefaultChannel(context, koCpContract.koChannel);
        if (isDefaultChannel) {
            // The renaming happens before Gson serialization, so both the encrypted JSON and the
            // KoChannel extra carry Default.
            koCpContract.koChannel = "Default";
        }
        Gson gson = new Gson();
        String koCpContractJson = gson.toJson(koCpContract);

        try {
            // If encryption throws, the exception is only printed and the contract extra is left
            // out. The plain extras below are still added.
            String encryptedJson = EncryptUtils.encrypt(koCpContractJson);
            intent.putExtra(CalviLioConfig.CONTRACT_JSON_FROM_KO, encryptedJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //需要特殊加入的
        final String channel = AppUtils.getKOChannel(context);
        intent.putExtra("KoProductId", koCpContract.pid);
        intent.putExtra("KoChannel", koCpContract.koChannel);
        intent.putExtra("KoLoginType", koCpContract.accountType);
        // hostPackageName is resolved again here rather than reusing pluginHostPkgName, so it
        // follows the same plugin rules as getHostPackageName.
        intent.putExtra("hostPackageName", getHostPackageName(context, channel));
        intent.putExtra("pluginPackageName", context.getPackageName());
    }

    /**
     * 卸载应用程序
     */
    public static void uninstallApk(Context context, String packageName) {
        try {

            // ACTION_DELETE with a package: URI opens the system uninstall prompt for the user to
            // confirm. This method neither waits for nor reports the outcome.
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(uninstallIntent);

        } catch (Exception e) {
            // Any failure to start the prompt is logged and reported with the app-not-exist toast.
            LOG.e(e);
            ToastUtils.showToast(context.getApplicationContext(), context.getString(R.string.ko_app_not_exist));
        }
    }


}
