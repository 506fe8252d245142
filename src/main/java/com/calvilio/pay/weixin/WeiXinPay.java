/*
 * Turns an order's payInfo JSON into a WeChat SDK payment request and sends it to the WeChat app.
 * onOrderCreate hands the order to WXPayEntryActivity, then processOrder builds the PayReq with
 * genPayReq, registers the request's appId and sends it. A parse failure or a failed send goes to
 * onFail with code -1. Nothing here reports the payment's own outcome.
 */
package com.calvilio.pay.weixin;

import android.app.Activity;

import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.Order;
import com.calvilio.pay.IPay;
import com.calvilio.pay.ui.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPay implements IPay {

    public static final String TAG = "WeiXinPay";

    /**
     * Reads appid, partnerid, prepayid, noncestr, sign and timestamp from payInfo. optString gives
     * "" for a missing key, so only JSON that cannot be parsed returns null. packageValue is a
     * fixed string, not read from the JSON.
     */
    private PayReq genPayReq(Order order) {
        PayReq req;
        try {
            JSONObject json = new JSONObject(order.payInfo);
            req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = json.optString("noncestr");
            req.sign = json.optString("sign");
            req.timeStamp = json.optString("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return req;
    }


    @Override
    public void onOrderCreate(Activity activity, Order orderInfo, ApiResponseFormatter<ChargeResult> result) {
        // Only onOrderCreate hands the order to WXPayEntryActivity, so calling processOrder
        // directly skips this step.
        WXPayEntryActivity.setOrder(orderInfo);
        processOrder(activity, orderInfo, result);
    }

    @Override
    public void processOrder(Activity activity, Order orderInfo, ApiResponseFormatter<ChargeResult> result) {
        PayReq req = genPayReq(orderInfo);
        if (null == req) {
            result.onFail(-1, "无法创建微信支付");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplication(), null);
        if (req != null) {
            api.registerApp(req.appId);
        }
        // A false return is the only send failure reported; on true no callback is made here.
        boolean isSuccess = api.sendReq(req);
        if (!isSuccess) {
            result.onFail(-1, "充值失败");
        }
    }
}
