/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) callback interface; the SDK and the WeChat
 * app are outside code that can't be had. The methods com.calvilio.pay.ui.WXPayEntryActivity implements.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
