package com.calvilio.user.sdk.bean;

/**
 * KO传给游戏(CP)的启动参数。KO把它转成JSON加密后放进intent的ko_contract_json，
 * SDK在CalviLioConfig.handleIntent中解密还原。
 */
public class KoCpContract {
    /**
     * 平台ID
     */
    public int pid;

    /**
     * 帐号类型，取值同UserManager.LOGIN_ACCOUNT_TYPE_*
     */
    public int accountType;

    /**
     * KO渠道
     */
    public String koChannel;

    /**
     * 已登录的用户ID
     */
    public int userID;

    /**
     * 已登录用户的token
     */
    public String userToken;

    /**
     * 插件宿主的包名
     */
    public String pluginHostPkgName;

    /**
     * 插件自身的包名
     */
    public String pluginPkgName;
}
