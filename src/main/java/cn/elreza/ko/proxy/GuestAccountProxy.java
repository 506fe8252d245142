/*
 * Guests need no authorization, so loginAccount goes straight to the platform guest login and
 * bindAccount repeats it, ignoring openId. Both report through the shared listener, which saves
 * type 0 on success.
 */
package cn.elreza.ko.proxy;

import android.app.Activity;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.managers.AccountManager;

/**
 * 游客账号：不需要第三方授权，直接登录（或注册）平台游客账号
 */
public class GuestAccountProxy extends AccountProxy {

    @Override
    public int getAccountType() {
        return TYPE_GUEST;
    }

    @Override
    public void loginAccount(Activity activity, AccountManager.LoginCallback callback) {
        UserAccountManager.getInstance().loginGuestAccount(new PlatformLoginListener(TYPE_GUEST, callback));
    }

    @Override
    public void bindAccount(Activity activity, AccountManager.LoginCallback callback) {
        loginAccount(activity, callback);
    }

    @Override
    public void checkAccountChanged(Activity activity, AccountManager.LoginCallback callback) {
        // 游客账号只属于本机，不会在别处变更
    }
}
