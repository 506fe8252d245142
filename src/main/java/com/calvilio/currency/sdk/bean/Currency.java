/*
 * Gson model of a user balance; toString shows only the balance.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class Currency {
    @SerializedName("balance")
    int balance;// 余额
    @SerializedName("userID")
    int userID;// 用户ID
    @Override
    public String toString(){
        return "balance:"+balance;
    }
}
