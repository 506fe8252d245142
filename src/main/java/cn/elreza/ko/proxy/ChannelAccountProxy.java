package cn.elreza.ko.proxy;

import android.app.Activity;

import cn.elreza.ko.managers.AccountManager;

/**
 * 渠道 SDK 账号（类型 8、11）：需要渠道的账号 SDK 授权。本构建不带渠道账号 SDK，
 * 等同于渠道客户端未安装，回调 onFailure，错误码 1。
 */
public class ChannelAccountProxy extends AccountProxy {
    private final int accountType;

    public ChannelAccountProxy(int accountType) {
        this.accountType = accountType;
    }

    @Override
    public int getAccountType() {
        return accountType;
    }

    @Override
    public void loginAccount(Activity activity, AccountManager.LoginCallback callback) {
        LOG.w("loginAccount() channel account app not installed, type " + accountType + " silent " + ProxyFlags.enabled);
        if (callback != null) {
            callback.onFailure(1, "channel account app not installed", accountType);
        }
    }
}
