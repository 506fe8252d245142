/*
 * Holds host-side plugin state in a lazily created singleton and turns VirtualCore results into
 * broadcasts and Reporter events. startup stores the context in PluginApplication.mAppContext and
 * starts VirtualCore before the other calls can reach the environment. install and uninstall call
 * VirtualCore, then send an ACTION_* broadcast with a "package" extra through the application
 * context; install and startPlugin also report to Reporter using the host PackageManager's info
 * for the package. enablePluginWeiXinShare opens the "kopluginsdk" preferences once and writes the
 * host package and WeChat key. The proxy activity class name is a plain field set and read through
 * its setter and getter.
 */
package com.cx.puse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cx.pluginlib.client.core.VirtualCore;
import com.cx.pluginlib.client.ipc.VActivityManager;
import com.cx.pluginlib.helper.proto.InstallResult;
import com.cx.pluginlib.helper.utils.ComponentUtils;
import com.cx.report.Reporter;

import java.util.HashMap;

/**
 * 描述: 插件相关的操作Manager，目前包括信息获取，Activity跳转，安装等功能
 */
public class PluginsManager {

	public Context hostContext;
	public String pluginPackageName;
	private static final String TAG = PluginsManager.class.getSimpleName();
	private String mProxyActivityClassName;
	/**
	 * In the shown code, only RESULT_FILE_INVALID_PACKAGE is put into a broadcast; install uses it
	 * for every failure.
	 */
	public static final int RESULT_FILE_NOT_EXIST = 101;
	public static final int RESULT_FILE_INVALID_PACKAGE = 102;
	public static final int RESULT_FILE_MD5_EXCEPTION = 103;
	public static final int RESULT_FILE_IO_EXCEPTION = 104;
	public static final int RESULT_UNKNOWN_EXCEPTION = 105;

	/**
	 * Success broadcasts carry only the "package" extra; the install failure broadcast also
	 * carries KEY_ERROR_CODE and KEY_ERROR_MSG.
	 */
	public static final String ACTION_PLUGIN_ADDED = "cn.elreza.ko.plugin.PLUGIN_ADDED";
	public static final String ACTION_PLUGIN_ADDED_FAILED = "cn.elreza.ko.plugin.PLUGIN_ADDED_FAILED";
	public static final String ACTION_PLUGIN_REMOVED = "cn.elreza.ko.plugin.PLUGIN_REMOVED";
	public static final String ACTION_PLUGIN_REMOVED_FAILED = "cn.elreza.ko.plugin.PLUGIN_REMOVED_FAILED";
	public static final String KEY_ERROR_CODE = "error_code";
	public static final String KEY_ERROR_MSG = "error_msg";

	public static final String PROXY_ACTIVITY_KEY = "ProxyActivityClassName";

	/**
	 * 存放一些插件相关的sharedPreferences，目前包含有两个KEY{@link #KEYWECHAT_KEY},{@link #HOST_PACKAGE_KEY}
	 */
	public SharedPreferences mSharedPreferences;

	/**
	 * 存放有微信api的appid，用于支持微信的分享
	 */
	private static final String KEYWECHAT_KEY = "key_wx_key";
	/**
	 * 存放宿主包名信息
	 */
	private static final String HOST_PACKAGE_KEY = "key_host_package";
	public static PluginsManager sInstance;

	private PluginsManager() {
	}

	public static PluginsManager getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (sInstance == null) {
			sInstance = new PluginsManager();
		}

