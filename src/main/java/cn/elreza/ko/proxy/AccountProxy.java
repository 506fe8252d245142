/*
 * Every account type here runs the same two-step login: a subclass's loginAccount gets third-party
 * credentials into openId and accessToken, then bindAccount passes them through loginPlatform to
 * UserAccountManager. The platform's answer comes back through PlatformLoginListener to the
 * caller's LoginCallback. openId is the state shared between the steps: bindAccount fails until it
 * is set, and checkAccountChanged compares it with the openId the platform has logged in.
 */
package cn.elreza.ko.proxy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.calvilio.user.sdk.core.UserManager;

/**
 * 一种账号类型的登录代理。
 * <p>
 * 登录分两步：{@link #loginAccount} 取得第三方授权后回调 {@link AccountManager.LoginCallback#onStatus}，
 * 界面再调用 {@link #bindAccount} 用授权登录平台账号，成功时回调
 * {@link AccountManager.LoginCallback#onLoggedOut}（界面据此进入首页），失败时回调
 * {@link AccountManager.LoginCallback#onBindFailure}。
 */
public abstract class AccountProxy {
    protected static final Logger LOG = Logger.getLogger(AccountProxy.class);

    /** 游客 */
    public static final int TYPE_GUEST = 0;
    /** 微信 */
    public static final int TYPE_WEIXIN = 1;
    /** 百度 */
    public static final int TYPE_BAIDU = 2;
    /** QQ */
    public static final int TYPE_QQ = 3;
    /** 渠道 SDK 账号 */
    public static final int TYPE_CHANNEL = 8;
    /** 渠道 SDK 账号（每次启动重新授权） */
    public static final int TYPE_CHANNEL_RELOGIN = 11;

    /** 第三方授权得到的 openId 和 token，授权前为 null */
    protected String openId;
    protected String accessToken;

    /**
     * 按账号类型创建代理；没有对应代理的类型返回 null
     */
    public static AccountProxy create(int accountType) {
        // For example, create(11) returns a ChannelAccountProxy whose getAccountType() reports 11,
        // so the saved type keeps the relogin variant apart from 8. Any type without a case, such
        // as 4, logs a warning and returns null, so callers must check the result.
        switch (accountType) {
            case TYPE_GUEST:
                return new GuestAccountProxy();
            case TYPE_WEIXIN:
                return new WeixinAccountProxy();
            case TYPE_BAIDU:
                return new BaiduAccountProxy();
            case TYPE_QQ:
                return new QQAccountProxy();
            case TYPE_CHANNEL:
            case TYPE_CHANNEL_RELOGIN:
                return new ChannelAccountProxy(accountType);
            default:
                LOG.w("create() no proxy for account type " + accountType);
                return null;
        }
    }

    public abstract int getAccountType();

    /**
     * 开始第三方授权
     */
    public abstract void loginAccount(Activity activity, AccountManager.LoginCallback callback);

    /**
     * 用授权得到的 openId 登录平台账号
     */
    public void bindAccount(Activity activity, AccountManager.LoginCallback callback) {
        // A null or empty openId means no authorization has finished, so the platform is not
        // called at all.
        if (TextUtils.isEmpty(openId)) {
            if (callback != null) {
                callback.onBindFailure(2, "not authorized", getAccountType());
            }
            return;
        }
        loginPlatform(openId, accessToken, callback);
    }

    /**
     * 用界面传回的 openId 重新登录平台账号
     */
    public void bindAccountAgain(Activity activity, String accountId, AccountManager.LoginCallback callback) {
        // Only a different account id clears the stored token, and the platform login then runs
        // with a null token. The same id keeps the token from the last authorization.
        if (!TextUtils.equals(openId, accountId)) {
            openId = accountId;
            accessToken = null;
        }
        bindAccount(activity, callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            AccountManager.LoginCallback callback) {
    }

    /**
     * 已登录账号的 openId 与本代理授权的 openId 不同时回调 onAccountChanged
     */
    public void checkAccountChanged(Activity activity, AccountManager.LoginCallback callback) {
        // With no authorization there is nothing to compare, and with no callback nobody could be
        // told, so the check is skipped.
        if (TextUtils.isEmpty(openId) || callback == null) {
            return;
        }
        String loginOpenId = UserAccountManager.getInstance().getLoginUserOpenId();
        // An empty logged-in openId, with nobody logged in on the platform, does not count as a
        // change.
        if (!TextUtils.isEmpty(loginOpenId) && !TextUtils.equals(loginOpenId, openId)) {
            LOG.i("checkAccountChanged() " + loginOpenId + " -> " + openId);
            callback.onAccountChanged(getAccountType());
        }
    }

    protected void loginPlatform(String openId, String token, final AccountManager.LoginCallback callback) {
        final int type = getAccountType();
        // The type goes to both the platform call and the listener, so the "account_type" saved on
        // success names the proxy that logged in.
        UserAccountManager.getInstance().login3rdPartyAccount(0, token, openId, type,
                new PlatformLoginListener(type, callback));
    }

    /**
     * 平台账号登录结果：0 成功
     */
    protected static final class PlatformLoginListener implements UserManager.OnAccountOperateResultListener {
        private final int accountType;
        private final AccountManager.LoginCallback callback;

        public PlatformLoginListener(int accountType, AccountManager.LoginCallback callback) {
            this.accountType = accountType;
            this.callback = callback;
        }

        @Override
        public void onAccountOperateResult(int result, String desc) {
            // The early return also skips saving "account_type", so a successful login made
            // without a callback is not remembered for the next start.
            if (callback == null) {
                return;
            }
            if (result == 0) {
                // 记住登录类型，下次启动按它自动登录
                SharedPreferenceUtils.setInt(KOApplicationImpl.getAppContext(), "account_type", accountType);
                callback.onLoggedOut(accountType);
            } else {
                callback.onBindFailure(result, desc, accountType);
            }
        }

        @Override
        public void onAccountOperateResult(int result, String desc, String passData) {
            // passData is ignored, and the result is reported just as the two-argument form
            // reports it.
            onAccountOperateResult(result, desc);
        }
    }
}
