/*
 * Routes login, activity results, rebinding and account-change checks through one AccountProxy
 * held by a process-wide singleton. login and checkAccountChanged replace that proxy whenever its
 * account type differs from the requested one. Later handleActivityResult and bindAccount calls
 * therefore go to whichever proxy the most recent of those two calls left in place.
 */
package cn.elreza.ko.managers;

import android.app.Activity;
import android.content.Intent;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.proxy.AccountProxy;

public class AccountManager {
    public static final Logger LOG = Logger.getLogger(AccountManager.class);

    /**
     * The manager only invokes onFailure itself, with error code 3, when no proxy can be created
     * for the requested type; every other callback is passed to the proxy.
     */
    public static interface LoginCallback {
        /** 授权过程的状态通知 */
        public void onStatus(int status);

        /** 授权失败回调 */
        public void onFailure(int errorCode, String errorMessage, int accountType);

        public void onAccountChanged(int accountType);

        public void onAccountBound(String deviceId);
        public void onBindFailure(int errorCode, String errorMessage, int accountType);
        
        public void onLoggedOut(int accountType);
        public void onCancelled();
    }

    public AccountProxy accountProxy;
    private static AccountManager instance;
    private static final Object lock = new Object();

    private AccountManager() {
    }

    public final static AccountManager getInstance() {
        // Creation happens under the lock so that concurrent first callers all receive the same
        // instance.
        synchronized (lock) {
            if (null == instance) {
                instance = new AccountManager();
            }
            return instance;
        }
    }

    public final void login(Activity activity, int accountType, LoginCallback callback) {
        // 判断当前使用的account proxy是不是期望的类型
        if (accountProxy == null) {
            // create may return null for a type it cannot serve; the check below reports that to
            // the callback.
            accountProxy = AccountProxy.create(accountType);
        }

        if (accountProxy == null) {
            LOG.w("loginAccount() mAccountProxy == null");
            if (callback != null) {
                callback.onFailure(3,
                        "Login type invalid!", accountType);
            }
            return;
        }

        // A proxy left by an earlier call for a different type is dropped here. For example, a
        // proxy of type 1 followed by login(…, 2, …) creates a new type-2 proxy.
        if (accountProxy.getAccountType() != accountType) {
            accountProxy = AccountProxy.create(accountType);
        }

        // The replacement can be null, which leaves the field null, so the next call starts again
        // from create.
        if (accountProxy == null) {
            LOG.w("loginAccount() mAccountProxy == null 2");
            if (callback != null) {
                callback.onFailure(3,
                        "Login type changed to invalid!", accountType);
            }
            return;
        }

        accountProxy.loginAccount(activity, callback);
    }

    public final void handleActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data, LoginCallback callback) {
        // Does nothing until login or checkAccountChanged has set a proxy.
        if (accountProxy != null) {
            accountProxy.onActivityResult(activity, requestCode, resultCode, data, callback);
        }
    }

    public final void bindAccount(Activity activity, String accountId, LoginCallback callback) {
        // A null activity, a null id or a missing proxy returns silently without notifying the
        // callback.
        if (activity != null && accountId != null) {
            if (accountProxy != null) {
                accountProxy.bindAccountAgain(activity, accountId, callback);
            }
        }
    }

    public final void checkAccountChanged(Activity activity, int accountType, LoginCallback callback) {
        // Uses the same replacement rule as login, but a null proxy is not reported to the
        // callback.
        if (accountProxy == null || accountProxy.getAccountType() != accountType) {
            accountProxy = AccountProxy.create(accountType);
        }

        if (accountProxy != null) {
            accountProxy.checkAccountChanged(activity, callback);
        }
    }
}
