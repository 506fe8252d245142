/*
 * Runs the server side of a login as a chain of asynchronous requests and reports progress through
 * an AccountOauthListener. getAccessToken trades an authorization code for a uid, an access token
 * and a refresh token, then getUserBasicInfo fetches the profile and builds a Record. When the
 * profile request answers with error_code 1006, refreshAccessToken gets new tokens and calls
 * getUserBasicInfo again. A step ends by starting the next request or by calling
 * onAccountOauthFinished, with null for a failed response, a JSON error or a request that could
 * not be sent. A refresh that itself answers 1006 clears every stored account and opens a login
 * screen instead.
 */
package com.le.accountoauth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.activity.AccountControlActivity;
import com.le.accountoauth.request.HttpsRequest;
import com.le.accountoauth.request.RequestUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录业务工具类
 * 用于请求数据的接口的封装
 */
public class AccountOauthUtil {


    /**
     * 在openAPI登录后回调中调用此函数获取AccessToken
     */
    public static void getAccessToken(final Context context, String code, final AccountOauthListener listener) {
        // Runs when the token request completes. A missing response, a status other than 1, or any
        // absent result field ends the flow with null.
        HttpsRequest.RequestCallbackForHttps requestCallback = new HttpsRequest.RequestCallbackForHttps() {
            @Override
            public void onFinishRequest(int what, JSONObject jsonObj) {
                try {
                    if (jsonObj != null && RequestUtil.safeInteger(jsonObj.getString("status")) == 1) {
                    	JSONObject result = jsonObj.getJSONObject("result");
                    	String uid = result.getString("letv_uid");
                    	String accessToken = result.getString("access_token");
                    	String refreshToken = result.getString("refresh_token");
                    	// The refresh token is passed along so getUserBasicInfo can store it in
                    	// the Record and use it if the access token is rejected.
                    	getUserBasicInfo(context, uid, accessToken, refreshToken, listener);
                    } else {
                        listener.onAccountOauthFinished(null);
                    }
                } catch (JSONException e) {
                    listener.onAccountOauthFinished(null);
                }
            }
        };

        // The start callback fires before the request is sent, so the caller sees start and then
        // finished even when sending fails at once.
        listener.onAccountOauthStart();
        boolean result = RequestUtil.getAccessTokenFromServer(requestCallback, context, LeAccountOauthSDK.getInstance().getAppId(), LeAccountOauthSDK.getInstance().getAppSecret(), code, "https://sso.le.com/oauth_default.html");
        // A false return means no request went out and no callback will run, so the listener is
        // finished here.
        if (!result) {
            listener.onAccountOauthFinished(null);
        }
    }

    /**
     * 获取用户基本信息
     */
    public static void getUserBasicInfo(final Context context, final String uid, final String accessToken, final String refresh_token, final AccountOauthListener listener) {
        boolean b = RequestUtil.getUserBasicInfoFromServer(new HttpsRequest.RequestCallbackForHttps() {
            @Override
            public void onFinishRequest(int what, JSONObject jsonObj) {
                try {
                    // Success needs a non-null response whose status parses to 1.
                    if (jsonObj != null && RequestUtil.safeInteger(jsonObj.getString("status")) == 1) {
                        // The map given to onAccountOauthFinished uses the server's field names,
                        // including the four avatar size keys, and adds the access token.
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        JSONObject json = jsonObj.getJSONObject("result");
                        String uid = json.getString("letv_uid");
                        String nickName = json.getString("nickname");
                        result.put("letv_uid", uid);
                        result.put("nickname", nickName);
                        result.put("access_token", accessToken);
                        result.put("file_300*300", json.getString("file_300*300"));
                        result.put("file_200*200", json.getString("file_200*200"));
                        result.put("file_70*70", json.getString("file_70*70"));
                        result.put("file_50*50", json.getString("file_50*50"));
                        Record currentLoginAccountInfo = new Record();
                        currentLoginAccountInfo.uid = uid;
                        currentLoginAccountInfo.accessToken = accessToken;
                        currentLoginAccountInfo.refreshToken = refresh_token;
                        currentLoginAccountInfo.nikeName = nickName;
                        // loginTime is the local clock in milliseconds, which AccountManagerUtil
                        // uses to put the newest account first.
                        currentLoginAccountInfo.loginTime = System.currentTimeMillis();
                        currentLoginAccountInfo.avatarUrl = json.getString("file_200*200");
                        // onAccountOauthRecord is called before onAccountOauthFinished, so a
                        // listener can store the Record before it handles the final result.
                        listener.onAccountOauthRecord(currentLoginAccountInfo);
                        listener.onAccountOauthFinished(result);
                    } else if (jsonObj != null && jsonObj.getString("error_code").equals("1006")) {
                        refreshAccessToken(context, refresh_token, uid, listener);
                    } else {
                        listener.onAccountOauthFinished(null);
                    }
                } catch (JSONException e) {
                    listener.onAccountOauthFinished(null);
                }
            }
        }, context, LeAccountOauthSDK.getInstance().getAppId(), uid, accessToken);

        if (!b) {
            listener.onAccountOauthFinished(null);
        }
    }

    /***
     *刷新accessToken
     * @param context
     * @param refresh_token
     * @param uid
     */
    private static void refreshAccessToken(final Context context, final String refresh_token, final String uid, final AccountOauthListener listener) {
        boolean b = RequestUtil.refreshAccessToken(new HttpsRequest.RequestCallbackForHttps() {
            @Override
            public void onFinishRequest(int what, JSONObject jsonObj) {
                try {
                    if (jsonObj != null && RequestUtil.safeInteger(jsonObj.getString("status")) == 1) {
                        // The new tokens go back through getUserBasicInfo with the original uid.
                        // optString gives an empty string rather than throwing when a token is
                        // missing.
                        getUserBasicInfo(context, uid, jsonObj.getJSONObject("result").optString("access_token"), jsonObj.getJSONObject("result").optString("refresh_token"), listener);
                    } else if (jsonObj != null && jsonObj.optString("error_code").equals("1006")) {
                        // A refresh rejected with error_code 1006 clears every stored account and
                        // sends the user to log in again. In this branch the listener gets no
                        // finished call.
                        AccountManagerUtil.getInstance().removeAllAccount(context);
                        // isLePhone picks the screen: AccountControlActivity when the agent
                        // activity resolves, otherwise the in-app login screen started for a
                        // result.
                        if (AccountLoginUtil.isLePhone(context)) {
                            //拉起乐视手机登录注册页面
                            Intent intent = new Intent();
                            intent.setClass(context, AccountControlActivity.class);
                            context.startActivity(intent);
                        } else {
                            //拉起第三方账户登录页面
                            AccountLoginUtil.loginOtherAccount((Activity) context);
                        }
                    } else {
                        listener.onAccountOauthFinished(null);
                    }
                } catch (JSONException e) {
                    listener.onAccountOauthFinished(null);
                }
            }
        }, context, LeAccountOauthSDK.getInstance().getAppId(), uid, refresh_token);

        if (!b) {
            listener.onAccountOauthFinished(null);
        }
    }

    /***
     * 返回信息回调
     */

    public interface AccountOauthListener {
        /**
         * 过程开始调用
         */
        void onAccountOauthStart();

        /**
         * 过程结束时调用该方法
         *
         * @param response
         */
        void onAccountOauthFinished(HashMap<String, Object> response);

        /**
         * 记录返回的登录账户信息用于持久化存储记录使用
         */
        void onAccountOauthRecord(Record record);
    }
}
