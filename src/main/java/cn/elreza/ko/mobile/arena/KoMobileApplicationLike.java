/*
 * Runs app startup inside Tinker's application delegation. onBaseContextAttached sets the plugin
 * authorities and starts PluginsManager before the base attach, and installs MultiDex in the main
 * process only. In the main process, onCreate records the start time, hands an encrypted
 * KoCpContract to CalviLioConfig and sets PayConfig fields before super.onCreate. After Tinker is
 * installed, it resets the Flags state and creates and attaches a MobileArena. Tinker installation
 * and crash handling run in every process.
 */
package cn.elreza.ko.mobile.arena;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.crash.CrashManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.MobileArena;
import cn.elreza.ko.mobile.patch.TinkerLoadReporter;
import cn.elreza.ko.mobile.patch.TinkerPatchReporter;
import cn.elreza.ko.mobile.service.KoTinkerResultService;
import cn.elreza.ko.util.ApkUtils;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.cx.pluginlib.client.ipc.ServiceManagerNative;
import com.cx.pluginlib.client.stub.StubManifest;
import com.cx.puse.PluginsManager;
import com.google.gson.Gson;
import com.calvilio.pay.PayConfig;
import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.bean.KoCpContract;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.util.ArrayList;

public class KoMobileApplicationLike extends DefaultApplicationLike {

    private static final Logger LOG = Logger.getLogger(KoMobileApplicationLike.class);

    /**
     * Set only in the main process during onCreate; it stays null elsewhere, which onLowMemory
     * checks.
     */
    protected KOApplicationImpl mApplicationImpl;

    private String productID = "13";

    public KoMobileApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * Called from onCreate in the main process only, and the returned impl is attached there.
     */
    public KOApplicationImpl createKOApplicationImpl() {
        MobileArena applicationImpl = new MobileArena();
        applicationImpl.reportEnabled = false;
        return applicationImpl;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        boolean mainProcess = AppUtils.isMainProcess(getApplication());
        // Both static authority names are assigned before PluginsManager's startup and
        // applicationOnCreate are called below.
        StubManifest.STUB_CP_AUTHORITY = "cn.elreza.ko.mobile.arena.plugin_stub_";
        ServiceManagerNative.SERVICE_CP_AUTH = "cn.elreza.ko.mobile.arena.virtual.service.BinderProvider";
        PluginsManager.getInstance().startup(getApplication());
        PluginsManager.getInstance().applicationOnCreate(getApplication(), "WEIXIN_APP_ID_PLACEHOLDER");
        // The base attach runs after the plugin manager has started, and MultiDex is installed
        // after it.
        super.onBaseContextAttached(base);
        if (mainProcess) {
            MultiDex.install(getApplication());
        }
    }

    @Override
    public void onCreate() {
        Flags.countHolder.setCountOne();
        AppUtils.setIsAsPlugin(false);
        boolean mainProcess = AppUtils.isMainProcess(getApplication());
        // Start-time recording, the contract handoff and the PayConfig settings happen before
        // super.onCreate, and only in the main process.
        if (mainProcess) {
            SharedPreferenceUtils.setLong(getApplication(), "start_time", System.currentTimeMillis());
            Intent intent = new Intent();
            KoCpContract contract = new KoCpContract();
            contract.koChannel = AppUtils.getKOChannel(getApplication());
            // The host package name is looked up from the channel read on the line above, so these
            // two steps must stay in this order.
            contract.pluginHostPkgName = ApkUtils.getHostPackageName(getApplication(), contract.koChannel);
            contract.pluginPkgName = getApplication().getPackageName();
            String json = new Gson().toJson(contract);
            // If encryption throws, the stack trace is printed and the intent is handed to
            // CalviLioConfig without the contract extra.
            try {
                String contractJson = EncryptUtils.encrypt(json);
                intent.putExtra(CalviLioConfig.CONTRACT_JSON_FROM_KO, contractJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CalviLioConfig.handleIntent(getApplication(), intent);
            PayConfig.specifiedPayType = 8;
            PayConfig.excludePayTypes = "4,7,12,5,14,28";
            PayConfig.specifiedPayType = 1;
        }
        // Tinker is installed after super.onCreate, and the main-process flag reset and impl
        // creation follow it.
        super.onCreate();
        initTinker();
        if (mainProcess) {
            Flags.FlagHolder.resetFlagB();
            Flags.FlagHolder.resetFlagA();
            Flags.FlagHolder.setFlagC();
            Flags.FlagHolder.resetCounter();
            Flags.State.setState(Flags.State.StateValues.stateOne);
            mApplicationImpl = createKOApplicationImpl();
            mApplicationImpl.attach(getApplication());
        }
        // Crash handling is set up last and in every process.
        initCrashManager();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mApplicationImpl != null) {
            mApplicationImpl.onLowMemory();
        }
    }

    /**
     * The load reporter, patch reporter, patch listener, upgrade processor and
     * KoTinkerResultService class are all passed, with this ApplicationLike, to
     * TinkerInstaller.install.
     */
    private void initTinker() {
        // 我们可以从这里获得Tinker加载过程的信息
        TinkerLoadReporter loadReporter = new TinkerLoadReporter(getApplication());

        // 我们可以从这里获得补丁合成过程的信息
        TinkerPatchReporter patchReporter = new TinkerPatchReporter(getApplication());

        // 设置补丁监听器
        DefaultPatchListener listener = new DefaultPatchListener(getApplication());

        // 补丁合成处理器
        UpgradePatch upgradePatchProcessor = new UpgradePatch();
        TinkerInstaller.install(this, loadReporter, patchReporter, listener,
                KoTinkerResultService.class, upgradePatchProcessor);
    }

    private void initCrashManager() {
        CrashManager crashManager = CrashManager.getInstance();
        Application application = getApplication();
        // 只安装一次全局异常处理器
        if (!crashManager.isInit) {
            crashManager.mContext = application;
            crashManager.ignoredMessages = new ArrayList<>();
            crashManager.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // new Handler() binds to the calling thread's looper, which is the main thread when
            // called from onCreate.
            Thread.setDefaultUncaughtExceptionHandler(new CrashManager.BackgroundExceptionForwarder(new Handler()));
            crashManager.isInit = true;
        }
        //用于过滤一些小的bug
        CrashManager.getInstance().addIgnoredMessage("com.duoku.platform.view.g$3.a");
        CrashManager.getInstance().addIgnoredMessage("com.duoku.platform.util.q.a");
        CrashManager.getInstance().addIgnoredMessage("com.duoku.platform.download.work.FutureTaskManager.filterInstalledIfNecessary");
        // loopSafely is called only after the handler and the ignored messages are in place.
        CrashManager.getInstance().loopSafely();
    }
}
