package cn.elreza.ko.proxy;

import android.app.Activity;

import cn.elreza.ko.managers.AccountManager;

/**
 * 百度账号：需要百度客户端授权。本构建不带百度登录 SDK，等同于客户端未安装，回调 onFailure，错误码 1。
 */
public class BaiduAccountProxy extends AccountProxy {

    @Override
    public int getAccountType() {
        return TYPE_BAIDU;
    }

    @Override
    public void loginAccount(Activity activity, AccountManager.LoginCallback callback) {
        LOG.w("loginAccount() Baidu app not installed");
        if (callback != null) {
            callback.onFailure(1, "Baidu app not installed", TYPE_BAIDU);
        }
    }
}
