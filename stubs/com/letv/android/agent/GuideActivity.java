/*
 * Stand-in for the Le phone's account app (com.letv.android.agent, a system app of Le phones that can't be had):
 * its GuideActivity, which signs an app in with the phone's Le account. The user approves at once: the phone's
 * account (signed in to the Le account server once, then kept) authorizes the app, and the app gets the code
 * (result 10001, extra "code") that AccountControlActivity hands on. The account server is the one the app's
 * setting names (user_calvilio_url). The tests install it with AppHost.installLeAccountApp; without it the phone
 * is no Le phone.
 */
package com.letv.android.agent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.elreza.ko.net.ServerConfigsManager;

public class GuideActivity extends Activity {

    /** The Le account signed in on this phone: its uid and token (null until the user signs in). */
    static String uid;
    private static String token;

    private static final String ACCOUNTS = "https://sso.account.example/oauthopen/";
    private static final String REDIRECT = "https://sso.account.example/oauth_default.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String openId = getIntent().getStringExtra("openid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = null;
                try {
                    code = approve(openId);
                } catch (Exception e) {
                    // no answer from the account server: the sign-in fails
                }
                final String answer = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(answer != null ? 10001 : RESULT_CANCELED, new Intent().putExtra("code", answer));
                        finish();
                    }
                });
            }
        }).start();
    }

    /** The app's code from the phone's account; the user signs in to it first when the phone has none (or it expired). */
    private static synchronized String approve(String openId) throws Exception {
        String code = token == null ? null : authorize(openId, "&access_token=" + token);
        if (code == null) {
            JSONObject result = new JSONObject(read(open(ACCOUNTS + "accesstoken?code="
                    + URLEncoder.encode(authorize(openId, "&force_login=1"), "UTF-8")))).getJSONObject("result");
            uid = result.getString("letv_uid");
            token = result.getString("access_token");
            code = authorize(openId, "&access_token=" + token);
        }
        return code;
    }

    /** The code the account server redirects with, or null when it refuses. */
    private static String authorize(String openId, String login) throws IOException {
        HttpURLConnection c = open(ACCOUNTS + "authorize?response_type=code&client_id=" + openId
                + "&redirect_uri=" + REDIRECT + login);
        c.setInstanceFollowRedirects(false);
        String location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
        c.disconnect();
        return location == null ? null : Uri.parse(location).getQueryParameter("code");
    }

    private static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(ServerConfigsManager.onSettingHost(
                ServerConfigsManager.getServerConfigs().userServer, url)).openConnection();
    }

    private static String read(HttpURLConnection c) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
