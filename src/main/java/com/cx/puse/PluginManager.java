/*
 * Wraps the plugin virtual environment for callers: the static methods query installed apps,
 * launch intents and process state, copying each AppSetting into an AppModel; the instance methods
 * install, kill and start plugins. Launching always follows the same path: findApp checks that the
 * package is installed, VirtualCore builds an intent, VActivityManager starts it under user 0, and
 * ReportUtils posts a report. checkUpgrade and initPreLoad keep the PluginInit instance for the
 * given context in mPluginInit. sDebugURL is a public static flag that is set only through
 * debugURL.
 */
package com.cx.puse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.cx.comm.PluginInit;
import com.cx.comm.utils.AppOrgUtils;
import com.cx.comm.utils.CXUtil;
import com.cx.comm.utils.ReportUtils;
import com.cx.pluginlib.client.core.VirtualCore;
import com.cx.pluginlib.client.ipc.VActivityManager;
import com.cx.pluginlib.client.stub.ShortCutUtil;
import com.cx.pluginlib.helper.proto.AppSetting;
import com.cx.pluginlib.helper.utils.VLog;
import com.cx.pluginlib.os.VUserHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 插件管理器类。PluginManager封装插件相关对外提供的方法，通过该类的方法实现插件相关操作。
 */
public class PluginManager {
	// 插件初始化单例
	private PluginInit mPluginInit;
	private static final String TAG = PluginManager.class.getSimpleName();
	/**
	 * 实时或是获取url的标识
	 */
	public static boolean sDebugURL = false;

	public PluginManager(Context context) {
		this.mContext = context;
	}

	private Context mContext;

	/**
	 * 创建游戏影音堂插件快捷方式
	 * 
	 * @param pkg
	 * @param context
	 *            上下文
	 * @return 1:pkg为空, 2:pkg没有安装, 4:pkg已经创建过了, 其他为ShortCutUtil的返回值
	 */
	public static int createShortcut(String pkg, Context context) {
		// The checks run in order and the first match wins, so an empty pkg returns 1 without
		// querying VirtualCore. An installed package whose boolean preference stored under its own
		// name is true returns 4. A package never recorded reads the default false and falls
		// through to ShortCutUtil.
		int code;
		if (CXUtil.isEmpty(pkg)) {
			code = 1;
		} else if (!isAppInstalled(pkg)) {
			code = 2;
		} else if (CXUtil.readBoolean(context, pkg, false)) {
			code = 4;
		} else {
			code = ShortCutUtil.createShortcut(pkg, context);
		}
		return code;
	}

	/**
	 * 设置是否需要实时地址。
	 * 
	 * @param open
	 */
	public static void debugURL(boolean open) {
		sDebugURL = open;
	}

	/**
	 * 获取所有已经安装的应用
	 * 
	 * @return
	 */
	public static List<AppModel> getAllApps() {
		// Each AppSetting is copied field by field into a new AppModel. The list is sized to the
		// source up front and keeps VirtualCore's order, so an empty environment gives an empty
		// list, not null.
		List<AppSetting> appSettings = VirtualCore.get().getAllApps();
		List<AppModel> appInfos = new ArrayList<>(appSettings.size());
		for (AppSetting appSetting : appSettings) {
			AppModel appInfo = new AppModel();
			appInfo.packageName = appSetting.packageName;
			appInfo.versionCode = appSetting.versionCode;
			appInfo.path = appSetting.apkPath;
			appInfo.versionName = appSetting.versionName;
			appInfos.add(appInfo);
		}
		return appInfos;
	}

	/**
	 * 获取应用信息
	 * 
	 * @param pkg
	 *            包名
	 * @return
	 */
	public static AppModel getAppByPkg(String pkg) {
		// Returns null when findApp finds nothing; otherwise it fills the same four fields as
		// getAllApps.
		AppSetting appSetting = VirtualCore.get().findApp(pkg);
		AppModel appInfo = null;
		if (appSetting != null) {
			appInfo = new AppModel();
			appInfo.packageName = appSetting.packageName;
			appInfo.versionCode = appSetting.versionCode;
			appInfo.path = appSetting.apkPath;
			appInfo.versionName = appSetting.versionName;
		}
		return appInfo;
	}

