/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) API factory; the SDK and the WeChat app are
 * outside code that can't be had. Only the member the project calls. The API it makes answers as on a
 * phone with WeChat where the user approves a sign-in and shares what the app hands over: a SendAuth
 * request is answered with a one-time code and the phone's WeChat user, a SendMessageToWX request (a
 * share) with errCode 0, each on the main thread, to the handler the app last handed to handleIntent (on
 * a phone, WeChat starts the app's entry screen, which hands its intent there). A payment is never made
 * (sendReq answers false), and no other request reaches WeChat. A test's own call may set installed to
 * false: then nothing can be registered or sent, as on a phone without WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    /** Whether the phone has WeChat. */
    public static boolean installed = true;

    /** The WeChat user signed in on this phone's WeChat. */
    static final String OPEN_ID = "oWX_standin_user";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private IWXAPIEventHandler entry;

            @Override
            public boolean registerApp(String id) {
                if (!installed) {
                    Log.w(TAG, "registerApp " + id + ": WeChat not installed");
                }
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed || !(req instanceof SendAuth.Req || req instanceof SendMessageToWX.Req)) {
                    Log.w(TAG, "sendReq type " + (req == null ? "-" : req.getType()) + ": not sent");
                    return false;
                }
                Log.i(TAG, "sendReq type " + req.getType() + ": sent");
                final BaseResp resp;
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = UUID.randomUUID().toString().replace("-", "");
                    auth.state = ((SendAuth.Req) req).state;
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp(); // the user shared it
                }
                resp.errCode = 0;
                resp.openId = OPEN_ID;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (entry != null) {
                            entry.onResp(resp);
                        }
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                entry = handler;
                // only an intent sent by WeChat carries a request or response
                return false;
            }
        };
    }
}
