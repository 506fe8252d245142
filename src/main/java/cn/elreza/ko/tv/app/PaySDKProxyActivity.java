/*
 * Ties a payment SDK to this activity's lifecycle. onCreate installs an init-finish listener,
 * initializes the SDK and forwards onCreate. Each later lifecycle callback first runs the
 * superclass method and then forwards the same event to PaySDKManager with this activity. When
 * initialization finishes, SdkInitListener calls onPaySdkInitFinished, which removes the listener
 * again. exitApp reports app exit to the SDK.
 */
package cn.elreza.ko.tv.app;

import android.content.Intent;
import android.os.Bundle;

import cn.elreza.ko.log.Logger;

import com.calvilio.pay.manager.IPaySDKProxy;
import com.calvilio.pay.manager.PaySDKManager;

import java.lang.ref.WeakReference;

/**
 * 用来初始化支付SDK的代理类
 */
public class PaySDKProxyActivity extends KoCoreBaseActivity {

    private static final Logger LOG = Logger.getLogger(PaySDKProxyActivity.class);

    /**
     * 通知支付SDK应用退出
     */
    protected void exitApp() {
        PaySDKManager.getInstance().onAppExit(PaySDKProxyActivity.this);
    }

    /**
     * 清除SDK初始化完成监听
     */
    protected void onPaySdkInitFinished() {
        PaySDKManager.getInstance().setOnInitSDKFinishListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is installed before initialization starts, so it is already in place when
        // the finish callback fires.
        PaySDKManager.getInstance().setOnInitSDKFinishListener(new SdkInitListener(this));
        PaySDKManager.getInstance().initSDKinActivity(this);
        PaySDKManager.getInstance().doSDKinActivityOnCreate(PaySDKProxyActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after the superclass destroy, in the same order as the other lifecycle events.
        PaySDKManager.getInstance().doSDKinActivityOnDestory(PaySDKProxyActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PaySDKManager.getInstance().doSDKinActivityOnNewIntent(PaySDKProxyActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PaySDKManager.getInstance().doSDKinActivityOnPause(PaySDKProxyActivity.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PaySDKManager.getInstance().doSDKinActivityOnRestart(PaySDKProxyActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PaySDKManager.getInstance().doSDKinActivityOnResume(PaySDKProxyActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PaySDKManager.getInstance().doSDKinActivityOnStart(PaySDKProxyActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PaySDKManager.getInstance().doSDKinActivityOnStop(PaySDKProxyActivity.this);
    }

    private static final class SdkInitListener implements IPaySDKProxy.OnSDKInitFinishListener {

        /**
         * Weak, so a pending init callback does not keep the activity reachable.
         */
        WeakReference<PaySDKProxyActivity> activityRef;

        public SdkInitListener(PaySDKProxyActivity activity) {
            activityRef = new WeakReference<PaySDKProxyActivity>(activity);
        }

        @Override
        public final void onSDKInitFinish() {
            PaySDKProxyActivity activity = activityRef.get();
            // A collected or finishing activity is skipped. Otherwise the callback clears the SDK
            // listener through onPaySdkInitFinished, so later completions reach no listener.
            if (activity != null && !activity.isFinishing()) {
                activity.onPaySdkInitFinished();
            }
        }
    }

}
