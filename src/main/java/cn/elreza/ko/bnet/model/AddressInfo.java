/*
 * Gson model of a user's delivery address: each public field binds to the JSON key of the same
 * name and starts as an empty string, so a key missing from the JSON leaves "" instead of null.
 */
package cn.elreza.ko.bnet.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户收货地址.
 */
public class AddressInfo {
    @SerializedName("realName")
    public String realName = "";

    @SerializedName("mobile")
    public String mobile = "";

    @SerializedName("qq")
    public String qq = "";

    @SerializedName("address")
    public String address = "";

    @SerializedName("receiverMobile")
    public String receiverMobile = "";
}
