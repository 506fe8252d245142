/*
 * Defines integer error codes for room, lobby, store and local engine failures, and maps them to
 * text in a SparseArray that the static initializer fills once. Callers pass any received code to
 * getErrCodeDescribe. Several constants share a number, and for a shared number the description
 * written last in the initializer is the one returned.
 */
package com.calvilio.engine.sdk;

import android.util.SparseArray;

/**
 * 错误码集
 */
public class CalviLioErrCode {
    //region ErrCodeString
    public static SparseArray<String> ErrCodeStringMap;

    /**
     * 获取错误字符描述信息
     *
     * @param code the error code
     * @return string represent the error
     */
    public static final String getErrCodeDescribe(int code) {
        // A code never written to the map yields "unknown". A code written with an empty
        // description yields that empty text instead, so 101 returns empty text while an unlisted
        // number returns "unknown".
        String value = ErrCodeStringMap.get(code, "unknown");
        return value;
    }

    //endregion

    //region Game错误定义
    /**
     * 返回游戏内成功  this can be see as the logic
     */
    public static final int ROOM_RTN_OK = 200;

    /**
     * 返回游戏内失败   this can be see as the logic
     */
    public static final int ROOM_RTN_FAILED = 300;


    /**
     * 返回游戏内失败  逻辑
     */
    public static final int KO_ROOM_ERRCODE_NO_THIS_ROOM = 101;
    /**
     * Codes 101 through 115 form a contiguous range of room logic failures, and each one is
     * written in the initializer, some with empty text.
     */
    public static final int KO_ROOM_ERRCODE_FULL_USERS = 102;
    public static final int KO_ROOM_ERRCODE_ALREADY_IN = 103;
    public static final int KO_ROOM_ERRCODE_ALREADY_OUT = 104;
    public static final int KO_ROOM_ERRCODE_EMPTY = 105;
    public static final int KO_ROOM_ERRCODE_NO_THIS_USER = 106;
    public static final int KO_ROOM_ERRCODE_NOT_ENOUGH = 107;
    public static final int KO_ROOM_ERRCODE_NO_THIS_FIELD = 108;
    public static final int KO_ROOM_ERRCODE_FIELD_THRES_FAILED = 109;
    /**
     * 110 is also ERRCODE_THIS_COUNTRY_IS_FORBIDDEN, whose description is written later, so
     * getErrCodeDescribe(110) returns the region-restriction text even for this room error.
     */
    public static final int KO_ROOM_ERRCODE_FIELD_CHECK_FAILED = 110;
    public static final int KO_ROOM_ERRCODE_FIELD_NO_THIS_GAME = 111;
    public static final int KO_ROOM_ERRCODE_ALREADY_STATE_READY = 112;
    public static final int KO_ROOM_ERRCODE_ALREADY_STATE_PLAY = 113;
    public static final int KO_ROOM_ERRCODE_ALREADY_STATE_OVER = 114;
    public  static final int KO_ROOM_ERRCODE_NOTREADY = 115;

    /**
     * 房间内正在游戏中
     */
    public static final int KO_ROOM_ERRCODE_ROOM_PLAYING = 120;
    /**
     * 房间内不在游戏中
     */
    public static final int KO_ROOM_ERRCODE_ROOM_NOT_PLAYING = 121;
    /**
     * 由于游戏结束后房间不准入
     */
    public static final int KO_ROOM_ERRCODE_ROOM_OVER_NOT_EXPIRE = 130;

    /**
     * 用户数还不够对战人数下限
     */
    public static final int KO_ROOM_ERRCODE_USER_NOT_ENOUTH_TO_PLAY = 140;

