/*
 * Do-nothing IPaySDKProxy: each void method has an empty body, isSDKInitFinish returns true and
 * isNeedUseSDKUiExit returns false. PaySDKFactory uses an instance as the initial value before
 * choosing the real proxy. A subclass can override only the hooks it needs.
 */
package com.calvilio.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.elreza.ko.log.Logger;

/**
 * Summary：支付SDK代理适配器
 */

public class PaySDKProxyAdapter implements IPaySDKProxy {
    private static final Logger LOG = Logger.getLogger(PaySDKProxyAdapter.class);
    @Override
    public void onAppExit(Activity activity) {

    }

    @Override
    public boolean isSDKInitFinish() {
        // Reports init as already done, since there is no SDK here to start.
        return true;
    }


    @Override
    public void setOnSDKInitFinishListener(OnSDKInitFinishListener listener) {

    }

    @Override
    public boolean isNeedUseSDKUiExit() {
        // There is no SDK exit UI here to use.
        return false;
    }

    @Override
    public void initSDKinApplication(Application app) {

    }

    @Override
    public void initSDKinActivity(Activity activity) {

    }

    @Override
    public void doSDKinActivityOnCreate(Activity activity) {

    }

    @Override
    public void doSDKinActivityOnStart(Activity activity) {

    }

    @Override
    public void doSDKinActivityOnResume(Activity activity) {

    }

    @Override
    public void doSDKinActivityOnPause(Activity activity) {

    }

    @Override
    public void doSDKinActivityOnNewIntent(Activity activity) {

    }

    @Override
    public void doSDKinActivityOnRestart(Activity activity) {

    }

    @Override
    public void doSDKinActivityOnStop(Activity activity) {

    }

    @Override
    public void doSDKinActivityOnDestory(Activity activity) {

    }

    @Override
    public void doSDKOnPayActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void exitSDKWithUiInActivity(Activity activity) {

    }
}
