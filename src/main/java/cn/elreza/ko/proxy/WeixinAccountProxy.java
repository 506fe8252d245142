/*
 * Implements the WeChat account proxy. loginAccount registers with the WeChat SDK, keeps the
 * caller's callback in a field, and sends a SendAuth request. The SDK then delivers the result to
 * onResp through this object as the event handler. onResp stores the openId and the auth code in
 * the inherited openId and accessToken fields and calls onStatus. loginPlatform later passes these
 * values to UserAccountManager.fastBindWeixin.
 */
package cn.elreza.ko.proxy;

import android.app.Activity;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.managers.AccountManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信账号：通过微信客户端授权。微信未安装（注册不到微信）时回调 onFailure，错误码 1。
 * 授权得到 openId 与 code 后回调 onStatus，绑定时由 fastubind.do 绑定本机游客账号并登录。
 */
public class WeixinAccountProxy extends AccountProxy implements IWXAPIEventHandler {

    /**
     * Shared by loginAccount and onResp. A later loginAccount call replaces it, so only the latest
     * caller receives the auth result.
     */
    private AccountManager.LoginCallback callback;

    @Override
    public int getAccountType() {
        return TYPE_WEIXIN;
    }

    @Override
    public void loginAccount(Activity activity, AccountManager.LoginCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
        // When registration fails the callback field stays unchanged and no request is sent.
        if (!api.registerApp(null)) {
            LOG.w("loginAccount() WeChat not installed");
            if (callback != null) {
                callback.onFailure(1, "WeChat not installed", TYPE_WEIXIN);
            }
            return;
        }
        // The callback is stored before handleIntent, so a response that handleIntent delivers to
        // onResp can reach it.
        this.callback = callback;
        // 微信的授权结果交给本对象处理
        api.handleIntent(activity.getIntent(), this);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ko_login";
        // Failure code 2 means the SDK refused to send the request. Code 1, above, means WeChat
        // could not be registered.
        if (!api.sendReq(req) && callback != null) {
            callback.onFailure(2, "WeChat auth not sent", TYPE_WEIXIN);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored, as is any response that arrives while no
        // callback is stored.
        if (callback == null || resp.getType() != SendAuth.TYPE) {
            return;
        }
        if (resp.errCode != 0) {
            // Here the SDK's own errCode and errStr are passed through, unlike the fixed codes 1
            // and 2 in loginAccount.
            callback.onFailure(resp.errCode, resp.errStr, TYPE_WEIXIN);
            return;
        }
        openId = resp.openId;
        // For WeChat the token slot holds the one-time auth code, not an access token, and
        // loginPlatform hands that code to fastBindWeixin.
        accessToken = ((SendAuth.Resp) resp).code;
        callback.onStatus(TYPE_WEIXIN);
    }

    @Override
    protected void loginPlatform(String openId, String token, AccountManager.LoginCallback callback) {
        UserAccountManager.getInstance().fastBindWeixin(openId, token, new PlatformLoginListener(TYPE_WEIXIN, callback));
    }
}