    public static final int KO_ROOM_ERRCODE_USER_NOT_OWNER = 141;
    /**
     * 142 is written with the same text as KO_ROOM_ERRCODE_NOTREADY (115), so both codes describe
     * themselves identically.
     */
    public static final int KO_ROOM_ERRCODE_USER_NOT_READY = 142;
    /**
     * 当前版本是不支持中途加入
     */
    public static final int KO_ROOM_ERRCODE_VERSION_NOT_SURPPORT_REAL = 161;
    /**
     * 中途加入不存在的房间
     */
    public static final int KO_ROOM_ERRCODE_NO_ROOM_FOR_TRAIL = 162;
    /**
     * 房间属性设置失败
     */
    public static final int KO_ROOM_ERRCODE_SET_ROOM_ATTR_FAILED = 163;


    /**
     * 大厅鉴权失败
     */
    public static final int KO_LOBBY_ERRCODE_AUTH_FAILED = 500;
    public static final int KO_LOBBY_ERRCODE_NO_THIS_USER = 501;
    /**
     * 用户缓存已满
     */
    public static final int KO_LOBBY_ERRCODE_NO_USER_CACHE = 502;
    /**
     * 房间不存在
     */
    public static final int KO_LOBBY_ERRCODE_NO_THIS_ROOM = 600;
    //endregion

    //region KO错误码扩展定义
    /**
     * 强制退出房间
     */
    @Deprecated
    public static final int CODE_FORCE_EXIT_ROOM = 1606;
    /**
     * Shares 1606 with CODE_FORCE_EXIT_ROOM and ERRCODE_NETWORK_DISCONNECT; the initializer writes
     * 1606 twice, and the text for this constant is written second, so it is the one returned.
     */
    public static final int CODE_FORCE_EXIT = 1606;
    /**
     * 调用成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * token过期
     */
    public static final int CODE_TOKEN_INVALUE = 201;
    // endregion

    //region 商城错误定义
    public static final int ERRCODE_TOKEN_TIMEOUT = 16;
    /**
     * Store codes overlap numerically with other groups: ERRCODE_UNKNOWN equals ROOM_RTN_OK (200),
     * ERRCODE_THIS_COUNTRY_IS_FORBIDDEN equals room code 110, and ERRCODE_NETWORK_DISCONNECT
     * equals 1606. A raw number alone therefore cannot tell which group it came from.
     */
    public static final int ERRCODE_INVALID_PARAMETER = 12;
    public static final int ERRCODE_AUTHRIZATION_FAILED = 15;
    /**
     * 200 is also ROOM_RTN_OK, and both are written with empty text, so the lookup gives empty
     * text either way.
     */
    public static final int ERRCODE_UNKNOWN = 200;
    public static final int ERRCODE_PRODUCT_EXISTS = 2001;
    public static final int ERRCODE_PRODUCT_NOT_EXISTS = 2002;
    public static final int ERRCODE_USER_PRODUCT_EXPIRED = 1004;
    public static final int ERRCODE_USER_PRODUCT_NOT_ENOUGH = 1001;
    public static final int ERRCODE_USER_DIAMOND_NOT_ENOUGH = 1002;
    public static final int ERRCODE_USER_GOLD_NOT_ENOUTH = 1003;
    public static final int ERRCODE_PERMISSION_DENY = 3001;
    public static final int ERRCODE_THIS_COUNTRY_IS_FORBIDDEN = 110;
    /**
     * 1606 is also CODE_FORCE_EXIT and the deprecated CODE_FORCE_EXIT_ROOM.
     */
    public static final int ERRCODE_NETWORK_DISCONNECT = 1606;
    public static final int ERRCODE_ROOM_DISCONNECT = 1607;
    public static final int ERRCODE_KEYCODE_EXPIRED = 1009;
    /**
     * 未支付金额
     */
    public static final int ERRCODE_USER_MONEY_NOT_PAYED = 1005;

    public static final int ERRCODE_DIAMONE_COULD_NOT_EXCHANGED = 1007;

    /**
     * 此商品不属于该游戏
     */
    public static final int ERRCODE_PRODUCT_NOT_BELONGED_THIS_GAME= 1006;


