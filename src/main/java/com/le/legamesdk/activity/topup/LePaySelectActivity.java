/*
 * Lets the user pick a preset amount or type a whole number of coins, starts a virtual-coin
 * payment through LetvPayOathSDK, and after success may offer, once, to bind a phone or set a
 * payment password. onCreate reads the user info, user id and access token from the intent before
 * initView wires the action bar, preset views, amount field and next button; initView runs again
 * on configuration changes. Preset views and the field stay in step through lastView, which
 * actionClick sets and the text watcher clears. A SUCCESS result hands over to perfectInfoGuide,
 * which finishes the activity directly or through its dialog.
 */
package com.le.legamesdk.activity.topup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.activity.security.BindingPhoneActivity;
import com.le.legamesdk.activity.security.SetPasswordActivity;
import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.utils.RandomUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeConfirmDialog;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.le.tools.utils.LeSettingManager;
import com.letv.lepaysdk.LetvPayOathSDK;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * 我的-->充币 选择充值界面
 */
public class LePaySelectActivity extends Activity {

    /**
     * Settings key whose stored true value means the security-info dialog was already shown, so
     * perfectInfoGuide shows it at most once per settings store.
     */
    private static final String IS_PERFECT_INFO_GUIDE = "IS_PERFECT_INFO_GUIDE";

    private Context context;
    private TextView rmb10;
    private TextView rmb30;
    private TextView rmb50;
    private TextView rmb100;
    private TextView rmb300;
    private TextView rmb500;

    private EditText payValueEditText;
    private Button nextButton;
    private String userId = "";
    private String accessToken = "";
    /**
     * Intent extra key under which callers pass the serialized LePayUserInfo that onCreate reads.
     */
    public static final String USER_INFO = "USER_INFO";
    private LePayUserInfo userInfo;
    /**
     * Preset amount views whose selected state actionClick updates; initRMBTextViews fills the
     * list.
     */
    private ArrayList<View> views = new ArrayList<>();
    /**
     * Preset view whose click last set the amount text; the text watcher checks it to tell that
     * programmatic change from user typing, then clears it.
     */
    private View lastView = null;
    private LeLogUtil log = LeLogUtil.getInstance(LePaySelectActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutResource(this, "activity_le_pay_select"));
        context = this;

        // 获取用户信息
        userInfo = (LePayUserInfo) getIntent().getSerializableExtra(USER_INFO);

