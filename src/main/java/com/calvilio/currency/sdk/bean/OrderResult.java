/*
 * Gson model of an order's payment outcome. The ORDER_RESULT_ constants 1 to 4 name the outcomes
 * defined in this class.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class OrderResult {

    /**
     * 订单结果: 已付款，并且已经拿到支付结果，但是对接通道还未到账
     */
    public static final int ORDER_RESULT_PAYED = 1;
    /**
     * 订单结果: 已到账
     */
    public static final int ORDER_RESULT_SUCCESS = 2;
    /**
     * 订单结果: 未付款 支付失败或未支付
     */
    public static final int ORDER_RESULT_FAILED = 3;
    /**
     * 订单结果: 已超时,无效 订单已被关闭或者超时，当前订单凭证无效
     */
    public static final int ORDER_RESULT_CLOSED = 4;

    @SerializedName("userID")
    public int userID;//     平台用户ID,
    @SerializedName("gameID")
    public int gameID;//     游戏ID,
    @SerializedName("payType")
    public int payType;//    支付渠道
    @SerializedName("orderID")
    public String orderID;//     订单号,
    @SerializedName("openOrderID")
    public String openOrderID;//     渠道对应的订单号,
    @SerializedName("openOrderAmount")
    public String openOrderAmount;//     渠道对应的订单金额(元),
    @SerializedName("openOrderResult")
    public String openOrderResult;//     渠道对应的订单结果
    @SerializedName("openOrderTime")
    public String openOrderTime;//     渠道对应的订单时间,
    @SerializedName("openExtend")
    public String openExtend;//     渠道对应的订单校验,
    @SerializedName("payMsg")
    public String payMsg;//     渠道支付信息,
    @SerializedName("payTime")
    public String payTime;//     渠道支付时间,
    @SerializedName("isConsumed")
    public boolean isConsumed;//     是否已经锁卡成功
    /**
     * amount is an int in cents, while openOrderAmount is a string in yuan, so 1250 here matches
     * "12.50" there.
     */
    @SerializedName("amount")
    public int amount;//     金额,单位(分),
    @SerializedName("status")
    public int status;//    订单结果
}