    /**
     * Third-party account binding codes 30 to 32 sit below the store codes numerically, and each
     * one is written with a non-empty description.
     */
    public static final int ERRCODE_USER_HAS_BIND_THIS_THIRD_ACCOUNT = 31;
    public static final int ERRCODE_USER_NOT_BIND_THIS_THIRD_ACCOUNT = 30;
    public static final int ERRCODE_THIS_THIRD_ACCOUNT_HAS_BIND = 32;
    public static final int ERRCODE_USER_NOT_EXIST = 13;
    //endregion

    //region KO扩展错误码
    /**
     * 进入大厅失败
     */
    public static final int ENTERLOBBY_RTNFAIL = -1;
    /**
     * 退出大厅失败
     */
    public static final int EXITLOBBY_RTNFAIL = -2;
    /**
     * 退出游戏失败
     */
    public static final int EXITGAME_RTNFAIL = -3;
    /**
     * 未退出上一个房间就进入下一个房间
     */
    public static final int ERR_ENTEROOM_BEFORE_EXITROOM = -4;
    /**
     * 无当前房间
     */
    public static final int ERR_CURRENT_ROOMID = -5;
    // endregion

    //填充错误码描述信息，同一错误码后写入的描述覆盖先写入的
    static {

        //region ErrCodeString
        ErrCodeStringMap = new SparseArray<String>();

        // SparseArray.append is fast only when the key exceeds every stored key. For keys that are
        // smaller or equal, as many here are, it falls back to put, which keeps the keys sorted
        // and replaces any value already stored under that key.
        ErrCodeStringMap.append(ROOM_RTN_OK, "");
        ErrCodeStringMap.append(ROOM_RTN_FAILED, "调用方法失败");
        ErrCodeStringMap.append(CODE_SUCCESS, "调用方法成功");
        ErrCodeStringMap.append(CODE_TOKEN_INVALUE, "");

        ErrCodeStringMap.append(KO_LOBBY_ERRCODE_AUTH_FAILED, "");
        ErrCodeStringMap.append(KO_LOBBY_ERRCODE_NO_THIS_USER, "");
        ErrCodeStringMap.append(KO_LOBBY_ERRCODE_NO_USER_CACHE, "用户缓存已满");
        ErrCodeStringMap.append(KO_LOBBY_ERRCODE_NO_THIS_ROOM, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_NO_THIS_ROOM, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_FULL_USERS, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_ALREADY_IN, "用户已经在房间内");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_ALREADY_OUT, "用户已经离开");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_EMPTY, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_NO_THIS_USER, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_NOT_ENOUGH, "用户钱不够或者金币太多");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_NO_THIS_FIELD, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_FIELD_THRES_FAILED, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_FIELD_CHECK_FAILED, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_FIELD_NO_THIS_GAME, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_ALREADY_STATE_READY, "用户已经在准备了");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_ALREADY_STATE_PLAY, "用户已经开始了");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_ALREADY_STATE_OVER, "用户已经结束了");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_NOTREADY, "用户没有准备");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_ROOM_PLAYING, "房间正在游戏中");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_ROOM_NOT_PLAYING, "房间不在游戏中");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_ROOM_OVER_NOT_EXPIRE, "房间暂时还不能进");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_USER_NOT_ENOUTH_TO_PLAY, "用户数还不够对战人数下限");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_USER_NOT_OWNER, "");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_USER_NOT_READY, "用户没有准备");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_VERSION_NOT_SURPPORT_REAL, "当前版本不支持中途加入");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_NO_ROOM_FOR_TRAIL, "不存在中途加入的房间");
        ErrCodeStringMap.append(KO_ROOM_ERRCODE_SET_ROOM_ATTR_FAILED, "不能设置此房间属性");

        // Both 1606 constants are written in this block; the CODE_FORCE_EXIT entry two lines below
        // replaces this text, so lookups of 1606 return the later string.
        ErrCodeStringMap.append(CODE_FORCE_EXIT_ROOM, "连接断开,有可能是多处登录被踢下线,可能是物理网络导致失去连接");
        ErrCodeStringMap.append(ERRCODE_ROOM_DISCONNECT, "与房间失去连接 ");
        ErrCodeStringMap.append(CODE_FORCE_EXIT, "连接断开，强制退出大厅");
        // The negative codes go through the same map, so getErrCodeDescribe(-4) returns the
        // enter-before-exit message; several of these strings end in spaces, which are returned as
        // they are.
        ErrCodeStringMap.append(ENTERLOBBY_RTNFAIL,"进入大厅失败");
        ErrCodeStringMap.append(EXITLOBBY_RTNFAIL,"退出大厅失败 ");
        ErrCodeStringMap.append(EXITGAME_RTNFAIL,"退出游戏失败  ");
        ErrCodeStringMap.append(ERR_ENTEROOM_BEFORE_EXITROOM,"未退出上一个房间就进入下一个房间 ");
        ErrCodeStringMap.append(ERR_CURRENT_ROOMID,"");


        ErrCodeStringMap.append(ERRCODE_INVALID_PARAMETER, "");
        ErrCodeStringMap.append(ERRCODE_USER_NOT_EXIST, "");
        ErrCodeStringMap.append(ERRCODE_AUTHRIZATION_FAILED, "");
        ErrCodeStringMap.append(ERRCODE_TOKEN_TIMEOUT, "");
        ErrCodeStringMap.append(ERRCODE_USER_NOT_BIND_THIS_THIRD_ACCOUNT, "无法绑定这个第三方账号");
        ErrCodeStringMap.append(ERRCODE_USER_HAS_BIND_THIS_THIRD_ACCOUNT, "此游客账号已经绑定第三方账号");
        ErrCodeStringMap.append(ERRCODE_THIS_THIRD_ACCOUNT_HAS_BIND, "这个第三方账号存在绑定");
        // Written after the room entry for 110, so it replaces that empty description.
        ErrCodeStringMap.append(ERRCODE_THIS_COUNTRY_IS_FORBIDDEN, "国家或地区被限制");
        // Rewrites 200, which ROOM_RTN_OK already stored with the same empty text, so the result
        // does not change.
        ErrCodeStringMap.append(ERRCODE_UNKNOWN, "");
        ErrCodeStringMap.append(ERRCODE_USER_PRODUCT_NOT_ENOUGH, "用户商品不足");
        ErrCodeStringMap.append(ERRCODE_USER_DIAMOND_NOT_ENOUGH, "用户钻石不足");
        ErrCodeStringMap.append(ERRCODE_USER_GOLD_NOT_ENOUTH, "用户金币不足");
        ErrCodeStringMap.append(ERRCODE_USER_PRODUCT_EXPIRED, "用户商品已过期");
        ErrCodeStringMap.append(ERRCODE_USER_MONEY_NOT_PAYED, "用户佣金未支付");
        ErrCodeStringMap.append(ERRCODE_PRODUCT_NOT_BELONGED_THIS_GAME, "此商品不属于该游戏");
        ErrCodeStringMap.append(ERRCODE_DIAMONE_COULD_NOT_EXCHANGED, "不可兑换成钻石");
        ErrCodeStringMap.append(ERRCODE_KEYCODE_EXPIRED, "");
        ErrCodeStringMap.append(ERRCODE_PRODUCT_EXISTS, "");
        ErrCodeStringMap.append(ERRCODE_PRODUCT_NOT_EXISTS, "");
        // Every constant above is written under its own name except ERRCODE_NETWORK_DISCONNECT,
        // which resolves through the 1606 entry written for CODE_FORCE_EXIT.
        ErrCodeStringMap.append(ERRCODE_PERMISSION_DENY, "");
        //endregion


    }
}
