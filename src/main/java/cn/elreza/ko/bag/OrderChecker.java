/*
 * Lazily created singleton that polls an order's status after a charge, as a Runnable posted to
 * its own Handler. Each run() issues one checkOrder call while retryCount is below 3 and the
 * checker is not stopped. Status 2 reports onPaid and ends polling; any other status schedules
 * another run after 4000 ms unless finished is set. Other exits report through callback.onResult
 * with states 2, 3 or 4. contextRef, chargeId and callback must be set before the first run.
 */
package cn.elreza.ko.bag;

import android.content.Context;
import android.os.Handler;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;

import com.calvilio.currency.sdk.CalviLioCurrency;
import com.calvilio.currency.sdk.bean.OrderResult;

import java.lang.ref.WeakReference;

public class OrderChecker implements Runnable {

    public static final Logger logger = Logger.getLogger(OrderChecker.class);

    private static OrderChecker instance = null;

    /** 商品id */
    public int chargeId;

    /** 订单id */
    public String orderId;

    /** 上下文*/
    public WeakReference<Context> contextRef = null;

    /** 查询状态*/
    public int checkState;

    int retryCount = 0;

    private final int maxRetries = 3;

    private final int retryInterval = 4000;

    boolean stopped = false;

    public boolean finished = false;

    /**
     * Created together with the object, so it is bound to the looper of the thread that first
     * calls getInstance().
     */
    Handler handler = new Handler();

    public OrderCallback callback = null;

    private OrderChecker() {
        checkState = 7;
    }

    public interface OrderCallback {
        /**
         * 订单创建成功
         */
        public void onOrderCreated();

        /**
         * 支付成功
         */
        public void onPaid();

        /**
         * 订单状态
         */
        public void onResult(int orderState, String resultOrderId, String resultInfo);
    }

    public static OrderChecker getInstance() {
        if (instance == null) {
            instance = new OrderChecker();
        }
        return instance;
    }

    public static void reset() {
    }

    public final void checkOrder2() {
        // contextRef is a weak reference. If the context has been collected, polling ends with
        // state 2.
        Context context = contextRef.get();
        if (context == null) {
            logger.e("requestTradeState() -> context = null");
            callback.onResult(2, orderId, "context is null");
            return;
        }
        int loginUserId = UserAccountManager.getAccountDirectory().getLoginUserId();
        String userToken = UserAccountManager.getAccountDirectory().getLoginUserToken();
        final com.calvilio.callback.ApiResponseFormatter rp = new com.calvilio.callback.ApiResponseFormatter() {

            @Override
            public void onFail(int pErrorCode, String pErrorMessage) {
                callback.onResult(2, orderId, pErrorMessage);
            }

            @Override
            public void onSuccess(String requestID, Object retData) {
                OrderResult pOrderResult = (OrderResult) retData;
                if (pOrderResult == null) {
                    logger.e("checkOrder() -> pOrderResult = null");
                    // A null result is reported as state 2, and any pending run is dropped.
                    handler.removeCallbacks(OrderChecker.this); // 停止延时运行
                    callback.onResult(2, orderId, "success");
                    return;
                }
                //支付成功
                if (pOrderResult.status == 2) {
                    retryCount = 0;
                    finished = false;
                    stopped = true;
                    handler.removeCallbacks(OrderChecker.this);
                    callback.onPaid();
                } else {
                    // finished, when set from outside, ends polling with state 3 instead of
                    // scheduling another run.
                    if (finished) {
                        handler.removeCallbacks(OrderChecker.this); // 停止延时运行
                        callback.onResult(3, orderId, "success");
                        return;
                    }
                    // Schedules the next run(), which counts the retry. The paid branch posts
                    // nothing, so polling stops there.
                    handler.postDelayed(OrderChecker.this, retryInterval);
                }
            }

        };
        CalviLioCurrency.getInstance().checkOrder(context, loginUserId, userToken, chargeId, orderId, rp);

    }

    @Override
    public void run() {
        // retryCount rises after each check is issued. With maxRetries 3 the counts go 0, 1, 2, so
        // three checks run. The fourth run sees 3 and reports state 4.
        if (retryCount < maxRetries && !stopped) {
            checkOrder2();
            retryCount++;
        } else {
            callback.onResult(4, orderId, "check order fail");
            handler.removeCallbacks(this);
        }


    }

}
