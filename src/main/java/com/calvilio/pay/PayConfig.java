/*
 * Holds process-wide static payment settings and decides whether a pay type should be offered for
 * a charge order. A non-empty global exclude list replaces the order's own list, and a non-zero
 * specifiedPayType is written into the order before any filtering. The order's current pay type is
 * never filtered out: when payType equals it, every branch below ends with true.
 */
package com.calvilio.pay;

import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

import com.calvilio.currency.sdk.bean.ChargeOrder;

public class PayConfig {

    private static final Logger LOG = Logger.getLogger(PayConfig.class);
    public static String priveTixOpenId = "";
    public static String priveTixToken = "";
    public static String priveTixPayName = "";
    public static boolean apPaiPayInited = false;
    public static String priveTixBid = "";
    //要排除的支付类型列表,以逗号分隔
    public static String excludePayTypes;
    //指定默认的支付类型
    public static int specifiedPayType = 0;
    private static boolean baiduSDKInited = false;

    public static boolean getBaiduSDKInited() {
        return baiduSDKInited;
    }

    public static void setBaiduSDKInited(boolean inited) {
        baiduSDKInited = inited;
    }

    /**
     * 返回ChargeOrder对应的支付类型是否要显示
     */
    public static boolean shouldShowPayType(ChargeOrder chargeOrder, int payType) {
        String excludePayTypes = chargeOrder.excludePayTypes;
        if (!TextUtils.isEmpty(PayConfig.excludePayTypes)) {
            excludePayTypes = PayConfig.excludePayTypes;
        }
        // Side effect: the order's payType is overwritten, so every later check and the caller see
        // specifiedPayType as the order's type.
        if (specifiedPayType != 0) { //指定了默认支付类型
            chargeOrder.payType = specifiedPayType;
        }
        boolean current = false;
        // 'all' hides every type except the order's own; the order's own type falls to the else
        // branch, where the single entry 'all' matches nothing, so it stays visible.
        if ("all".equalsIgnoreCase(excludePayTypes) && payType != chargeOrder.payType) { //全都排除,不支持任何的支付类型
            current = false;
        } else {
            if (!TextUtils.isEmpty(excludePayTypes)) {
                String[] split = excludePayTypes.split("\\,");
                current = true;
                for (String tmpPayTypeStr : split) {
                    // Entries match by exact decimal text, ignoring case, so an entry with spaces
                    // such as ' 3' in '1, 3' never matches. Example: list '1,3', payType 3, order
                    // type 1 gives false.
                    if (tmpPayTypeStr.equalsIgnoreCase(String.valueOf(payType)) && payType != chargeOrder.payType) {
                        current = false;
                        break;
                    }
                }
            } else {
                current = true;
            }
        }
        return current;
    }
}
