/*
 * One class serves both channel types and keeps the type it was created with, so callbacks and the
 * saved "account_type" tell 8 and 11 apart. loginAccount starts the SDK's authorization and moves
 * its answers onto the main thread. On success, the stored code lets a later bindAccount pass its
 * openId check. loginPlatform replaces the base login with bindThirdParty.
 */
package cn.elreza.ko.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.managers.AccountManager;

import com.privetix.apthirdloginsdk.ApAuthCallback;
import com.privetix.apthirdloginsdk.ApInsideAuth;

import java.io.UnsupportedEncodingException;

/**
 * 渠道账号（类型 8、11）：Privetix 授权。ApInsideAuth 向 Privetix 用户中心取得本应用的授权码，授权码即该用户
 * 在本应用的 openId 与 token，得到后回调 onStatus；绑定时由 third_oauth_bind.do 绑定本机游客账号并登录。
 * 授权失败回调 onFailure，错误码 2。
 */
public class ChannelAccountProxy extends AccountProxy {
    /** 本构建在 Privetix 的应用 id 与业务 id（占位值） */
    private static final String PRIVETIX_APP_ID = "100001";
    private static final String PRIVETIX_BID = "ko_arena";

    private final int accountType;

    public ChannelAccountProxy(int accountType) {
        this.accountType = accountType;
    }

    @Override
    public int getAccountType() {
        return accountType;
    }

    @Override
    public void loginAccount(Activity activity, final AccountManager.LoginCallback callback) {
        LOG.i("loginAccount() Privetix, type " + accountType + " silent " + ProxyFlags.enabled);
        // 用户中心的回答在网络线程上到达，回调回到主线程
        final Handler main = new Handler(Looper.getMainLooper());
        ApInsideAuth.getInstance().startAuth(PRIVETIX_APP_ID, activity.getPackageName(), "", "", PRIVETIX_BID,
                new ApAuthCallback() {
                    @Override
                    public void success(final String authCode, String state) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                // Both fields get the same auth code, so bindThirdParty receives
                                // it as openId and again as token.
                                openId = authCode;
                                accessToken = authCode;
                                if (callback != null) {
                                    callback.onStatus(accountType);
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(final String err) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // A failure does not clear openId or accessToken left by an
                                    // earlier success, so bindAccount still finds them set.
                                    callback.onFailure(2, err, accountType);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void loginPlatform(String openId, String token, AccountManager.LoginCallback callback) {
        try {
            // bindThirdParty declares UnsupportedEncodingException, which is turned into a bind
            // failure with code 2 instead of being thrown to the caller.
            UserAccountManager.getInstance().bindThirdParty(0, accountType, openId, token, "", "",
                    new PlatformLoginListener(accountType, callback));
        } catch (UnsupportedEncodingException e) {
            callback.onBindFailure(2, e.toString(), accountType);
        }
    }
}
