/*
 * Holds one logged-in account, built by AccountOauthUtil after a profile request and stored by
 * AccountManagerUtil as part of a Gson JSON list. uid identifies the account when records are
 * replaced or removed, and loginTime sets their order. Being Serializable lets it travel as an
 * Intent extra to the loading screen.
 */
package com.le.accountoauth.utils;

import java.io.Serializable;
import java.util.Locale;

/**
 * 账户信息类
 * 用于创建登录流程中的返回参数或者本地存储的账户历史记录信息的载体
 */
public class Record implements Serializable {
    /**
     * 用于序列化
     */
	private static final long serialVersionUID = 1L;
    /**
     * 乐视uid
     */
    public String uid;
    /**
     * 授权时间
     */
    public long loginTime;
    /**
     * 是否手机登录
     */
    public boolean isPhoneCount;
    /**
     * 用户昵称用于外部展示
     */
    public String nikeName;
    /**
     * 头像链接用于外部展示
     */
    public String avatarUrl;
    /**
     * 用于刷新token的refresh_token
     */
    public String refreshToken;
    /**
     * 用于外部access_token
     */
    public String accessToken;

    /**
     * Gson reads and writes the public fields directly, so these accessors serve callers only.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public boolean isPhoneCount() {
        return isPhoneCount;
    }

    public void setPhoneCount(boolean isPhoneCount) {
        this.isPhoneCount = isPhoneCount;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Uses the default locale, and loginTime prints as raw milliseconds.
        return String.format(Locale.getDefault(), "uid:%s---accessToken:%s---nikeName:%s---avatarUrl:%s---loginTime:%d", uid, accessToken, nikeName, avatarUrl, loginTime);
    }
}
