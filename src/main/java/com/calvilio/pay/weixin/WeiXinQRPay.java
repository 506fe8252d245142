/*
 * Starts a QR-code payment screen through an implicit intent action, passing the order's payURL
 * and orderID. A null order, or no activity for the action, ends in onFail with code -1. Otherwise
 * the outcome is left to the started activity, which answers the caller under request code 998.
 */
package com.calvilio.pay.weixin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.Order;
import com.calvilio.pay.IPay;

/**
 * 微信扫码支付
 */

public class WeiXinQRPay implements IPay {

    public static final String TAG = "WeiXinPay";

    @Override
    public void onOrderCreate(Activity activity, Order orderInfo, ApiResponseFormatter<ChargeResult> result) {
        processOrder(activity, orderInfo, result);
    }

    @Override
    public void processOrder(Activity activity, Order orderInfo, ApiResponseFormatter<ChargeResult> result) {
        if (orderInfo == null) {
            result.onFail(-1, "订单信息为空，无法创建微信扫码支付");
            return;
        }
        try {
            Intent i = new Intent();
            // The caller's extras are copied first, so the QR keys put afterwards overwrite any
            // extras with the same name.
            i.putExtras(activity.getIntent());
            if (orderInfo != null) {
                i.putExtra("QRtext", orderInfo.payURL);
                i.putExtra("QRid", orderInfo.orderID);
            }
            i.putExtra("QRtype", 0);//0 weixin
            activity.startActivityForResult(i.setAction("com.calvilio.pay.action.tvqr"), 998);
        } catch (ActivityNotFoundException e) {
            if (orderInfo != null) {
                result.onFail(-1, "支付服务未安装");
            }
        }

    }
}
