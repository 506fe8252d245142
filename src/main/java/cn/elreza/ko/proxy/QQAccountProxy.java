/*
 * Implements the QQ account proxy in two steps. First, loginAccount runs the Tencent SDK login and
 * stores the returned openid and access_token in the inherited openId and accessToken fields, then
 * reports progress through onStatus. Later, loginPlatform sends an openId and token to
 * UserAccountManager.bindThirdParty, which binds and logs in on the platform.
 */
package cn.elreza.ko.proxy;

import android.app.Activity;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.managers.AccountManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * QQ账号：通过QQ客户端授权，得到 openId 与 token 后回调 onStatus；绑定时由 third_oauth_bind.do
 * 绑定本机游客账号并登录。授权失败回调 onFailure。
 */
public class QQAccountProxy extends AccountProxy {

    @Override
    public int getAccountType() {
        return TYPE_QQ;
    }

    @Override
    public void loginAccount(Activity activity, final AccountManager.LoginCallback callback) {
        // Only onComplete fills openId and accessToken, so they keep their earlier values after an
        // error or a cancel.
        Tencent.createInstance(null, activity.getApplicationContext()).login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject answer = (JSONObject) response;
                // optString gives an empty string when a key is absent, so a response without
                // these keys still reaches onStatus with empty credentials.
                openId = answer.optString("openid");
                accessToken = answer.optString("access_token");
                if (callback != null) {
                    callback.onStatus(TYPE_QQ);
                }
            }

            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    callback.onFailure(error.errorCode, error.errorMessage, TYPE_QQ);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
    }

    @Override
    protected void loginPlatform(String openId, String token, AccountManager.LoginCallback callback) {
        try {
            // PlatformLoginListener carries TYPE_QQ, so the bind result reaches the callback
            // tagged as a QQ login.
            UserAccountManager.getInstance().bindThirdParty(0, TYPE_QQ, openId, token, "", "",
                    new PlatformLoginListener(TYPE_QQ, callback));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the bind request is reported as bind failure code
            // 2. The request is not sent in that case.
            callback.onBindFailure(2, e.toString(), TYPE_QQ);
        }
    }
}
