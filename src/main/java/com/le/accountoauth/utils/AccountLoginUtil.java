/*
 * Static helpers that start the account login screens and keep a first-launch flag in
 * LeSettingManager storage. isLePhone checks whether a fixed external agent activity can be
 * resolved. loginLeSuperPhoneAccount opens that agent and falls back to loginOtherAccount, the
 * in-app login screen, when the launch throws. Both login paths use startActivityForResult, so the
 * calling Activity gets the outcome in onActivityResult under PHONE_ACCOUNT_REQUEST_CODE or
 * OTHER_ACCOUNT_REQUEST_CODE. startLoadingActivity passes an auth code and an optional cached
 * Record to the loading screen.
 */
package com.le.accountoauth.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.activity.AccountManagerActivity;
import com.le.accountoauth.activity.LeLoadingActivity;
import com.le.accountoauth.activity.OauthLoginLetvAccountActivity;
import com.le.tools.utils.LeSettingManager;

public class AccountLoginUtil {
    /**
     * 乐视账户登录请求码
     */
    public static final int ACCOUNT_AUTH = 10001;
    /**
     * 乐视相关：跳转到第三方账户登录页的请求码
     */
    public static final int OTHER_ACCOUNT_REQUEST_CODE = 1;
    /**
     * 乐视相关：跳转到乐视超级手机账户登录页的请求码
     */
    public static final int PHONE_ACCOUNT_REQUEST_CODE = 2;
    /**
     * 登录相关参数的key值
     */
    public static final String AUTH_CODE = "code";
    /**
     * OPEN_ID, SCOPE and SECRET_KEY equal the literal extra names used in
     * loginLeSuperPhoneAccount, so renaming one side alone breaks the match.
     */
    public static final String OPEN_ID = "openid";//申请的appid
    public static final String SCOPE = "scope";//权限列表
    public static final String SECRET_KEY = "secret_key";//申请的appkey
    /***
     * 首次打开app的标志位
     */
    private static final String IS_FIRST_OPEN_APP = "isFirstOpenApp";

    /**
     * 判断是否是首次打开app
     */
    public static boolean isFirstOpenApp(Context context) {
        // Defaults to true when the flag was never written, so a fresh install counts as a first
        // open until setFirstOpenApp stores false.
        return LeSettingManager.get(context).getBoolean(IS_FIRST_OPEN_APP, true);
    }

    /**
     * 检测设备是否为乐视手机
     */
    public static boolean isLePhone(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.letv.android.agent", "com.letv.android.agent.GuideActivity");
        // True only when the package manager resolves that explicit component, meaning the agent
        // app with that activity is installed; no lookup flags are passed.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * 跳转到乐视超级手机终端账户登录流程
     */
    public static void loginLeSuperPhoneAccount(Activity context) {
        ComponentName cn = new ComponentName("com.letv.android.agent", "com.letv.android.agent.GuideActivity");
        try {
            Intent mIntent = new Intent();
            mIntent.putExtra("openid", LeAccountOauthSDK.getInstance().getAppId());
            mIntent.putExtra("secret_key", LeAccountOauthSDK.getInstance().getAppSecret());
            mIntent.putExtra("scope", LeAccountOauthSDK.getInstance().getAppScope());
            mIntent.setComponent(cn);
            // The result comes back to the caller's onActivityResult with request code 2.
            context.startActivityForResult(mIntent, PHONE_ACCOUNT_REQUEST_CODE);
        } catch (Exception e) {
            // If starting the external activity throws, for instance because the component is
            // absent, the user is sent to the in-app login screen instead.
            AccountLoginUtil.loginOtherAccount(context);
        }
    }

    /**
     * 跳转到第三方登录方式
     */
    public static void loginOtherAccount(Activity context) {
        Intent loginIntent = new Intent();
        loginIntent.setClass(context, OauthLoginLetvAccountActivity.class);
        // The result comes back with request code 1, which lets the caller tell it apart from the
        // agent login.
        context.startActivityForResult(loginIntent, OTHER_ACCOUNT_REQUEST_CODE);
    }


    /**
     * 打开登录管理页
     */
    public static void openAccountManagerActivity(Activity context) {
        Intent loginManagerIntent = new Intent();
        loginManagerIntent.setClass(context, AccountManagerActivity.class);
        // Plain startActivity: the manager page returns no result to the caller.
        context.startActivity(loginManagerIntent);
    }

    /**
     * 设置首次打开app的标志位
     */
    public static boolean setFirstOpenApp(Context context, boolean isFirst) {
        // Returns the outcome of the synchronous commit, false when the write failed.
        return LeSettingManager.edit(context).putBoolean(IS_FIRST_OPEN_APP, isFirst).commit();
    }

    /****
     * 启动过渡加载页
     * 判断是否缓存有账户信息
     */
    public static void startLoadingActivity(Context context, String code, Record record) {
        Intent intent = new Intent();
        intent.setClass(context, LeLoadingActivity.class);
        // The flag tells the loading screen whether it resumes a cached account. It is true
        // exactly when record is non-null, and the Record itself travels as a Serializable extra.
        intent.putExtra("IS_CACHE_ACCOUNT_LOGIN", record != null);
        intent.putExtra("LE_LOADING_DATA_CODE", code);
        intent.putExtra("LE_LOADING_DATA_CACHE_RECORD", record);
        context.startActivity(intent);
    }
    
}
