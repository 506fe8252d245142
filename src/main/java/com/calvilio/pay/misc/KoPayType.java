/*
 * Extends the SDK's PayType with int codes for each payment type this app knows. A field declared
 * here hides any PayType field of the same name when it is read through KoPayType.
 */
package com.calvilio.pay.misc;

import com.calvilio.currency.sdk.misc.PayType;

/**
 * Summary：继承于SDK的支付列表
 */

public class KoPayType extends PayType {

    /**
     * Codes run from 0 to 14 without gaps, then jump to 22, 23, 28, 29 and 35; the values in
     * between are not defined here.
     */
    public static final int PAY_TYPE_CALVILIO = 0;                            // CalviLio 支付
    public static final int PAY_TYPE_ALI = 1;                                // 阿里 支付
    public static final int PAY_TYPE_ALI_WEB = 2;                            // 阿里 网页支付
    public static final int PAY_TYPE_ALI_SCAN = 3;                           // 阿里 扫码支付
    public static final int PAY_TYPE_BAIDU_ASSIST = 4;                       // 百度手机助手 话费支付
    public static final int PAY_TYPE_BAIDU_NET_GAME = 5;                     // 百度 网游计费支付
    public static final int PAY_TYPE_BAIDU_SINGAL_GAME = 6;                  // 百度 单机计费支付
    public static final int PAY_TYPE_TIANYI = 7;                             // 天翼空间 宽带支付
    public static final int PAY_TYPE_WEIXIN = 8;                             // 微信支付
    public static final int PAY_TYPE_WEIXIN_SCAN = 9;                        // 微信扫码支付
    public static final int PAY_TYPE_DOMY = 10;                              // 橙果专有支付
    public static final int PAY_TYPE_TENCENT_MIDAS = 11;                     // 腾讯米大师计费
    public static final int PAY_TYPE_TIANYI_ZONE = 12;                       // 天屿游戏带宽余额
    public static final int PAY_TYPE_IPTV_DOU = 13;                          // IPTV 鱼豆支付
    public static final int PAY_TYPE_LEPAY = 14;                             // 乐视支付
    public static final int PAY_TYPE_SURFO_ALI = 22;                         // 闪电付 支付宝（备用支付）
    public static final int PAY_TYPE_SURFO_WEIXIN = 23;                      // 闪电付 微信
    /**
     * UC is 29 and privetix is 28, so declaration order does not follow numeric order.
     */
    public static final int PAY_TYPE_ALI_UC = 29;                            // UC 支付
    public static final int PAY_TYPE_PRIVETIX = 28;                              // 爱拍合作的渠道 爱拍支付
    public static final int PAY_TYPE_VIVO = 35;                              // vivo渠道的支付 vivo支付
    /**
     * Equals PAY_TYPE_VIVO, the largest code declared here; a range check against it would reject
     * any code above 35.
     */
    public static final int PAY_TYPE_MAX = 35;                               // 最大值
}
