package cn.elreza.ko.mobile.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用于联系用户信息
 */
public class UserContact implements Serializable {
    /**
     * 用户真实姓名
     */
    @SerializedName("realName")
    public String realName;
    /**
     * 用户地址
     */
    @SerializedName("address")
    public String address;
    /**
     * 联系QQ
     */
    @SerializedName("qq")
    public String qq;
    /**
     * 联系号码
     */
    @SerializedName("mobile")
    public String mobile;
}
