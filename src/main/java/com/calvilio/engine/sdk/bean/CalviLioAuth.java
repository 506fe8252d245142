/*
 * Plain mutable record of the identity fields used for authentication: game, channel and field
 * IDs, game and SDK versions, package name, signature, device ID and token.
 */
package com.calvilio.engine.sdk.bean;

/**
 * 实体认证实体类
 */
public class CalviLioAuth {
    /**
     * 游戏ID
     */
    public int game_id;
    /**
     * 渠道ID
     */
    public int develop_id;
    /**
     * 户外号
     */
    public int field_id;
    /**
     * 游戏版本号
     */
    public short version_game;
    /**
     * SDK版本号
     */
    public short version_sdk;

    /**
     * 包名
     */
    public String packagename;
    /**
     * md5(game_id+版本号（version_game+version_sdk）+包名+游戏密钥）
     */
    public String signature;

    /**
     * 设备号deviceid
     */
    public String deviceid;

    /**
     * SDK内部使用token
     */
    public String token;

    /**
     * Leaves the numeric fields at zero and the string fields null until the caller sets them.
     */
    public CalviLioAuth() {
    }

}
