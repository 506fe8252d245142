/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth); the SDK and the QQ app are outside code that
 * can't be had. Only the members the project calls. It answers as a phone with QQ where the user
 * approves: login hands the listener, on the main thread, the phone's QQ user (openid) and a fresh
 * access token.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** The QQ user signed in on this phone's QQ. */
    static final String OPEN_ID = "QQ_STANDIN_USER";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("ret", 0);
                    answer.put("openid", OPEN_ID);
                    answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                    answer.put("expires_in", 7776000);
                    listener.onComplete(answer);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.toString()));
                }
            }
        });
        return 0;
    }
}
