/*
 * One onActivityResult handles both login and the account check. A session extra means a new
 * authorization. A uid extra alone is the client's answer to checkAccountChanged. Neither means
 * the user backed out. Binding replaces the base platform login with bindBaidu.
 */
package cn.elreza.ko.proxy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.managers.AccountManager;

import com.baidu.android.invokerappsearch.InvokerUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度账号：InvokerUtil.startSSO 请百度客户端授权，结果（ssosession：uid 与 access_token）在 onActivityResult
 * 到达后回调 onAccountBound(uid)，界面再以它绑定：baidubind.do 绑定本机游客账号并登录。没有客户端时回调 onFailure，
 * 错误码 1；用户取消回调 onCancelled。checkAccountChanged 请客户端比对已授权的 uid。
 */
public class BaiduAccountProxy extends AccountProxy {
    /** 本构建在百度的 client id（占位值） */
    private static final String CLIENT_ID = "ko_arena";

    @Override
    public int getAccountType() {
        return TYPE_BAIDU;
    }

    @Override
    public void loginAccount(Activity activity, AccountManager.LoginCallback callback) {
        // A false return from startSSO is taken to mean the client is missing. With a null
        // callback nothing is reported.
        if (!InvokerUtil.startSSO(activity, CLIENT_ID, "basic") && callback != null) {
            LOG.w("loginAccount() Baidu app not installed");
            callback.onFailure(1, "Baidu app not installed", TYPE_BAIDU);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            AccountManager.LoginCallback callback) {
        if (data == null || callback == null) {
            return;
        }
        String session = data.getStringExtra(InvokerUtil.EXTRA_SESSION);
        // The session is checked first, so a result carrying both extras is handled as a login,
        // not as a check.
        if (session != null) {
            try {
                JSONObject sso = new JSONObject(session);
                // getString throws when a key is missing, which reports code 2. If only
                // access_token is missing, openId has already been overwritten.
                openId = sso.getString("uid");
                accessToken = sso.getString("access_token");
                callback.onAccountBound(openId);
            } catch (JSONException e) {
                callback.onFailure(2, "Baidu session unreadable", TYPE_BAIDU);
            }
        } else if (data.hasExtra(InvokerUtil.EXTRA_UID)) {
            // Here openId is only compared, not replaced, and the same uid reports nothing.
            if (!TextUtils.equals(openId, data.getStringExtra(InvokerUtil.EXTRA_UID))) {
                callback.onAccountChanged(TYPE_BAIDU);
            }
        } else {
            callback.onCancelled();
        }
    }

    @Override
    public void checkAccountChanged(Activity activity, AccountManager.LoginCallback callback) {
        // No callback is used here; the answer returns later through onActivityResult with the uid
        // extra.
        if (!TextUtils.isEmpty(openId)) {
            InvokerUtil.checkUidChanged(activity, openId);
        }
    }

    @Override
    protected void loginPlatform(String openId, String token, AccountManager.LoginCallback callback) {
        // The token is the access_token that onActivityResult stored. The shared listener saves
        // TYPE_BAIDU as "account_type" on success.
        UserAccountManager.getInstance().bindBaidu(openId, token, "", "", "",
                new PlatformLoginListener(TYPE_BAIDU, callback));
    }
}
