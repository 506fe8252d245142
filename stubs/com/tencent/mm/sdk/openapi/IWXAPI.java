/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) API interface; the SDK and the WeChat app
 * are outside code that can't be had. Only the members the project calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
