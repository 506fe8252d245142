/*
 * Shows the outcome of an exchange order on one screen. start stores the order, the raw result
 * JSON, the gift type and the app id in static fields, then launches this activity with request
 * code 4370, and onCreate reads those fields back. An order whose status is "2" or "0" reports a
 * mission, fills the success views and sends a success stat. Any other order, or no order at all,
 * goes to showFailurePage, which picks one of two failure layouts from the JSON "code". The main
 * button's label, set on either path, later decides what onClick does.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.entry.ExchangeOrder2;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mission.ExchangeMallFragment;
import cn.elreza.ko.mobile.share.ShareLauncher;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 兑换结果
 */
public class ExchangeResultActivity extends KoCoreBaseActivity implements View.OnClickListener {
    /**
     * Static fields are filled by start just before this activity is launched and are read in
     * onCreate; they keep the last values until start is called again.
     */
    private static final Logger logger = Logger.getLogger(ExchangeResultActivity.class);

    private static String resultJson;//结果数据
    private static int giftType;
    private static String statsTag;
    private static ExchangeOrder2 exchangeRecord;

    private ActionBarView actionBar;

    private Button actionButton;
    private TextView findBugText;
    private TextView arrivedNoticeText;
    private TextView peopleCountText;
    private ImageView stateIcon;
    private TextView tipsText;
    private TextView mailNotifyText;

