/*
 * Process-wide singleton that owns one IPaySDKProxy and forwards app and Activity calls to it. The
 * proxy is made by init(Context) through PaySDKFactory. Until then every forwarding method does
 * nothing, isSDKInitFinish returns true and isNeedUseSDKUiExit returns false. init must therefore
 * run before a listener is set or a lifecycle hook is forwarded, or the call has no effect.
 */
package com.calvilio.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.elreza.ko.log.Logger;

/**
 * Summary： 直接使用初始化的代理类
 */

public class PaySDKManager {

    private static final Logger LOG = Logger.getLogger(PaySDKManager.class);

    private static PaySDKManager instance = null;

    private PaySDKManager() {
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls still yield one instance.
     */
    public static PaySDKManager getInstance() {
        synchronized (PaySDKManager.class) {
            if (instance == null) {
                instance = new PaySDKManager();
            }
        }

        return instance;
    }

    /**
     * Without a proxy this reports init as finished, the same answer PaySDKProxyAdapter gives.
     */
    public boolean isSDKInitFinish() {
        if (null != mPaySDKProxy) {
            return mPaySDKProxy.isSDKInitFinish();
        }
        return true;
    }

    /**
     * 初始化SDK
     */
    public void init(Context context) {
        // Only the first successful call builds a proxy, and later Contexts are ignored. If the
        // factory throws, the field stays null and a later call tries again.
        if (null == mPaySDKProxy) {
            mPaySDKProxy = PaySDKFactory.create(context);
        }
    }

    /**
     * A listener passed before init is dropped, not kept for later.
     */
    public void setOnInitSDKFinishListener(IPaySDKProxy.OnSDKInitFinishListener listener) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.setOnSDKInitFinishListener(listener);
        }
    }

    /**
     * Every void forwarder below follows this pattern: call the proxy if present, otherwise return
     * silently.
     */
    public void onAppExit(Activity mainActivity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.onAppExit(mainActivity);
        }
    }

    public void exitSDKWithUiInActivity(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.exitSDKWithUiInActivity(activity);
        }
    }

    public boolean isNeedUseSDKUiExit() {
        if (null != mPaySDKProxy) {
            return mPaySDKProxy.isNeedUseSDKUiExit();
        }
        return false;
    }

    public void initSDKinApplication(Application app) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.initSDKinApplication(app);
        }
    }

    public void initSDKinActivity(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.initSDKinActivity(activity);
        }
    }

    /**
     * Null until init has succeeded.
     */
    public IPaySDKProxy getPaySDKProxy() {
        return mPaySDKProxy;
    }

    public void doSDKinActivityOnCreate(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKinActivityOnCreate(activity);
        }
    }

    public void doSDKinActivityOnDestory(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKinActivityOnDestory(activity);
        }
    }

    public void doSDKinActivityOnNewIntent(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKinActivityOnNewIntent(activity);
        }
    }

    public void doSDKinActivityOnPause(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKinActivityOnPause(activity);
        }
    }

    public void doSDKinActivityOnRestart(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKinActivityOnRestart(activity);
        }
    }

    public void doSDKinActivityOnResume(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKinActivityOnResume(activity);
        }
    }

    public void doSDKinActivityOnStart(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKinActivityOnStart(activity);
        }
    }

    public void doSDKinActivityOnStop(Activity activity) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKinActivityOnStop(activity);
        }
    }

    public void doSDkOnPayActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mPaySDKProxy) {
            mPaySDKProxy.doSDKOnPayActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Assigned only in init and never reset here; every other method reads it without the class
     * lock.
     */
    private IPaySDKProxy mPaySDKProxy;

}
