package com.calvilio.engine.sdk.bean;

/**
 *  登陆请求回执实体类
 */
public class CalviLioLoginRsp {

    /**
     * 登陆请求回执 返回码
     */

    public int rtn;
    /**
     * 用户登陆信息实体类
     */
    public CalviLioScore score;

    /**
     * rtn 等于200的时候代表成功
     */
    public static final int CODE_LOGIN_SUCCESS = 200;
}
