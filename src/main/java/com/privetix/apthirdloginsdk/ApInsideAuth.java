/*
 * Lazily created singleton whose startAuth checks appId and bid, fixes the scope to get_user_info
 * and hands off to ApGetAuth.getSign.
 */
package com.privetix.apthirdloginsdk;

import android.text.TextUtils;

public class ApInsideAuth {
    private static ApInsideAuth instance;

    private ApInsideAuth() {
    }

    public static ApInsideAuth getInstance() {
        if (instance == null) {
            instance = new ApInsideAuth();
        }
        return instance;
    }

    public void startAuth(final String appId, String packageName, String appSign, String state, final String bid, final ApAuthCallback apAuthCallback) {
        // With a callback present, an empty appId or bid is reported and ends the call before any
        // network request.
        if (TextUtils.isEmpty(appId) && apAuthCallback != null) {
            apAuthCallback.fail("appId不能为空");
            return;
        }
        if (TextUtils.isEmpty(bid) && apAuthCallback != null) {
            apAuthCallback.fail("bid不能为空");
            return;
        }
        final String scope = "get_user_info";
        // A null or empty state is normalised to an empty string before it is URL-encoded.
        if(TextUtils.isEmpty(state))
        {
            state = "";
        }
        ApGetAuth.getSign(appId,scope,packageName,appSign,state,bid,apAuthCallback);
    }
}
