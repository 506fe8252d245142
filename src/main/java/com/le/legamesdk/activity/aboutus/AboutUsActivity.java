/*
 * Shows an about screen with the SDK version and the service hotline inside the shared parent
 * frame and action bar. All view setup lives in initView. initView runs on creation and again on
 * every configuration change, so the parent frame is refreshed, the action-bar listener is rebound
 * and both labels are set again each time.
 */
package com.le.legamesdk.activity.aboutus;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.letv.lepaysdk.utils.ResourceUtil;

public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "sdk_about_us_layout"));
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }

    private void initView() {
        LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
        leMainViewParent.refreshView();

        LeMainViewActionBar leMainViewActionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        // Back finishes only this screen through LeActivityManager. Close hands this activity to
        // LeActivityManager.closeAllActivity instead of calling finish() directly.
        leMainViewActionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onBack() {
                LeActivityManager.finishActivity(AboutUsActivity.this);
            }

            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(AboutUsActivity.this);
            }
        });

        TextView sdk_version = (TextView) findViewById(ResourceUtil.getIdResource(this, "le_about_us_sdk_version"));
        // The label is the sdk_version resource text with 2.2.1 appended directly, with no
        // separator added between them.
        sdk_version.setText(getResources().getString(ResourceUtil.getStringResource(this, "sdk_version")) + "2.2.1");

        TextView hotline = (TextView) findViewById(ResourceUtil.getIdResource(this, "le_about_us_service_hotline"));
        // The hotline text comes only from a string resource, so it changes with the locale and
        // not with code.
        hotline.setText(getResources().getString(ResourceUtil.getStringResource(this, "le_sdk_serivce_hotline")));

    }
}
