/*
 * Runs the phone-account login and passes its result on. onCreate shows a layout and starts the
 * login, and onActivityResult either hands the returned code to the loading screen or reports a
 * null result to the SDK callback, then closes this activity.
 */
package com.le.accountoauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

public class AccountControlActivity extends OauthBaseActivity{

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled. Any other code is just logged, and the activity still
        // closes.
        if (requestCode == 2) {
            //乐手机登录|乐视生态登录
            LeAccountOauthSDK.LeAccountOauthCallback callback = LeAccountOauthSDK.getInstance().getCallback();
            // Success needs all three conditions: a non-null intent, a non-empty "code" extra and
            // result code 10001. For example, resultCode 0 with a code present still takes the
            // failure branch.
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("code")) && 10001 == resultCode) {//成功时返回code
                AccountLoginUtil.startLoadingActivity(this, data.getStringExtra("code"), null);
            } else {//登录失败/用户点击返回
                if (callback != null) {
                    // A null map reports failure or cancellation. If no callback is registered,
                    // nothing is reported.
                    callback.onOauthResult(null);
                }
             }
        } else {
            Log.e("LeSuperPhoneLoginError", "requestCode:" + requestCode + "resultCode:" + resultCode);
        }
        // Runs on every path, so this activity closes once any result comes back.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "le_oauth_activity_control"));
        AccountLoginUtil.loginLeSuperPhoneAccount(this);
    }
}