    /**
     * Does nothing when activity is null. The static fields are written before
     * startActivityForResult so that the new instance's onCreate sees them. appId is only kept as
     * its decimal text for stats, for example 12 becomes "12".
     */
    public static void start(Activity activity, ExchangeOrder2 exchangeOrder, String resultJson, int appId, int giftType) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExchangeResultActivity.class);
            ExchangeResultActivity.exchangeRecord = exchangeOrder;
            ExchangeResultActivity.resultJson = resultJson;
            ExchangeResultActivity.giftType = giftType;
            ExchangeResultActivity.statsTag = String.valueOf(appId);
            // The same number 4370 is reused in onClick as the result code and as the "FROM" extra
            // for HomeActivity.
            activity.startActivityForResult(intent, 4370);
        }
    }

    /**
     * Binds every view that onCreate and showFailurePage use, so it has to run after
     * setContentView, or findViewById returns null. The back button starts with false here, and
     * both result paths later switch it to true. The right action bar button only finishes the
     * activity, through onClick.
     */
    @Override
    protected final void initActionBar() {
        super.initActionBar();
        actionBar = (ActionBarView) findViewById(R.id.actionbar);
        actionBar.setBackButtonListener(false, this);
        actionBar.setRightButton(-1, getResources().getDimensionPixelOffset(R.dimen.ko_dimen_100px), "完成");
        actionBar.findViewById(R.id.ko_action_iv_right_btn).setOnClickListener(this);
        this.actionButton = (Button) findViewById(R.id.ko_accept_invitation_btn);
        this.findBugText = (TextView) findViewById(R.id.ko_find_bug_tv);
        this.arrivedNoticeText = (TextView) findViewById(R.id.ko_arrived_account_notice_tv);
        this.peopleCountText = (TextView) findViewById(R.id.ko_what_number_people_tv);
        this.stateIcon = (ImageView) findViewById(R.id.ko_good_state_icon);
        this.tipsText = (TextView) findViewById(R.id.ko_exchange_tips_tv);
        mailNotifyText = (TextView) findViewById(R.id.ko_mail_notity);
        this.actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The main button's action depends on its current label, which onCreate or
        // showFailurePage set from string resources. A label that matches none of the three
        // strings does nothing.
        int id = v.getId();
        if (id == R.id.ko_accept_invitation_btn) {
            CharSequence text = actionButton.getText();
            if (getResources().getString(R.string.ko_exchange_result_tips_five).equals(text)) {
                // goods stays null when the record, its products or the destination list is
                // missing or empty. Only the first destination product is passed on to sharing.
                ExchangeOrder2.ExchangeProduct goods = null;
                if (exchangeRecord != null) {
                    ExchangeOrder2.ExchangeProducts exchangeProducts = exchangeRecord.exchangeProducts;
                    if (exchangeProducts != null) {
                        ArrayList<ExchangeOrder2.ExchangeProduct> destProducts = exchangeProducts.destProducts;
                        if (destProducts != null && destProducts.size() > 0) {
                            goods = destProducts.get(0);
                        }
                    }

                }
                ShareLauncher.shareExchangeGood(this, goods, ExchangeMallFragment.randomGoods, "from_exchange");
            } else if (getResources().getString(R.string.ko_exchange_result_tips_eight).equals(text)) {
                finish();
            } else if (getResources().getString(R.string.ko_exchange_result_tips_nine).equals(text)) {
                // HomeActivity is started only when isState9 is false. In both cases the result
                // 4370 is set with this activity's own intent before finishing.
                if (!Flags.state.isState9()) {
                    Intent i = new Intent(this, HomeActivity.class);
                    i.putExtra("FROM", 4370);
                    startActivity(i);
                }
                setResult(4370, getIntent());
                finish();
            }
        } else if (id == R.id.ko_action_iv_right_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_result);

        initActionBar();

        // The static record is read here, so an activity recreated after the process was killed,
        // with start never called, sees null and shows the failure page.
        if (exchangeRecord != null) {
            String status = exchangeRecord.status;
            // Only the exact strings "2" and "0" take the success path. A null status fails both
            // equals checks and goes to showFailurePage.
            if ("2".equals(status) || "0".equals(status)) {
                RequestKey requestKey = new RequestKey(7);
                requestKey.data = exchangeRecord.orderId;
                // When exchangeNum is non-empty it must be a decimal integer string, because
                // parseInt is not wrapped in a try here. When it is empty, count is left
                // untouched.
                if (!TextUtils.isEmpty(exchangeRecord.exchangeNum)) {
                    requestKey.count = Integer.parseInt(exchangeRecord.exchangeNum);
                }
                MissionManager.getInstance().reportMission(requestKey, false);

                actionBar.setActionBarTitle(getResources().getString(R.string.ko_exchange_result_tips_one));
                actionBar.setBackButtonListener(true, this);
                tipsText.setText(R.string.ko_exchange_result_tips_one);
                stateIcon.setBackgroundResource(R.drawable.ko_exchange_success);
                // The order id is formatted into the string resource as its argument.
                peopleCountText.setText(getResources().getString(R.string.ko_exchange_result_tips_two, exchangeRecord.orderId));
                logger.d("mGiftType=" + giftType);
                if (giftType == 1) {
                    arrivedNoticeText.setBackgroundResource(R.drawable.exchange_result_message);
                    // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns
                    // pixels, so the size is not scaled a second time.
                    arrivedNoticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ko_font_34px));
                    arrivedNoticeText.setText(R.string.ko_exchange_result_tips_fiveteen);
                } else {
                    arrivedNoticeText.setText(R.string.ko_exchange_result_tips_three);
                }
                findBugText.setText(R.string.ko_exchange_result_tips_seven);
                actionButton.setText(R.string.ko_exchange_result_tips_five);

                // Either flag hides the button on its own. With neither set, it stays as laid out.
                if (Flags.state.isState8()) {
                    actionButton.setVisibility(View.GONE);
                }

                if (Flags.state.isState2()) {
                    actionButton.setVisibility(View.GONE);
                }

                StatsReporter.getInstance().reportExchangeResult(statsTag, 0, "success");
            } else {
                showFailurePage();
            }
        } else {
            showFailurePage();
        }
    }

    /**
     * A null resultJson leaves the views as the layout defines them and reports no stat. Code 1001
     * gives the label that onClick sends home with a result, and any other code gives the label
     * that just finishes. A missing "code" or malformed JSON throws, is caught, and is reported as
     * -1. A missing "msg" does not throw.
     */
    private void showFailurePage() {
        String s = resultJson;
        try {
            if (s != null) {
                JSONObject jsonObj = new JSONObject(s);
                int code = jsonObj.getInt("code");
                String message = jsonObj.optString("msg");

                if (code == 1001) {
                    actionBar.setActionBarTitle(getResources().getString(R.string.ko_exchange_result_title2));
                    actionBar.setBackButtonListener(true, this);
                    stateIcon.setBackgroundResource(R.drawable.ko_exchange_not_enough);
                    tipsText.setText(R.string.ko_exchange_result_tips_twelve);
                    // INVISIBLE rather than GONE, so the hidden views still keep their space in
                    // the layout.
                    peopleCountText.setVisibility(View.INVISIBLE);
                    arrivedNoticeText.setVisibility(View.INVISIBLE);
                    findBugText.setText(R.string.ko_exchange_result_tips_eleven);
                    actionButton.setText(R.string.ko_exchange_result_tips_nine);
                } else {
                    actionBar.setActionBarTitle(getResources().getString(R.string.ko_exchange_result_title));
                    actionBar.setBackButtonListener(true, this);
                    stateIcon.setBackgroundResource(R.drawable.ko_exchange_nohave_good);
                    tipsText.setText(R.string.ko_exchange_result_tips_thirteen);
                    peopleCountText.setVisibility(View.INVISIBLE);
                    arrivedNoticeText.setVisibility(View.INVISIBLE);
                    findBugText.setText(R.string.ko_exchange_result_tips_ten);
                    actionButton.setText(R.string.ko_exchange_result_tips_eight);
                }

                StatsReporter.getInstance().reportExchangeResult(statsTag, code, message);
            }
        } catch (Exception e) {
            // Views changed before the exception keep their new state, so the page can be left
            // partly filled.
            e.printStackTrace();
            StatsReporter.getInstance().reportExchangeResult(statsTag, -1, "unknow");
        }

    }
}
