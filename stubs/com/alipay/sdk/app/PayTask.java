/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask); the SDK and the Alipay app are
 * outside code that can't be had. Only the members the project calls. No payment is ever made: pay
 * answers as when the user backs out of the Alipay page, in Alipay's result format
 * resultStatus={...};memo={...};result={...} that com.calvilio.pay.ali.PayResult reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    /** Alipay's status for a payment the user cancelled. */
    private static final String STATUS_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.w(TAG, "pay not made for " + activity + ": cancelled");
        return "resultStatus={" + STATUS_CANCELLED + "};memo={操作已经取消。};result={}";
    }
}
