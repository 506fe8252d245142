/*
 * Payment order parsed from JSON with fromJson and written back with toJson. SerializedName fixes
 * each field's JSON key, so renaming a Java field keeps the wire format. Getters and setters cover
 * the basic fields, while realAmount, extInfo_3 and extInfo_4 are reached only as public fields.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {

    public static final int CHARGE_ORDER_CREATE = 1000;
    public static final int CHARGE_ORDER_FINISH = 1001;
    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class layout,
     * so existing streams stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 2767556197777050079L;
    @SerializedName("amount")
    public int amount; //int 平台币金额（标价金额，包含红包金额和真实金额）
    @SerializedName("callbackInfo")
    public String callbackInfo; //string 用户透传的参数
    @SerializedName("gameID")
    public int gameID;
    @SerializedName("orderID")
    public String orderID; //string 订单号
    @SerializedName("payInfo")
    public String payInfo; //string 支付信息（如果需要APP支付，会包含APP支付需要的json字符串；如果是url支付该字段为空）
    @SerializedName("payType")
    public int payType; //int 支付类型
    @SerializedName("payURL")
    public String payURL; //string URL链接
    @SerializedName("result")
    public int result; //int 0支付提交成功 -1 payType或charnelType不正确 -2 订单提交失败
    @SerializedName("userID")
    public int userID; //int 平台用户ID
    @SerializedName("extInfo_1")
    public String extInfo_1; //string 自定义参数
    @SerializedName("extInfo_2")
    public String extInfo_2; //string 自定义参数
    @SerializedName("realAmount")
    public int realAmount; // 平台币实际充值的金额， 不包含红包金额
    @SerializedName("extInfo_3")
    public String extInfo_3;
    @SerializedName("extInfo_4")
    public String extInfo_4;

    public Order() {

    }

    /**
     * Null text gives null. Unknown JSON keys are ignored, and missing keys leave the Java
     * defaults of 0 or null.
     */
    public static Order fromJson(String text) {
        Gson gson = new Gson();
        return gson.fromJson(text, Order.class);
    }

    /**
     * Each accessor only reads or writes the matching public field, with no checks.
     */
    public int getAmount() {
        return amount;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getExtInfo_1() {
        return extInfo_1;
    }

    public String getExtInfo_2() {
        return extInfo_2;
    }

    public int getGameID() {
        return gameID;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayURL() {
        return payURL;
    }

    public int getResult() {
        return result;
    }

    public int getUserID() {
        return userID;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setExtInfo_1(String extInfo_1) {
        this.extInfo_1 = extInfo_1;
    }

    public void setExtInfo_2(String extInfo_2) {
        this.extInfo_2 = extInfo_2;
    }

    public void setGameID(int gameID) {
        this.gameID = gameID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayURL(String payURL) {
        this.payURL = payURL;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /**
     * A new Gson is used on each call, and with Gson's default settings null fields are left out
     * of the output.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
