/*
 * Shared application logic that the Application subclass attaches in the main process. attach()
 * stores the application and the static instance, then runs initServices(): network manager,
 * storage roots, a one-time directory migration, the signature check, the log thread, request
 * defaults and the request cache directory. It then calls onPostInit(), and only afterwards sets
 * the static app context. Subclasses supply the platform id, the restart flag and the event
 * callbacks. When isRestartRequired() is false and the package signature does not match, reporting
 * and the first matching running service are stopped, and the process kills itself after two
 * seconds.
 */
package cn.elreza.ko;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.common.EncryptedKeys;
import cn.elreza.ko.common.SignatureVerifier;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetRequestCacheManager;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.support.update.UpdateInfo;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.DeviceUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class KOApplicationImpl {

    public Application application;

    private static Context appContext;
    public static KOApplicationImpl instance;
    private static final Logger logger = Logger.getLogger(KOApplicationImpl.class);
	/**
	 * setHasPermissions updates this field in memory and also stores it under the key
	 * hasPermissions.
	 */
	public boolean hasPermissions = false;

    protected String versionTag;

    public static KOApplicationImpl getInstance() { return instance; }

    public static Context getAppContext() {
        return appContext;
    }

    public static void initSupport(){
        StatsReporter.getInstance().start();
    }

    /**
     * 初始化业务组件.
     *
     * @param application Context.
     */
    public final void attach(Application application) {
        BuildInfo.init();
        this.application = application;
        // Set before initServices(), so getInstance() already returns this object during service
        // setup and onPostInit().
        instance = this;
        // 初始化服务
        initServices();
        // 增加后续逻辑处理，用于子类重载
        onPostInit();
        // Set last, so getAppContext() still returns null inside initServices() and onPostInit().
        // Code there must use application instead.
        appContext = application.getApplicationContext();
    }
    /** 在attach()后执行，可用于子类扩展 */
    public void onPostInit() {}

    public final void setHasPermissions(boolean hasPermissions) {
        SharedPreferenceUtils.setBoolean(application, "hasPermissions", hasPermissions);
        this.hasPermissions = hasPermissions;
    }

    public String getVersionTag() {
        if (TextUtils.isEmpty(versionTag)) {
            // Built lazily and then reused. For example, version code 42 gives "13/42". A null or
            // empty cached value is rebuilt on the next call.
            versionTag = "13/" + AppUtils.getVersionCode(application);
        }
        return versionTag;
    }


    public final class DirMigrationCallback implements FileSystemBasicUtils.OnMigrationCompleted {

        @Override
        public void onSuccess() {
            // Marks the migration done, so initServices skips it on later launches. On failure the
            // flag stays false and the migration runs again at the next start.
            SharedPreferenceUtils.setBoolean(application, "kobox_dir_migrated", true);
        }


        @Override
        public void onFail(int errorCode, String errorMessage) {
            logger.ee("Migrate data failed: %s", errorMessage);
        }
    }

    public void initServices() {
        // 初始化NetWorkManager
        NetWorkManager.getInstance().init(application);
        // 初始化位置的信息
        String ch = AppUtils.getKOChannel(application);
        boolean isDefaultChannel = AppUtils.isDefaultChannel(application, ch);
        // The default channel configures the name Default. Any other channel passes its own name,
        // so channel xyz configures xyz.
        FileSystemUtils.config(13, isDefaultChannel ? "Default" : ch);

        if (!SharedPreferenceUtils.getBoolean(application, "kobox_dir_migrated", false)) {
            FileSystemBasicUtils.migrateOldRootDirs(application, new DirMigrationCallback());
        }

        // Setup below continues either way. A failed check only schedules the kill, it does not
        // stop initServices.
        restartIfNeeded();

        Logger.startLogThread();

        KORequest.config(13, AppUtils.getVersionCode(application), AppUtils.getVersionName(application), AppUtils.getKOChannel(application), getVersionTag(), DeviceUtils.getDeviceName(), DeviceUtils.getSystemVersion());
        KORequestWorker.appVersionCode = AppUtils.getVersionCode(application);
        String cachePath = getCachePath();
        // getCachePath returns an empty string when the application or its cache dir is missing.
        // That selects the overload without an explicit path.
        if (TextUtils.isEmpty(cachePath)) {
        	NetRequestCacheManager.configSaveDirPath(application);
        } else {
        	NetRequestCacheManager.configSaveDirPath(application, cachePath);
        }
    }

    public String getCachePath() {
        String path = "";
        if (application != null && application.getCacheDir() != null) {
            path = application.getCacheDir().getAbsolutePath();
        }
        return path;
    }

    public void restartIfNeeded() {
    	// 签名校验失败时停止服务并结束进程
        if (!isRestartRequired() && !SignatureVerifier.verifyMd5(SignatureVerifier.getPackageSignature(application), EncryptedKeys.APP_SIGNATURE_MD5)) {
        	StatsReporter.getInstance().stop();

        	StatsReporter reporter = StatsReporter.getInstance();
            KoReporter.getInstance();
            if (reporter.handler != null) {
                reporter.handler.removeCallbacks(null);
            }
            reporter.handler = null;
            reporter.listener = null;

            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(Integer.MAX_VALUE);
            // Stops only the first running service whose package matches this app, then leaves the
            // loop.
            for (ActivityManager.RunningServiceInfo info : infos) {
                if (application.getPackageName().equals(info.service.getPackageName())) {
                    Intent intent = new Intent();
                    intent.setComponent(info.service);
                    application.stopService(intent);
                    break;
                }
            }

            Logger.postDestoryLogThread();
            // The kill runs 2000 ms later, after the log-thread shutdown has been posted, so work
            // already queued on this looper can run first.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    getPlatformId();
                    // Lets the Umeng analytics SDK save its session before SIGKILL ends the
                    // process.
                    MobclickAgent.onKillProcess(application);// 友盟sdk
                    Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL/* SIGKILL */);// 自杀
                }
            }, 2000);
        }
    }

    public abstract int getPlatformId();
    /**
     * Returning true skips the signature check in restartIfNeeded().
     */
    public abstract boolean isRestartRequired();
    public abstract void onSupportCallback(UpdateInfo updateInfo);
    public abstract void onModeChanged(int modeId);
    // 回调外部进行初始化
    public abstract void onInitialized();
    public abstract void onPrepare();
    /** 启动回调 */
    public abstract void onStartup();
    public abstract void onGameUpdated(Game game);
	public abstract void onGameSelected(Game game);

	/** 低内存回调 */
	public void onLowMemory() {};
	public interface Listener {
	}

}
