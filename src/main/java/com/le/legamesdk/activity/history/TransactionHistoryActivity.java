/*
 * Shows the transaction history screen. onCreate sets the layout and reads the user id from the
 * "USER_ID" intent extra. initView then refreshes the main parent view and wires the action bar's
 * back and close buttons. It also puts a new TransactionFragment for that user into
 * frame_container. initView runs again on every configuration change, and each run replaces the
 * fragment with a new one.
 */
package com.le.legamesdk.activity.history;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;

import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 *  交易记录界面(Activity)
 *
 */
public class TransactionHistoryActivity extends FragmentActivity {

    /**
     * Overwritten in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String userId = "";
    private LeLogUtil log = LeLogUtil.getInstance("TransactionHistoryActivity");

    private void initView() {
        LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
        leMainViewParent.refreshView();

        LeMainViewActionBar leMainViewActionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        leMainViewActionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onBack() {
                // Back finishes only this activity, while close asks LeActivityManager to close
                // all of them.
                LeActivityManager.finishActivity(TransactionHistoryActivity.this);
            }

            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(TransactionHistoryActivity.this);
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace, rather than add, leaves a single TransactionFragment in the container even when
        // initView runs again.
        fragmentTransaction.replace(ResourceUtil.getIdResource(this, "frame_container"), new TransactionFragment(userId));
        // This commit is allowed to go through even after the activity state has been saved, and
        // in that case the change may not be kept in the saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The views and the fragment are set up again for the new configuration, using the userId
        // read in onCreate.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_transaction_history_layout"));
        userId = getIntent().getStringExtra("USER_ID");
        log.i("---onCreate---userId = " + userId);
        initView();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

}