	public static Intent getLaunchIntent(String packageName) {
		// The 0 passed with the package name is the user id; the same 0 is used by the other
		// launch, start and kill calls here.
		return VirtualCore.get().getLaunchIntent(packageName, 0);
	}

	/**
	 * 获取启动主Activity的intent
	 * 
	 * @param pkg
	 * @param cls
	 * @return
	 */
	public static Intent getMainIntent(String pkg, String cls) {
		return VirtualCore.get().getMainIntent(pkg, cls, 0);
	}

	/**
	 * 判断应用是否安装
	 * 
	 * @param pkg
	 *            包名
	 * @return
	 */
	public static boolean isAppInstalled(String pkg) {
		return VirtualCore.get().isAppInstalled(pkg);
	}

	public static boolean isForeground(String pkg) {
		return CXUtil.isForegroundInPlugin(pkg);
	}

	public static boolean isMainProcess() {
		return VirtualCore.get().isMainProcess();
	}

	/**
	 * 启动一个Activity
	 * 
	 * @param intent
	 * @return
	 */
	public static int startActivity(Intent intent) {
		// Returns VActivityManager's result code unchanged.
		return VActivityManager.get().startActivity(intent, 0);
	}

	/**
	 * 卸载应用
	 * 
	 * @param pkg
	 *            包名
	 * @return
	 */
	public static boolean uninstallApp(String pkg) {
		return VirtualCore.get().uninstallApp(pkg);
	}

	/**
	 * 检测插件是否更新。如果需要更新则提示更新。如果不需要更新走预加载流程。
	 * 
	 * @param listener
	 *            插件状态监听。如果不需要更新可回调成功安装状态，引导启动插件。
	 */
	public void checkUpgrade(Context context, IPluginListener listener) {
		// Each call replaces mPluginInit with the instance for the context given, then hands the
		// listener to its update check.
		mPluginInit = PluginInit.getInstance(context);
		mPluginInit.checkUpdate(listener);
	}

	/**
	 * 检测插件是否更新。如果不需要更新直接走预加载流程。
	 * 
	 * @param listener
	 *            插件状态监听。如果不需要更新可回调成功安装状态，引导启动插件。
	 */
	public void initPreLoad(Context context, IPluginListener listener) {
		mPluginInit = PluginInit.getInstance(context);
		mPluginInit.initPreLoad(listener);
	}

	/**
	 * 安装插件apk包。
	 * 
	 * @param model
	 *            安装插件的model.
	 * @param listener
	 *            插件状态监听。
	 */
	public void installPluginApp(AppModel model, IPluginListener listener) {
		// The listener is told the install result. A null listener is allowed.
		VLog.d(TAG, "installPluginApp test-dev begin path=" + model.path);
		// 36: 安装策略标志位组合
		boolean success = VirtualCore.get().installApp(model.path, 36).isSuccess;
		if (listener != null) {
			listener.onInstallFinished(success);
		}
		VLog.d(TAG, "installPluginApp test-dev end.");
	}

	/**
	 * 安装插件apk包。
	 * 
	 * @param apkPath
	 *            插件包的绝对路径
	 * @param listener
	 *            插件状态监听。
	 */
	public void installPluginApp(String apkPath, IPluginListener listener) {
		VLog.d(TAG, "installPluginApp test-dev begin path=" + apkPath);
		// A missing file reports false to the listener and skips the install entirely.
		File pkgFile = new File(apkPath);
		// Unlike the AppModel overload, this one checks the path on disk before handing it to
		// VirtualCore.
		if (!pkgFile.exists()) {
			VLog.w(TAG, "installPluginApp apkPath no exist. apkPath=" + apkPath);
			if (listener != null) {
				listener.onInstallFinished(false);
			}
			return;
		}
		// Uses the same install flag value as the AppModel overload, so both install paths behave
		// alike once the file exists.
		boolean success = VirtualCore.get().installApp(apkPath, 36).isSuccess;
		if (listener != null) {
			listener.onInstallFinished(success);
		}
		VLog.d(TAG, "installPluginApp test-dev end.");
	}

