package cn.elreza.ko.proxy;

import android.app.Activity;

import cn.elreza.ko.managers.AccountManager;

/**
 * QQ账号：需要QQ客户端授权。本构建不带QQ登录 SDK，等同于客户端未安装，回调 onFailure，错误码 1。
 */
public class QQAccountProxy extends AccountProxy {

    @Override
    public int getAccountType() {
        return TYPE_QQ;
    }

    @Override
    public void loginAccount(Activity activity, AccountManager.LoginCallback callback) {
        LOG.w("loginAccount() QQ app not installed");
        if (callback != null) {
            callback.onFailure(1, "QQ app not installed", TYPE_QQ);
        }
    }
}
