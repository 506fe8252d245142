/*
 * Pays through the Alipay app SDK by wrapping AliPayUtil: processOrder builds a util holding the
 * order's pay info, starts payment, and maps the outcome to the callback. On success it builds a
 * ChargeResult from the order's user, game, order id, pay type and amount. Either outcome destroys
 * that util.
 */
package com.calvilio.pay.ali;

import android.app.Activity;

import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.Order;
import com.calvilio.pay.IPay;

/**
 * 支付宝APP SDK支付：启动支付SDK的界面进行支付
 */
public class AliSDKPay implements IPay {

    private AliPayUtil mAliPayUtil;

    @Override
    public void onOrderCreate(Activity activity, Order order, ApiResponseFormatter<ChargeResult> callback) {
        processOrder(activity, order, callback);
    }

    @Override
    public void processOrder(final Activity activity, final Order order, final ApiResponseFormatter<ChargeResult> callback) {
        // A one-slot array lets the anonymous callback reach the util it belongs to, since the
        // callback object exists before the util is constructed.
        final AliPayUtil[] util = new AliPayUtil[1];
        mAliPayUtil = util[0] = new AliPayUtil(activity, new AliPayUtil.PayCallBack() {

            @Override
            public void onSuccess() {
                ChargeResult result = new ChargeResult();
                result.userID = order.userID;
                result.gameID = order.gameID;
                result.orderID = order.orderID;
                result.payType = order.payType;
                result.amount = order.amount;
                callback.onSuccess(result.toJson(), result);
                //释放支付工具
                util[0].destory();
                // Clears the field only if no newer processOrder call has replaced it, so a later
                // payment's util is kept.
                if (mAliPayUtil == util[0]) {
                    mAliPayUtil = null;
                }
            }

            @Override
            public void onFail(String errMsg) {

                // Failures are reported with code 0 and the text built by AliPayUtil.
                callback.onFail(0, errMsg);
                util[0].destory();
                if (mAliPayUtil == util[0]) {
                    mAliPayUtil = null;
                }
            }
        }, order.getPayInfo());
        // The field was assigned just above, so pay always starts the worker thread here.
        if (mAliPayUtil != null) {
            mAliPayUtil.pay(activity);
        }
    }
}
