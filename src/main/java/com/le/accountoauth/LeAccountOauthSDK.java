package com.le.accountoauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.le.accountoauth.activity.AccountControlActivity;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.accountoauth.utils.AccountManagerUtil;
import com.le.accountoauth.utils.Record;
import com.letv.android.agent.aidl.ICheckUidCallback;
import com.letv.android.agent.aidl.ICheckUserInfoManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry of the Le account sign-in. It keeps the app's id, secret, scope and callback for the
 * sign-in screens, and picks the way in: the phone's own Le account on a Le phone, the last saved
 * account, the saved-account list when switching, or the web login page.
 */
public class LeAccountOauthSDK {

    private static final String TAG = "LeAccountOauthSDK";
    /** The Le phone's account agent, which answers which account the phone is signed in with. */
    private static final String AGENT_PACKAGE = "com.letv.android.agent";
    private static final String AGENT_CHECK_ACTION = "com.letv.android.agent.aidl.ICheckUserInfoManager";

    /** onLeEcoPhoneAccountChanged: the phone's account is the saved one. */
    public static final int PHONE_ACCOUNT_SAME = 0;
    /** onLeEcoPhoneAccountChanged: the phone is signed in with another account, or none. */
    public static final int PHONE_ACCOUNT_CHANGED = 1;

    private static LeAccountOauthSDK sInstance;

    private String appId;
    private String appSecret;
    private String appScope = "";
    private LeAccountOauthCallback callback;
    private Context appContext;

    public static synchronized LeAccountOauthSDK getInstance() {
        if (sInstance == null) {
            sInstance = new LeAccountOauthSDK();
        }
        return sInstance;
    }

    private LeAccountOauthSDK() {
    }

    /**
     * Starts the sign-in. The result reaches callback.onOauthResult (null when it failed), and
     * leaving the screens reaches onOauthBackClick.
     *
     * @param isChangeAccount true to choose among the saved accounts instead of signing in with
     *                        the last one
     */
    public void StartLoginOauthAccount(Activity activity, String appId, String appSecret, String scope,
            LeAccountOauthCallback callback, boolean isChangeAccount) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.appScope = scope == null ? "" : scope;
        this.callback = callback;
        this.appContext = activity.getApplicationContext();

        if (AccountLoginUtil.isLePhone(activity)) {
            Intent intent = new Intent(activity, AccountControlActivity.class);
            activity.startActivity(intent);
            return;
        }
        ArrayList<Record> records = AccountManagerUtil.getInstance().getAllAccount(activity);
        if (records != null && !records.isEmpty()) {
            if (isChangeAccount) {
                AccountLoginUtil.openAccountManagerActivity(activity);
            } else {
                // The list is sorted newest first.
                AccountLoginUtil.startLoadingActivity(activity, null, records.get(0));
            }
        } else {
            AccountLoginUtil.loginOtherAccount(activity);
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppScope() {
        return appScope;
    }

    public LeAccountOauthCallback getCallback() {
        return callback;
    }

    /**
     * Asks the Le phone's account agent which account the phone is signed in with and tells the
     * callback whether it is still the saved one. Nothing is reported when the agent cannot be
     * reached.
     */
    public void checkLeEcoPhoneAccountChanged(final Record savedRecord) {
        if (appContext == null || savedRecord == null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Intent intent = new Intent(AGENT_CHECK_ACTION);
        intent.setPackage(AGENT_PACKAGE);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final ServiceConnection self = this;
                ICheckUserInfoManager manager = ICheckUserInfoManager.Stub.asInterface(service);
                try {
                    manager.checkUid(savedRecord.uid, null, null, new ICheckUidCallback.Stub() {
                        @Override
                        public void checkUid(final String uidValue) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean changed = TextUtils.isEmpty(uidValue) || !uidValue.equals(savedRecord.uid);
                                    if (callback != null) {
                                        callback.onLeEcoPhoneAccountChanged(
                                                changed ? PHONE_ACCOUNT_CHANGED : PHONE_ACCOUNT_SAME, changed);
                                    }
                                    appContext.unbindService(self);
                                }
                            });
                        }
                    });
                } catch (RemoteException e) {
                    Log.e(TAG, "account check failed", e);
                    appContext.unbindService(self);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                appContext.unbindService(connection);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "account agent not reachable", e);
        }
    }

    /**
     * Results of the sign-in screens.
     */
    public interface LeAccountOauthCallback {
        /**
         * @param map the signed-in user (access_token, letv_uid, nickname, ...), null on failure
         */
        void onOauthResult(HashMap<String, Object> map);

        void onOauthBackClick();

        /**
         * @param state PHONE_ACCOUNT_SAME or PHONE_ACCOUNT_CHANGED
         */
        void onLeEcoPhoneAccountChanged(int state, boolean isChanged);
    }
}
