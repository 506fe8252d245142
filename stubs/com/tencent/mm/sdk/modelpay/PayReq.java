/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) payment request; the SDK and the WeChat app
 * are outside code that can't be had. Only the fields the project fills in.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }
}
