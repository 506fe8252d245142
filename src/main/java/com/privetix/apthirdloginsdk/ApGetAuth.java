/*
 * Runs a two-step authorisation over HTTP GET: it first requests a signature for the app, then
 * uses the returned sign and sign_time to request an auth code, and reports the code and state or
 * an error to the callback. Both request hosts are resolved through ServerConfigsManager from the
 * user server setting. The first request asks ApHttpNetUtil to save the response cookies, which
 * the second request then sends once. The callbacks run on the worker thread that ApHttpNetUtil
 * starts, not on the caller's thread.
 */
package com.privetix.apthirdloginsdk;

import android.net.Uri;
import android.text.TextUtils;

import cn.elreza.ko.net.ServerConfigsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ApGetAuth {
    public static void getSign(final String appId, final String scope, String packageName, String appSign, String state, final String bid, final ApAuthCallback apAuthCallback) {
        // Only scope and state are URL-encoded; the other parameters are appended as given, so
        // they must already be URL-safe.
        String signUrl = ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().userServer,
                "http://usercenter.example/index.php/oauth/sign") + "?" +
                "app_id=" + appId +
                "&scope=" + Uri.encode(scope) +
                "&package_name=" + packageName +
                "&app_sign=" + appSign +
                "&platform=" + "android" +
                "&bid=" + bid +
                "&state=" + Uri.encode(state);
        // Passing true stores the Set-Cookie values of the sign response for the code request.
        ApHttpNetUtil.get(signUrl, true, new ApHttpNetUtil.HttpCallBackListen() {
            @Override
            public void onError() {
                if (apAuthCallback != null) {
                    apAuthCallback.fail("网络异常");
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject signResObj = new JSONObject(result);
                    // optInt yields 0 when code is missing, so a body without a code field counts
                    // as success.
                    int signCode = signResObj.optInt("code");
                    if (signCode == 0) {
                        // data is read as a string and parsed again, so a missing data field
                        // throws JSONException and is reported as a parse error.
                        JSONObject jsonData = new JSONObject(signResObj.optString("data"));
                        String sign = jsonData.optString("sign");
                        String signTime = jsonData.optString("sign_time");
                        String codeUrl = ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().userServer,
                                "http://usercenter.example/index.php/oauth/code") + "?" +
                                "app_id=" + appId +
                                "&scope=" + Uri.encode(scope) +
                                "&bid=" + bid +
                                "&sign=" + sign +
                                "&sign_time=" + signTime;
                        // Passing false means no cookie is saved from the code response.
                        ApHttpNetUtil.get(codeUrl, false, new ApHttpNetUtil.HttpCallBackListen() {
                            @Override
                            public void onError() {
                                if (apAuthCallback != null) {
                                    apAuthCallback.fail("网络异常");
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject codeResObj = new JSONObject(result);
                                    int code = codeResObj.optInt("code");
                                    String data = codeResObj.optString("data");
                                    String msg = codeResObj.optString("msg");
                                    // A non-zero code reports the server's msg, or a default
                                    // message when msg is empty.
                                    if (code == 0) {
                                        JSONObject jsonObject = new JSONObject(data);
                                        String authCode = jsonObject.optString("code");
                                        String state = jsonObject.optString("state");
                                        if (apAuthCallback != null) {
                                            apAuthCallback.success(authCode, state);
                                        }
                                    } else {
                                        msg = TextUtils.isEmpty(msg) ? "授权失败" : msg;
                                        if (apAuthCallback != null) {
                                            apAuthCallback.fail(msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (apAuthCallback != null) {
                                        apAuthCallback.fail("数据异常");
                                    }
                                }
                            }
                        });
                    } else {
                        String msg = signResObj.optString("msg");
                        // Falls back to a default message when the sign response has no msg.
                        msg = TextUtils.isEmpty(msg) ? "获取sign失败" : signResObj.optString("msg");
                        if (apAuthCallback != null) {
                            apAuthCallback.fail(msg);
                        }
                    }
                } catch (JSONException e) {
                    if (apAuthCallback != null) {
                        apAuthCallback.fail("Json解析异常");
                    }
                }
            }
        });
    }
}