        // getStringExtra returns null when the extra is absent, replacing the empty default.
        userId = getIntent().getStringExtra("USER_ID");
        accessToken = getIntent().getStringExtra("sdk_accesstoken");
        log.i("---onCreate---userInfo = " + userInfo + " userId = " + userId);

        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 在横竖屏切换时，界面控件需要重新初始化
        initView();
    }

    private void initView() {
        LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        leMainViewParent.refreshView();

        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onBack() {
                LeActivityManager.finishActivity((Activity) context);
            }

            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(LePaySelectActivity.this);
            }
        });

        // 一些RMB金额文本框初始化
        initRMBTextViews();

        // 输入的充币金额
        payValueEditText = (EditText) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_value_edit"));
        // Removing before adding keeps a single registration of the shared watcher when initView
        // runs again after a configuration change.
        payValueEditText.removeTextChangedListener(textWatcher);
        payValueEditText.addTextChangedListener(textWatcher);

        // 【下一步】按钮
        nextButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_next_button"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payValue = payValueEditText.getText().toString();
                boolean validAmount;
                // Empty text, zero, negatives, non-digits and numbers beyond int range all count
                // as invalid; e.g. "0" fails the > 0 test and "3000000000" throws
                // NumberFormatException, and both lead to the toast.
                try {
                    validAmount = !TextUtils.isEmpty(payValue) && (Integer.valueOf(payValue) > 0);
                } catch (NumberFormatException e) {
                    validAmount = false;
                }
                if (!validAmount) {
                    Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(LePaySelectActivity.this, "le_sdk_pay_select_right_amount")), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Parsing and converting back normalizes the text, so a typed "050" is sent as
                // price "50".
                int price = Integer.valueOf(payValue);
                LePayInfo payInfo = new LePayInfo();
                payInfo.setLetv_user_access_token(accessToken);
                payInfo.setLetv_user_id(userId);
                payInfo.setPrice(String.valueOf(price));
                payInfo.setCooperator_order_no(RandomUtil.getRandom());
                payInfo.setProduct_name("\u4e50\u6e38\u5e01");
                payInfo.setProduct_desc("\u4e50\u6e38\u5e01");
                payInfo.setOrder_sdk_version("222");
                // Only the two-argument callback acts: NONETWORK shows the network error, SUCCESS
                // moves to the security-info guide, FAILT shows the SDK's description, and any
                // other result is ignored with the activity left open.
                LetvPayOathSDK.StartPayVirtualCoin(LePaySelectActivity.this, payInfo, new LetvPayOathSDK.LePayCallback() {
                    @Override
                    public void LePayResult(String result, String desc) {
                        super.LePayResult(result, desc);
                        if (result.equals("NONETWORK")) {
                            ToastUtil.showTopToast(LePaySelectActivity.this, getResources().getString(ResourceUtil.getStringResource(LePaySelectActivity.this, "sdk_net_error")));
                        } else if (result.equals("SUCCESS")) {
                            perfectInfoGuide();
                        } else if (result.equals("FAILT")) {
                            ToastUtil.showTopToast(LePaySelectActivity.this, desc);
                        }
                    }

                    @Override
                    public void LePayResult(String result, String msg, String errCode) {
                        super.LePayResult(result, msg, errCode);
                    }
                });
            }
        });
    }

    /**
     * Keeps the preset highlight in step with what is in the amount field.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Trace: tapping the 30 view sets lastView and the text "30", so this callback only clears
        // lastView and the highlight stays; typing "5" next gives "305" with lastView null, so
        // actionClick(null) deselects every preset. Clearing the field to empty changes nothing.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                if (lastView == null) {
                    actionClick(null);
                } else {
                    lastView = null;
                }
            }
        }
    };

    /**
     * Marks only the given view selected among the presets (none when it is null) and, for a
     * tagged view, copies its amount into the field with the cursor at the end; lastView must be
     * set before setText because the text watcher fires during it.
     */
    private void actionClick(View view) {
        lastView = view;
        if ((views != null) && (views.size() > 0)) {
            for (int i = 0; i < views.size(); i++) {
                View tempView = views.get(i);
                if (tempView == view) {
                    tempView.setSelected(true);
                } else {
                    tempView.setSelected(false);
                }
            }
        }

        // A null view, as passed by the watcher, only deselects and leaves the text untouched.
        if ((view != null) && (view.getTag() != null)) {
            String viewTag = view.getTag().toString();
            payValueEditText.setText(viewTag);
            payValueEditText.setSelection(payValueEditText.getText().length());
        }
    }

    private void initRMBTextViews() {
        rmb10 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_10"));
        rmb30 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_30"));
        rmb50 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_50"));
        rmb100 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_100"));
        rmb300 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_300"));
        rmb500 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_500"));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionClick(view);
            }
        };
        rmb10.setOnClickListener(onClickListener);
        // Tags are Integer amounts; actionClick writes their toString into the field, so each tag
        // is the value that gets submitted.
        rmb10.setTag(10);
        rmb30.setOnClickListener(onClickListener);
        rmb30.setTag(30);
        rmb50.setOnClickListener(onClickListener);
        rmb50.setTag(50);
        rmb100.setOnClickListener(onClickListener);
        rmb100.setTag(100);
        rmb300.setOnClickListener(onClickListener);
        rmb300.setTag(300);
        rmb500.setOnClickListener(onClickListener);
        rmb500.setTag(500);

        views.add(rmb10);
        views.add(rmb30);
        views.add(rmb50);
        views.add(rmb100);
        views.add(rmb300);
        views.add(rmb500);
    }

    /**
     * Decides after a successful payment whether to offer the security-info dialog; each path ends
     * by finishing this activity, either directly or from a dialog button.
     */
    private void perfectInfoGuide() {
        if (context == null) {
            LeActivityManager.finishActivity(this);
            return;
        }

        boolean isJump = false;
        // The guide is needed when no user info was passed, no phone is bound, or isSetPass is
        // anything other than 1.
        if (userInfo == null) {
            isJump = true;
        } else {
            String bindPhone = userInfo.getTelephone();
            int isSetPassword = userInfo.getIsSetPass();
            if (TextUtils.isEmpty(bindPhone) || (isSetPassword != 1)) {
                isJump = true;
            }
        }

        if (isJump) {
            // Already shown once before, so finish without the dialog.
            if (LeSettingManager.get(context).getBoolean(IS_PERFECT_INFO_GUIDE, false)) {
                LeActivityManager.finishActivity(this);
                return;
            }

            LeConfirmDialog dialog = new LeConfirmDialog(context, getString(ResourceUtil.getStringResource(context, "le_sdk_perfect_safe_info_remind")),
                    getString(ResourceUtil.getStringResource(context, "le_sdk_perfect_go")),
                    getString(ResourceUtil.getStringResource(context, "le_sdk_skip")), new LeConfirmDialog.LeConfirmListener() {
                @Override
                public void onLeftButtonClick() {
                    // Phone binding comes first; IS_HAS_NEXT is true unless a password is already
                    // set, so a null userInfo gives true. With a phone bound but no password, the
                    // password screen receives the bound number instead.
                    if ((userInfo == null) || TextUtils.isEmpty(userInfo.getTelephone())) {
                        Intent intent = new Intent();
                        intent.setClass(context, BindingPhoneActivity.class);
                        intent.putExtra("USER_ID", userId);
                        intent.putExtra("IS_HAS_NEXT", (userInfo != null) && (userInfo.getIsSetPass() == 1) ? false : true);
                        LeActivityManager.startActivity(LePaySelectActivity.this, intent);
                        LeActivityManager.finishActivity(LePaySelectActivity.this);
                    } else if (userInfo.getIsSetPass() != 1) {
                        Intent intent = new Intent();
                        intent.setClass(context, SetPasswordActivity.class);
                        intent.putExtra("USER_ID", userId);
                        intent.putExtra("BOUND_PHONE", userInfo.getTelephone());
                        LeActivityManager.startActivity(LePaySelectActivity.this, intent);
                        LeActivityManager.finishActivity(LePaySelectActivity.this);
                    }
                }

                @Override
                public void onRightButtonClick() {
                    LeActivityManager.finishActivity(LePaySelectActivity.this);
                }
            });
            dialog.show();
            // The flag is written right after showing, so the dialog appears at most once even if
            // the user skips it.
            LeSettingManager.edit(context).putBoolean(IS_PERFECT_INFO_GUIDE, true).apply();
        } else {
            LeActivityManager.finishActivity(this);
        }
    }

}
