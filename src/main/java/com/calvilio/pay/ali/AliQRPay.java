/*
 * Pays by QR code: hands the order's pay URL and id to a separate screen started through an intent
 * action, carrying over the current activity's extras. Order creation and processing take the same
 * path, and the callback hears only about failures.
 */
package com.calvilio.pay.ali;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.Order;
import com.calvilio.pay.IPay;

/**
 * 支付宝扫码支付：启动扫码activity
 */
public class AliQRPay implements IPay {


    @Override
    public void onOrderCreate(Activity activity, Order order, ApiResponseFormatter<ChargeResult> callback) {
        processOrder(activity, order, callback);
    }

    @Override
    public void processOrder(Activity activity, Order order, ApiResponseFormatter<ChargeResult> callback) {
        // A null order fails at once with code -1 and no screen is started.
        if (order == null) {
            callback.onFail(-1, "订单信息为空，无法创建支付宝扫码支付");
            return;
        }
        try {
            Intent intent = new Intent();
            Intent sendIntent = activity.getIntent();
            // Copies every extra from the launching intent so the QR screen receives them too.
            intent.putExtras(sendIntent);
            if (order != null) {
                intent.putExtra("QRtext", order.payURL);
                intent.putExtra("QRid", order.orderID);
            }
            intent.putExtra("QRtype", 1);
            // Resolved only by action; if no installed activity handles it, startActivityForResult
            // throws ActivityNotFoundException, caught below.
            intent.setAction("com.calvilio.pay.action.tvqr");
            activity.startActivityForResult(intent, 998);
        } catch (ActivityNotFoundException anfe) {
            // Reports a missing handler app as failure -1.
            if (order != null) {
                callback.onFail(-1, "支付服务未安装");
            }
        }
    }
}