		return sInstance;
	}
	

	/**
	 * Asks the given context's PackageManager with flags 0. It returns null either when context is
	 * null or when the package is not found; the Reporter calls receive that null as it is.
	 */
	private PackageInfo getPackageInfo(Context context, String pluginPackageName) {
		PackageInfo packageInfo = null;
		try {
			if (context != null) {
				packageInfo = context.getPackageManager().getPackageInfo(pluginPackageName, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装时返回null
		}
		return packageInfo;
	}

	public static boolean isMainProcess() {
		return VirtualCore.get().isMainProcess();
	}

	/**
	 * 描述: 已废弃，改为enablePluginWeiXinShare.
	 * 
	 * @param context
	 *            the context
	 *            @deprecated
	 */
	@Deprecated
	public void applicationOnCreate(Context context) {
		// Delegates with an empty string, so an empty key is stored under KEYWECHAT_KEY.
		applicationOnCreate(context, "");
	}

	/**
	 * 已废弃，改为enablePluginWeiXinShare.
	 * 
	 * @param context
	 *            the context
	 * @param weChatAppKey
	 *            引用插件程序到宿主中的插件的微信appkey
	 *            @deprecated
	 */
	@Deprecated
	public void applicationOnCreate(Context context, String weChatAppKey) {
		enablePluginWeiXinShare(context, weChatAppKey);
	}

	/**
	 * 
	 * 描述: 保存宿主包名和微信appkey，微信分享要用.
	 * 
	 * @param context
	 *            the context
	 * @param weChatAppKey
	 *            引用插件程序到宿主中的插件的微信appkey
	 */
	public void enablePluginWeiXinShare(Context context, String weChatAppKey) {
		// The preferences are opened only once, from the first context passed in; later calls
		// reuse them even when given another context.
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences("kopluginsdk", Context.MODE_MULTI_PROCESS);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Both keys are overwritten on every call. apply() writes in the background, so the call
		// returns before the write is on disk.
		editor.putString(HOST_PACKAGE_KEY, context.getPackageName());
		editor.putString(KEYWECHAT_KEY, weChatAppKey);
		editor.apply();
	}

	/**
	 * 描述: 提供宿主中传入的proxyActivity的ClassName.
	 * 
	 * @return the proxy activity class name
	 */
	public String getProxyActivityClassName() {
		return mProxyActivityClassName;
	}

	/**
	 * 
	 * 安装插件
	 * 
	 * @param context
	 *            the context
	 * @param pluginApkPath
	 *            插件apk的路径
	 *            @deprecated
	 */
	@Deprecated
	public void install(Context context, final String pluginApkPath) {
		// The package name is empty, so the broadcast's "package" extra and the reported
		// pluginPackageName are both "".
		install(context, pluginApkPath, "");
	}

	/**
	 * 安装插件，并广播安装结果
	 * 
	 * @param context
	 *            the context
	 * @param pluginApkPath
	 *            the plugin apk path
	 * @param packageName
	 *            插件的包名
	 */
	public void install(Context context, final String pluginApkPath, final String packageName) {
					// The install runs on the caller's thread with flag 4. Both branches send a
					// broadcast and then a Reporter event, so a receiver always hears one outcome.
					InstallResult installResult = VirtualCore.get().installApp(pluginApkPath,
							4);
					if (installResult.isSuccess) {
						Log.e(TAG, "install sucess");
						Intent redirectBCIntent = new Intent(ACTION_PLUGIN_ADDED);
						redirectBCIntent.putExtra("package", packageName);
						Intent newInt = ComponentUtils.redirectBroadcastIntentForHost2Plugin(redirectBCIntent);
						context.getApplicationContext().sendBroadcast(redirectBCIntent);
						Log.e(TAG, "BC installResult success in progress " + android.os.Process.myPid()
								+ " newIntent:" + newInt.toString());
						// The params carry the plugin package name; the failure branch adds the
						// installer's error text as "reason".
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("pluginPackageName", packageName);
						Reporter.reportPluginOperation(context, "plugin_install_succeed",
								getPackageInfo(context, packageName), params);
					} else {
						Log.e(TAG, "install faild");
						Intent redirectBCIntent = new Intent(ACTION_PLUGIN_ADDED_FAILED);
						redirectBCIntent.putExtra("package", packageName);
						// The error code is fixed at RESULT_FILE_INVALID_PACKAGE whatever failed;
						// only KEY_ERROR_MSG tells the failures apart.
						redirectBCIntent.putExtra(KEY_ERROR_CODE, RESULT_FILE_INVALID_PACKAGE);
						redirectBCIntent.putExtra(KEY_ERROR_MSG, installResult.error);
						Intent newInt = ComponentUtils.redirectBroadcastIntentForHost2Plugin(redirectBCIntent);
						context.getApplicationContext().sendBroadcast(redirectBCIntent);
						Log.e(TAG, "BC installResult fail in progress " + android.os.Process.myPid() + " newIntent:"
								+ newInt.toString());
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("pluginPackageName", packageName);
						params.put("reason", installResult.error);
						Reporter.reportPluginOperation(context, "plugin_install_failed",
								getPackageInfo(context, packageName), params);
					}
	}

	/**
	 * 描述: 插件是否已经安装完成
	 * 
	 * @param context
	 *            the context
	 * @param pkg
	 *            the pkg
	 * @return true, if is plugin installed
	 */
	public boolean isPluginInstalled(Context context, String pkg) {
		return VirtualCore.get().isAppInstalled(pkg);
	}

	
	/**
	 * 上报宿主启动
	 */
	public void reportHostLaunch(final Context pContext) {
		// Each call starts a new thread, so the caller returns before Reporter.reportHostLaunch
		// runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Reporter.reportHostLaunch(pContext);
			}
		}).start();
	}

	/**
	 * 描述: 提供在宿主中传入的proxyActivity的ClassName.
	 * 
	 * @param className
	 *            the new proxy activity class name
	 */
	public void setProxyActivityClassName(String className) {
		mProxyActivityClassName = className;
	}

	/**
	 * 描述: 给定一个插件的包名, 启动插件.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            包名
	 */
	public void startPlugin(final Context context, String packageName, Bundle bundle) {
		// Passes "" for preferMainActivity; the four-argument overload never reads that argument.
		startPlugin(context, packageName, "", bundle);
	}

	
	/**
	 * 描述: 给定一个插件的包名, 启动插件的启动Activity.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the plugin package name
	 * @param preferMainActivity
	 *            未使用
	 */
	public void startPlugin(final Context context, String packageName, String preferMainActivity, Bundle bundle) {
		Log.e("PLUGIN_DEBUG", "startPlugin packageName = " + packageName);
		// The intent comes from VirtualCore under user 0. The bundle's extras are merged only when
		// a bundle is supplied, and a missing launch intent is only logged.
		Intent intent = VirtualCore.get().getLaunchIntent(packageName, 0);
		if (intent != null) {
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			VActivityManager.get().startActivity(intent, 0);
		} else {
			Log.e(TAG, "插件没有主Activity" + packageName);
		}
		// The launch report is sent whenever the host PackageManager knows the package, even when
		// no launch intent was found above.
		PackageInfo pkgInfo = getPackageInfo(context, packageName);
		if (pkgInfo != null) {
			Reporter.reportPluginOperation(context.getApplicationContext(), "plugin_launch", pkgInfo);
		}
	}

	/**
	 * 
	 * 描述: 启动插件框架.
	 * 
	 * @param context
	 *            the context
	 */
	public void startup(Context context) {
		// The context is stored before VirtualCore starts, so it is set even if startup throws.
		// Any Throwable is printed and swallowed, so the caller cannot tell that startup failed.
		PluginApplication.mAppContext = context;
		try {
			VirtualCore.get().startup(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 卸载插件
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            插件的包名
	 */
	public void uninstall(Context context, final String packageName) {
		Intent redirectBCIntent;
		// A broadcast is sent for either outcome; the failure broadcast carries the package name
		// but no error code or message.
		if (VirtualCore.get().uninstallApp(packageName)) {
			redirectBCIntent = new Intent(ACTION_PLUGIN_REMOVED);
			redirectBCIntent.putExtra("package", packageName);
		} else {
			redirectBCIntent = new Intent(ACTION_PLUGIN_REMOVED_FAILED);
			redirectBCIntent.putExtra("package", packageName);
		}
		context.getApplicationContext().sendBroadcast(redirectBCIntent);
	}
}
