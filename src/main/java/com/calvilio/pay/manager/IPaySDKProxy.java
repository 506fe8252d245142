/*
 * Contract for a channel payment SDK wrapper: initialization in the Application and in an
 * Activity, a way to ask and be told when init is done, exit handling, and forwarding of Activity
 * lifecycle callbacks and activity results. PaySDKFactory picks an implementation, PaySDKManager
 * calls it, and PaySDKProxyAdapter supplies no-op defaults.
 */
package com.calvilio.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Summary: 支付sdk代理
 *          SDK的初始化和环境管理.
 */
public interface IPaySDKProxy {


    /**
     * Callback an implementation may fire once its SDK init completes; it is registered through
     * setOnSDKInitFinishListener.
     */
    interface OnSDKInitFinishListener {
        void onSDKInitFinish();
    }

    /**
     * 判断SDK是否初始化完成
     */
    boolean isSDKInitFinish();

    /**
     * 设置SDK初始化完成的监听
     */
    void setOnSDKInitFinishListener(OnSDKInitFinishListener listener);

    void onAppExit(Activity activity);

    /**
     * 使用SDK的UI退出
     */
    void exitSDKWithUiInActivity(Activity activity);

    /**
     * 是否需要使用SDK的退出UI
     */
    boolean isNeedUseSDKUiExit();

    /**
     * 处理SDK在Application中的初始化
     */
    void initSDKinApplication(Application app);

    /**
     * 在Activity中初始化SDK
     */
    void initSDKinActivity(Activity activity);

    void doSDKinActivityOnCreate(Activity activity);

    void doSDKinActivityOnStart(Activity activity);

    void doSDKinActivityOnResume(Activity activity);

    void doSDKinActivityOnPause(Activity activity);

    void doSDKinActivityOnNewIntent(Activity activity);

    void doSDKinActivityOnRestart(Activity activity);

    void doSDKinActivityOnStop(Activity activity);

    void doSDKinActivityOnDestory(Activity activity);

    void doSDKOnPayActivityResult(int requestCode, int resultCode, Intent data);
}
