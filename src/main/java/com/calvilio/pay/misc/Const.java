/*
 * Shared constants: channel names matched in PaySDKFactory, intent actions and extra keys for the
 * pay and QR flows, QR type codes and result codes.
 */
package com.calvilio.pay.misc;

/**
 * Summary: app常量
 */
public class Const {

    /**
     * Channel values are compared case-sensitively in PaySDKFactory.create, so each must match the
     * reported channel exactly, for example AliUC and not aliuc.
     */
    public static final String MOBILE_ARENA_CHANNEL_ALIUC = "AliUC"; // 阿里UC

    /**
     * Domy and hiveview have no case in PaySDKFactory.create, so those channels get the default
     * privetix proxy.
     */
    public static final String ARENA_CHANNEL_DOMY = "Domy";  // 橙果

    public static final String ARENA_CHANNEL_HIVEVIEW = "hiveview";

    public static final String MOBILE_ARENA_CHANNEL_PRIVETIX = "privetix"; // 爱拍

    public static final String MOBILE_ARENA_CHANNEL_VIVO = "vivo"; // vivo

    public static final String MOBILE_ARENA_CHANNEL_BAIDUPLUGIN = "BaiduPlugin"; // 手机助手


    public static final String PACKNAME_TV_ARENA = "cn.elreza.tv.arena";

    public static final String FEATURE_NAME_TV = "android.hardware.type.television";

    /**
     * Changing any action or key string below makes code that matches the old text stop matching.
     */
    public static final String ACTION_BROADCAST_PAY_RESULT = "com.calvilio.currency.pay.result";

    public static final String ACTION_TV_PAY = "com.calvilio.pay.action.tvpay"; // tv平台支付action
    public static final String DATA_PID = "PID"; // tv 平台PID
    public static final String DATA_CHANNEL = "Channel"; // tv 平台 channel
    public static final String DATA_BUILD_MODE = "BuildMode"; // tv 平台 build mode


    public static final String ACTION_TV_QR_SHOW = "com.calvilio.pay.action.tvqr"; // 支付二维码显示action

    public static final String ACTION_PAY = "com.calvilio.currency.pay";

    public static final String DATA_ORDER = "Order";

    public static final String DATA_CHARGE_RESULT = "ChargeResult";

    public static final String DATA_RESULT_Code = "ChargeOrderResultCode";

    public static final String DATA_CHARGE_ORDER = "ChargeOrder";

    public static final String DATA_PAY_CHANCEL = "PayChancel";

    public static final String DATA_VERSION_CODE = "VersionCode";

    public static final String DATA_VERSION_NAME = "VersionName";

    public static final String DATA_RESULT_MSG = "ChargeOrderResult";


    public static final String QR_TYPE = "QRtype";
    public static final String QR_ID = "QRid";
    public static final String QR_TEXT = "QRtext";

    public static final int REQUEST_QR = 998;
    /**
     * The QR type codes run consecutively from 0 to 4, one per payment type.
     */
    public static final int QR_TYPE_WX = 0;
    public static final int QR_TYPE_ALI = 1;
    public static final int QR_TYPE_IPTV = 2;
    public static final int QR_TYPE_DOMY = 3;
    public static final int QR_TYPE_MIDAS = 4;

    public static final String RESULT_CODE = "RESULT_CODE";
    /**
     * Success is 0, so a non-negative test would also accept the server-start code 1.
     */
    public static final int RESULT_CODE_FAIL = -1;
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_SERVER_START = 1;

    /**
     * Chinese text for an unsupported scan-to-pay method.
     */
    public static final String NOT_SUPPORT_QR_TYPE = "不支持的扫码支付方式";
}
