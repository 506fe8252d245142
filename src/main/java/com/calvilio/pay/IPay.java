package com.calvilio.pay;

import android.app.Activity;

import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.Order;

public interface IPay {
    /**
     * 订单创建后调用，由具体的支付方式处理
     * @param activity 传递的activity
     * @param order 订单
     * @param callback 支付结果回调
     */
    void onOrderCreate(Activity activity, Order order, ApiResponseFormatter<ChargeResult> callback);

    /**
     * 处理订单，结果通过callback返回
     * @param activity 传递的activity
     * @param order 订单
     * @param callback 支付结果回调
     */
    void processOrder(Activity activity, Order order, ApiResponseFormatter<ChargeResult> callback);
}
