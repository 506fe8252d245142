/*
 * Lists the saved accounts and lets the user pick one or choose another login. initView inflates
 * the layout and rebuilds the list from AccountManagerUtil. A tapped record goes to the loading
 * screen through AccountLoginUtil, and either choice finishes this activity. Back reports
 * onOauthBackClick to the SDK callback, and a configuration change rebuilds the whole view.
 */
package com.le.accountoauth.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.accountoauth.utils.AccountManagerUtil;
import com.le.accountoauth.utils.Record;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.accountoauth.widget.AccountManagerUserItemView;

import java.util.ArrayList;

public class AccountManagerActivity extends OauthBaseActivity{

    /**
     * Set to this activity in onCreate before initView runs, because the layout and id lookups use
     * it.
     */
    private Context mContext;

    private void initView() {
        setContentView(ResourceUtil.getLayoutResource(mContext, "le_oauth_activity_account_manager"));
        LinearLayout userParent = (LinearLayout) findViewById(ResourceUtil.getIdResource(mContext, "account_manager_main_user_parent"));
        refreshUserParent(userParent);
        findViewById(ResourceUtil.getIdResource(mContext, "le_oauth_account_manager_other_login_txt")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountLoginUtil.loginOtherAccount(AccountManagerActivity.this);
                // Finishes after the hand-off so the list is not left behind the other-account
                // login.
                finish();
            }
        });
    }

    /**
     * 移除userParent中所有的子view并重新添加后刷新
     * @param userParent
     */
    private void refreshUserParent(LinearLayout userParent) {
        ArrayList<Record> records = AccountManagerUtil.getInstance().getAllAccount(mContext);
        // Clearing first means repeated calls never stack duplicate items. With null or empty
        // records the container stays empty.
        userParent.removeAllViews();
        if (records != null && records.size() > 0) {
            for (Record record: records) {

                // Inflated with attachToRoot false so the item gets layout params from userParent,
                // then added explicitly below.
                AccountManagerUserItemView userItemView = (AccountManagerUserItemView) LayoutInflater.from(this)
                        .inflate(ResourceUtil.getLayoutResource(this, "le_oauth_account_manager_user_item_view"), userParent, false);
                userItemView.init(record, new AccountManagerUserItemView.AccountManagerUserItemListener() {
                    @Override
                    public void onClick(Record record) {
                        // Passes the chosen record with a null code, the reverse of the code-only
                        // call made after the phone login.
                        AccountLoginUtil.startLoadingActivity(mContext, null, record);
                        finish();
                    }
                });
                userParent.addView(userItemView );
            }
        }
    }

    @Override
    public void onBackPressed						() {
        LeAccountOauthSDK accountOauthSDK = LeAccountOauthSDK.getInstance();
        if (accountOauthSDK != null) {
            // Tells the SDK callback that the user backed out before the activity closes.
            accountOauthSDK.getCallback().onOauthBackClick();
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout and the list for the new configuration, re-reading the saved
        // accounts.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }
}
