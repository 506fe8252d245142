/*
 * Charge request that a caller builds or parses from JSON with Gson. isValid checks it, and toJson
 * serialises it back; toString returns the same JSON. The serialVersionUID is fixed, so Java
 * serialization does not derive one from the class layout.
 */
package com.calvilio.currency.sdk.bean;

import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChargeOrder implements Serializable {

    private static final long serialVersionUID = -2682042358280337070L;

    private static final Logger LOG = Logger.getLogger(ChargeOrder.class);
    public static final String EXCLUDE_PAYTYPES_ALL = "all";

    public int userID;
    public String token;
    public int gameID;
    public int developerID;
    public int payType;

    // 支付的真钱总额
    public int amount;
    // 支付的标题
    public String subject;
    public String desciption;
    // 内部订单号.
    public String openOrderID;
    public String openNotifyURL;
    public String openExtend;
    public String excludePayTypes;

    // 是否需要支付
    public boolean needSpend = false;

    @SerializedName("extInfo_3")
    public String extInfo_3;

    @SerializedName("extInfo_4")
    public String extInfo_4;

    public String  chargePoint;

    public String extendJson;

    // 是否保留余额
    public boolean keepBalance = false;


    public ChargeOrder() {
    }

    /**
     * Gson maps JSON keys onto field names, and null content gives null.
     */
    public static ChargeOrder fromJson(String content){
        Gson gson = new Gson();
        return gson.fromJson(content, ChargeOrder.class);
    }

    /**
     * True only when userID, gameID, payType and amount are all above zero and token, subject and
     * desciption are neither null nor empty; the other fields are not checked. Example: an amount
     * of 0 fails even with every string set.
     */
    public boolean isValid() {
        Object[] values =
                {userID, token, gameID, payType, amount, subject, desciption,
                        excludePayTypes};
        boolean ret =
                userID > 0
                        && !TextUtils.isEmpty(token)
                        && gameID > 0
                        && payType > 0
                        && payType <= Integer.MAX_VALUE
                        && amount > 0 && !TextUtils.isEmpty(subject)
                        && !TextUtils.isEmpty(desciption);

        return ret;
    }

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String toString() {
        return toJson();
    }

}
