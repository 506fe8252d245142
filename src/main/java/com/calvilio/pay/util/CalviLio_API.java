/*
 * Builds and posts two requests to the payment server through ApiRequestWorker, turning each reply
 * into a callback on an ApiResponseFormatter. getMyDiamondCent reads the user's bag and reports
 * one number. It falls back to 0 on every error or failure, so its caller only ever sees
 * onSuccess. submitOrder copies a ChargeOrder together with device and app details into a
 * submitOrder.do request. It passes back the parsed order, or the error code and message.
 */
package com.calvilio.pay.util;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.util.DeviceBasicUtils;

import com.calvilio.callback.ApiRequest;
import com.calvilio.callback.ApiRequestWorker;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.callback.ResponseCallbackWrapper;
import com.calvilio.currency.sdk.bean.Bag;
import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.Order;
import com.calvilio.currency.sdk.bean.Product;
import com.calvilio.pay.misc.AppInfo;

public class CalviLio_API {
    private static final Logger LOG = Logger.getLogger(CalviLio_API.class);

    public static final void getMyDiamondCent(
            final Context context,
            final int userId,
            final String token,
            final ApiResponseFormatter<Integer> pCallback) {
        // gameID is sent as 0 here, not taken from any order.
        ApiRequest request = new ApiRequest(3, 4, "getMyPacket.do");
        request.put("userID", userId);
        request.put("token", token);
        request.put("gameID", 0);
        ApiRequestWorker<Bag> worker = new ApiRequestWorker<>();

        worker.doPostRequest(context, request, Bag.class, new ResponseCallbackWrapper<Bag>() {
            @Override
            public void onRequestError(int errCode, String errMsg) {
                // A request error is reported as success with a value of 0, the same as a bag with
                // no matching product.
                pCallback.onSuccess("{\"diamondCent\":0}", 0);
            }

            @Override
            public void onResponseSucceed(Response<Bag> response) {
                int diamondCent = 0;
                // Scans for the first product with id 100; other products are ignored, and if none
                // matches the value stays 0.
                if (response.data != null && response.data.products != null) {
                    for (Product product : response.data.products) {
                        if (product.productID == 100) {
                            // A positive diamondCent is used as is; otherwise count is scaled by
                            // 100, so a count of 3 gives 300.
                            if (product.diamondCent > 0) {
                                diamondCent = product.diamondCent;
                            } else {
                                diamondCent = product.count * 100;
                            }
                            break;
                        }
                    }
                }
                // The JSON text is built by hand around the integer, e.g. {"diamondCent":300}.
                pCallback.onSuccess("{\"diamondCent\":" + diamondCent + "}", diamondCent);
            }

            @Override
            public void onResponseFailure(Response<Bag> response) {
                pCallback.onSuccess("{\"diamondCent\":0}", 0);
            }
        });

    }


    public static final void submitOrder(final Context context, final ChargeOrder chargeOrder,
                                         final ApiResponseFormatter<Order> asyncCallBack) {
        ApiRequest chargeRequest = new ApiRequest(3, 3, "submitOrder.do");
        chargeRequest.put("pid", AppInfo.pid);
        chargeRequest.put("userID", chargeOrder.userID); //购买用户
        chargeRequest.put("token", chargeOrder.token); //购买用户的token
        chargeRequest.put("gameID", chargeOrder.gameID); //购买的游戏id
        chargeRequest.put("payType", chargeOrder.payType);     //支付类型
        chargeRequest.put("amount", chargeOrder.amount); //支付数量
        chargeRequest.put("openOrderID", chargeOrder.openOrderID); //来自合作方的订单号
        chargeRequest.put("openExtend", chargeOrder.openExtend); //来自合作方的扩展数据
        chargeRequest.put("openNotifyURL", chargeOrder.openNotifyURL); //来自合作方的接口地址
        chargeRequest.put("imei", DeviceBasicUtils.getIMEI(context)); // imei号
        chargeRequest.put("mac", DeviceBasicUtils.getUDID(context)); //设备UDID
        chargeRequest.put("deviceID", DeviceBasicUtils.getDeviceId(context)); //机器唯一码
        // Booleans go over as the strings "1" and "0", as with keepBalance below.
        chargeRequest.put("needSpend", chargeOrder.needSpend ? "1" : "0");  //是否将该订单使用的钻钱扣除
        chargeRequest.put("packageName", context.getApplicationInfo().packageName); //包名
        chargeRequest.put("extent_1", chargeOrder.subject); //扩展信息字段1
        chargeRequest.put("extent_2", chargeOrder.desciption); //扩展信息字段2
        chargeRequest.put("keepBalance", chargeOrder.keepBalance ? "1" : "0"); //是否预留此次充值所需钻石
        // extent_3 is left out of the request entirely when null or empty, unlike the other
        // fields, which are always sent.
        if (!TextUtils.isEmpty(chargeOrder.extInfo_3)) {
            chargeRequest.put("extent_3", chargeOrder.extInfo_3);
        }
        // Version fields are read from static AppInfo at the time of the call.
        chargeRequest.put("version", AppInfo.versionCode);
        chargeRequest.put("versionName", AppInfo.versionName);
        ApiRequestWorker<Order> worker = new ApiRequestWorker<>();
        // Three outcomes: a request error or a failure response calls onFail with its code and
        // message; a success response calls onSuccess with the raw JSON and the parsed Order.
        worker.doPostRequest(context, chargeRequest, Order.class, new ResponseCallbackWrapper<Order>() {
            @Override
            public void onRequestError(int errCode, String errMsg) {
                asyncCallBack.onFail(errCode, errMsg);
            }

            @Override
            public void onResponseSucceed(Response<Order> response) {
                asyncCallBack.onSuccess(response.rawJson, response.data);
            }

            @Override
            public void onResponseFailure(Response<Order> response) {
                asyncCallBack.onFail(response.code, response.message);
            }
        });
    }
}
