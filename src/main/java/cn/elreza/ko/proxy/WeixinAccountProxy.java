package cn.elreza.ko.proxy;

import android.app.Activity;

import cn.elreza.ko.managers.AccountManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信账号：通过微信客户端授权。微信未安装（注册不到微信）时回调 onFailure，错误码 1。
 */
public class WeixinAccountProxy extends AccountProxy {

    @Override
    public int getAccountType() {
        return TYPE_WEIXIN;
    }

    @Override
    public void loginAccount(Activity activity, AccountManager.LoginCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
        if (!api.registerApp(null)) {
            LOG.w("loginAccount() WeChat not installed");
            if (callback != null) {
                callback.onFailure(1, "WeChat not installed", TYPE_WEIXIN);
            }
            return;
        }
        // 本构建的微信 SDK 只有支付部分，没有授权请求可发
        LOG.w("loginAccount() WeChat auth not available");
        if (callback != null) {
            callback.onFailure(2, "WeChat auth not available", TYPE_WEIXIN);
        }
    }
}
