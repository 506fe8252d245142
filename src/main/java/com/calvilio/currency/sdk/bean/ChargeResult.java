/*
 * Gson model of a charge result with JSON helpers; the JSON keys are the field names.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.Gson;

public class ChargeResult {
    public int userID;// 用户id
    public int gameID;
    public int payType;
    public int amount;// 支付的真钱总额
    public String orderID;// 订单号
    public static ChargeResult fromJson(String msg){
        Gson gson = new Gson();
        return gson.fromJson(msg, ChargeResult.class);
    }
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
