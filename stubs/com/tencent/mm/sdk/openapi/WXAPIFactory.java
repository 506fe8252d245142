/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) API factory; the SDK and the WeChat app are
 * outside code that can't be had. Only the member the project calls. The API it makes answers as
 * on a phone without WeChat installed: the app can't be registered, no request reaches WeChat, and
 * no intent comes from WeChat, so no callback is made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.w(TAG, "registerApp " + id + ": WeChat not installed");
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w(TAG, "sendReq: WeChat not installed");
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // only an intent sent by WeChat carries a request or response
                return false;
            }
        };
    }
}
