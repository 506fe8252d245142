package com.le.accountoauth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the sign-in screens: they draw their own title bar, so the window has none.
 */
public class OauthBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