	/**
	 * 杀掉所有插件apk包及对应的进程。
	 * 
	 */
	public void killAllApps() {
		VirtualCore.get().killAllApps();
	}

	/**
	 * 杀掉插件apk包及对应的进程。
	 * 
	 * @param pkg
	 *            插件packageName
	 */
	public void killPluginApp(String pkg) {
		VirtualCore.get().killApp(pkg, 0);
	}

	/**
	 * 启动插件apk包。
	 * 
	 * @param pkg
	 *            插件packageName
	 */
	public void startPluginApp(String pkg) {
		VLog.d(TAG, "startPluginApp test-dev begin packageName=" + pkg);
		// Looking the package up first means an uninstalled package is only logged, and no intent
		// is built.
		AppSetting appinfo = VirtualCore.get().findApp(pkg);
		if (appinfo != null) {
			Intent intent = VirtualCore.get().getLaunchIntent(
					appinfo.packageName, 0);
			if (intent == null) {
				VLog.e(TAG, "pkg has no intent. pkg=" + appinfo.packageName);
			} else {
				VActivityManager.get().startActivity(intent, 0);
				// The report goes out only after startActivity has been called, so a package with
				// no launch intent is never reported.
				ReportUtils.postReport(AppOrgUtils.getOrg(pkg),
						4);
			}
		} else {
			VLog.e(TAG, "pkg is no install. pkg=" + pkg);
		}
	}

	/**
	 * 启动插件apk包的特定页面。
	 * 
	 * @param pkg
	 *            插件packageName
	 * @param cls
	 *            插件activity类name全路径
	 * @param bundle
	 *            传递的参数
	 */
	public void startPluginAppByActivity(String pkg, String cls, Bundle bundle) {
		AppSetting appinfo = VirtualCore.get().findApp(pkg);
		if (appinfo != null) {
			// The requested class is tried first; when getMainIntent returns null, the package's
			// default launch intent is used instead.
			Intent intent = VirtualCore.get().getMainIntent(appinfo.packageName,
					cls, 0);
			if (intent == null)
				intent = VirtualCore.get().getLaunchIntent(appinfo.packageName,
						0);
			if (intent == null) {
				VLog.e(TAG, "pkg has no intent. pkg=" + appinfo.packageName);
			} else {
				// Extras are merged only when a bundle is supplied; launching without one is
				// allowed.
				if(bundle != null)
				intent.putExtras(bundle);
				VActivityManager.get().startActivity(intent, 0);
				ReportUtils.postReport(AppOrgUtils.getOrg(pkg),
						4);
			}
		} else {
			VLog.e(TAG, "pkg is no install. pkg=" + pkg);
		}
	}
	/**
	 * 启动插件apk包的service。
	 * 
	 * @param intent
	 */
	public void startPluginByService(Intent intent) {
		if (intent != null) {
			// The same user id is used both to resolve the service and to start it, so the check
			// and the start refer to one user. A null intent returns without logging.
			int userId = VUserHandle.myUserId();
			ServiceInfo serviceInfo = VirtualCore.get().resolveServiceInfo(
					intent,userId);
			if (serviceInfo == null) {
				VLog.e(TAG, "pkg has no Serviceintent.");

			} else {
				// The service is started only after resolveServiceInfo has found a match;
				// otherwise only an error is logged.
				VActivityManager.get().startService(null, intent, null, userId);
			}

		}
	}

}
