/*
 * Shows the outcome of a charge by displaying the account and amount passed in by start(). start()
 * stores them as the "account" and "count" extras and launches the screen for a result with
 * request code 1. onCreate reads both before initActionBar writes them into two text views.
 * onClick either returns result code 1 and finishes, or opens the exchange-record list on top of
 * this screen.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;

public class TicketChargeProcessingActivity extends KoCoreBaseActivity implements View.OnClickListener{

    private TextView accountView;
    private TextView countView;

    private String account;
    private String count;

    private static final Logger LOG = Logger.getLogger(TicketChargeProcessingActivity.class);

    /**
     * The caller's onActivityResult receives request code 1 when this screen closes.
     */
    public static void start(Activity activity, String mobileAccount, String price) {
        Intent intent = new Intent(activity, TicketChargeProcessingActivity.class);
        intent.putExtra("account", mobileAccount);
        intent.putExtra("count", price);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko_ticket_charge_processing_activity);
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        count = intent.getStringExtra("count");
        // Must come after the extras are read, because initActionBar copies account and count into
        // the text views.
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        updateActionBarTitle("结果");
        accountView = (TextView) this.findViewById(R.id.ticket_processing_account);
        countView = (TextView) this.findViewById(R.id.ticket_processing_count);
        accountView.setText(account);
        countView.setText(count);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if(viewID == R.id.ko_ticket_charge_goon_own) {
            // Result code 1 differs from the platform's OK (-1) and canceled (0) codes, so the
            // caller can tell this button apart from a back press.
            setResult(1);
            finish();
        }
        if(viewID == R.id.ko_ticket_charge_view_history){
            // This screen stays in the back stack under the record list.
            TicketChargeListActivity.clearInputMethodViews(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
