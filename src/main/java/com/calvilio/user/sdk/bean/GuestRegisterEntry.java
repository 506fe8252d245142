package com.calvilio.user.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 游客注册(regit.do)返回的数据
 */
public class GuestRegisterEntry implements Serializable {
    /**
     * 新注册的用户ID，以字符串形式返回
     */
    @SerializedName("userid")
    public String userId;

    /**
     * 新用户的token
     */
    @SerializedName("token")
    public String token;
}
