/*
 * Stand-in for the Baidu app's sign-on screen (outside code; the Baidu app can't be had). The host installs it for
 * the two actions InvokerUtil starts for a result, as on a phone with the Baidu app where its user approves:
 * the SSO request gets the phone's Baidu user and a fresh access token, the uid-change request that user's uid.
 */
package com.baidu.sumeru.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SsoActivity extends Activity {

    /** The Baidu user signed in on this phone's Baidu app. */
    public static final String UID = "BAIDU_STANDIN_USER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        if ("com.baidu.sumeru.sso.intent.action.uidChangeAction".equals(getIntent().getAction())) {
            answer.putExtra("uid", UID);
        } else {
            try {
                answer.putExtra("ssosession", new JSONObject().put("uid", UID)
                        .put("access_token", UUID.randomUUID().toString().replace("-", "")).toString());
            } catch (JSONException e) {
                answer.putExtra("error", e.toString());
            }
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
