/*
 * Screen for withdrawing a wallet product balance to a saved QQ account. It swaps between three
 * layouts (menu, withdraw form, account form) through getViewBitmap and steps back through them in
 * onBackPressed. The product with id productId is read from BagManager's bag into ticketProduct on
 * resume and on every bag change, and that balance bounds withdraw validation. The account number
 * lives in shared preferences under accountKey and is written only by the account form. A
 * confirmed withdrawal posts an unencrypted request whose result reaches TicketChargeCallback,
 * which refreshes the bag and opens TicketChargeProcessingActivity.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.data.ProductCache;
import cn.elreza.ko.data.ProductItem;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.vo.CouponOrder;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.util.DisplayUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.LineEditText;
import cn.elreza.widgets.ZanyEditText;

import java.lang.ref.WeakReference;

/**
 * Q币钱包Activity
 */
public class TicketChargeActivity extends KoCoreBaseActivity implements View.OnClickListener,
        BagManager.BagChangeListener {
    private static final Logger LOGGER = Logger.getLogger(TicketChargeActivity.class);
    private Game game;
    /**
     * Shared-preference key for the saved account; the same key is read when the account label is
     * shown, when the request is built and when the processing screen is started.
     */
    private final String accountKey = "savedQQAccount";
    /**
     * Used both to look the product up in the bag and as the productID request parameter, so both
     * refer to the same item.
     */
    private final int productId = 131;
    /**
     * Stays null until loadTicketProduct finds the product in the bag; null leaves the withdraw
     * button disabled and makes validation treat the balance as 0.
     */
    private ProductItem ticketProduct = null;
    private ZanyEditText numberInput = null;
    private ZanyEditText accountInput;
    private ZanyEditText accountConfirmInput;
    private View menuLayout;
    private View withdrawLayout;
    private View accountLayout;
    private View withdrawTipView;
    private View accountTipView;
    /**
     * Created once per activity; it holds the activity only weakly, so a request still in flight
     * does not keep a destroyed screen alive.
     */
    private TicketChargeCallback requestCallback = new TicketChargeCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initActionBar, because that method looks up and hides
        // the three section layouts.
        setContentView(R.layout.ko_ticket_charge_fragment);
        initActionBar();
        game = (Game) getIntent().getSerializableExtra(IntentKeys.KEY_GAME);
        // Registered here and removed in onDestroy, so onBagChange runs for as long as the
        // activity exists.
        BagManager.getInstance().addListener(this);
        refreshUserData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BagManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before setupAccountSection, because that method shows the balance tip only once
        // ticketProduct is set.
        loadTicketProduct();
        setupAccountSection();
        showAccountTip(0, "");
    }

    @Override
    protected void onRetryRequested() {
        // With a network present nothing is done here; only the offline case shows the failure
        // view and a toast.
        if (!NetWorkManager.getInstance().hasNetwork()) {
            showNetworkFail();
            ToastUtils.showToast(TicketChargeActivity.this, R.string.ko_network_not_available);
        }
    }

    /**
     * 检测输入的数量是否合法, 不合法时返回-1
     */
    private int validateWithdrawCount(String input) {
        // Any rejected input returns -1 and writes a red tip. Examples with a balance of 3: "5" is
        // over the balance, "0" is rejected, and "abc" or "" makes parseInt throw and is caught
        // below.
        int count = -1;
        // 余额
        int remainCount = 0;
        if (ticketProduct == null) {
            LOGGER.e("sureChargeClicked() ticketProduct == null");
        } else {
            remainCount = ticketProduct.count;
        }
        // 判断是否是数字并大于0
        try {
            count = Integer.parseInt(input);
            if (count == 0) {
                showWithdrawTip(2, "提取额度需大于0");
                return -1;
            }
            if (remainCount < count) {
                showWithdrawTip(2, "输入金额超过提取金额上限");
                return -1;
            }
        } catch (Exception e) {
            showWithdrawTip(2, "请输入正确的整数");
            LOGGER.e(e.toString());
            return -1;
        }
        // On success the red tip is replaced by the neutral balance text again.
        showBalanceTip();

        return count;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ko_ticket_charge_withdraw) {
            // When both conditions hold, the withdraw form is not opened and control goes to
            // TicketChargeTipBindBaiduActivity with this activity; otherwise the withdraw layout
            // is shown.
            if (UserAccountManager.getAccountDirectory().getAccountType() != 2
                    && 2 == Flags.FlagHolder.getMaxCount()) {
                TicketChargeTipBindBaiduActivity.clearInputMethodViews(this);
            } else {
                getViewBitmap(withdrawLayout);
            }
        } else if (id == R.id.ko_ticket_charge_account) {
            getViewBitmap(accountLayout);
        } else if (id == R.id.ko_ticket_charge_view_history) {
            TicketChargeListActivity.clearInputMethodViews(this);
        }
        // 点击了确认提现按钮
        if (id == R.id.ko_ticket_charge_sure_charge) {
            if (!NetWorkManager.getInstance().hasNetwork()) {
                showNetworkFail();
                return;
            }
            // 判断输入是否为合法的数字
            int count = validateWithdrawCount(numberInput.getText().toString());
            if (count < 0) {
                return;
            }
            TextView qqAccountText = (TextView) findViewById(R.id.ko_ticket_charge_account);
            ImageView redPoint = (ImageView) findViewById(R.id.ko_ticket_charge_account_red_point);
            String account = SharedPreferenceUtils.getString(this, accountKey, "");
            // With no saved account the withdrawal stops and the red dot marks the account entry;
            // otherwise the label is refreshed and stops opening the account form.
            if (TextUtils.isEmpty(account)) {
                // 说明还没有绑定Q币账号
                ToastUtils.showToast(this, "还没设置充值QQ号.");
                redPoint.setVisibility(View.VISIBLE);
                return;
            } else {
                qqAccountText.setText(account);
                qqAccountText.setOnClickListener(null);
                redPoint.setVisibility(View.GONE);
            }
            String qbAccount = SharedPreferenceUtils.getString(this, accountKey, "");
            if (TextUtils.isEmpty(qbAccount)) {
                getViewBitmap(accountLayout);
                return;
            }
            // The loading view shown here is hidden in TicketChargeCallback.afterResponseEnd,
            // which runs whether the request succeeds or fails.
            showShankLoading(false, null);
            KORequest request = new KORequest(
                    ServerConfigsManager.getServerConfigs().snsKoboxServer
                            + "/arena/mix/store/coupon/use.do", false);
            // Both the parameters and the response are sent unencrypted, so the worker below also
            // turns response decryption off.
            request.isParamRequireEncrypt = false;
            request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
            request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
            request.put("productID", productId);
            request.put("account",
                    SharedPreferenceUtils.getString(TicketChargeActivity.this, accountKey, ""));
            request.put("count", count);
            KORequestWorker<CouponOrder> requestWorker = new KORequestWorker<CouponOrder>();
            requestWorker.isResponseEncrypted = false;
            requestWorker.doPostRequest(this, request, CouponOrder.class, requestCallback);
        } else if (id == R.id.qq_coin_charge_own) {
            onBackPressed();
        } else if (id == R.id.qq_coin_charge_account_save) {
            // Checks run in order: both fields empty, then the two entries differ, then fewer than
            // 5 characters. For example "1234" typed twice fails only the length check. Only input
            // that passes all three is saved.
            boolean isCorrect = true;
            if (TextUtils.isEmpty(accountInput.getText())
                    && TextUtils.isEmpty(accountConfirmInput.getText())) {
                showAccountTip(2, "请输入QQ号码");
                isCorrect = false;
            } else if (!accountInput.getText().toString()
                    .equals(accountConfirmInput.getText().toString())) {
                showAccountTip(2, "两次输入不一致,请确认");
                isCorrect = false;
            } else if (accountConfirmInput.getText().toString().length() < 5) {
                showAccountTip(2, "QQ号至少5位数字");
                isCorrect = false;
            } else {
                showAccountTip(1, "输入正确");
                // 将QQ号码保存
                SharedPreferenceUtils.setString(this, accountKey, accountInput.getText().toString());
            }
            if (isCorrect) {
                // After a save, the withdraw form comes back and the account label is redrawn from
                // the new preference value.
                getViewBitmap(withdrawLayout);
                setupAccountSection();
            }
        }
    }

    /**
     * 隐藏软键盘, 只显示指定的布局
     * 
     * @param showView 要显示的布局
     */
    private void getViewBitmap(View showView) {
        // Hides the soft keyboard for whichever view has focus, then hides all three sections and
        // shows only showView. All three layout fields must already be set.
        @SuppressWarnings("static-access")
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(this.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            imm.isActive(showView);
        }
        menuLayout.setVisibility(View.GONE);
        withdrawLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result pair (1, 1) closes this screen; any other result leaves it open.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the sections in reverse: account form to withdraw form, withdraw form to
        // menu, and only from the menu does the activity itself handle back.
        if (accountLayout.getVisibility() == View.VISIBLE) {
            getViewBitmap(withdrawLayout);
            return;
        }
        if (withdrawLayout.getVisibility() == View.VISIBLE) {
            hideNetworkFail();
            getViewBitmap(menuLayout);
        } else {
            super.onBackPressed();
        }
    }

    private void loadTicketProduct() {
        // The bag may not be loaded yet; in that case the button state and ticketProduct are left
        // as they were, and onBagChange calls this method again once the bag arrives.
        ProductCache bag = BagManager.getInstance().getBag();
        if (bag == null) {
            LOGGER.e("未获取到包裹信息. 不能兑换");
            return;
        }
        ticketProduct = bag.findProductById(productId);
        // 设置按钮样式
        View withdrawBtn = findViewById(R.id.ko_ticket_charge_withdraw);
        // Without the product the withdraw button is disabled and gets no click listener, so the
        // withdraw form cannot be opened from the menu.
        if (ticketProduct == null) {
            withdrawBtn.setEnabled(false);
        } else {
            withdrawBtn.setOnClickListener(this);
            withdrawBtn.setEnabled(true);
            ImageView qqDescImg = (ImageView) findViewById(R.id.qq_coin_charge_desc_img);
            ImageUtils.getInstance().showImage(ticketProduct.icon, qqDescImg,
                    R.drawable.home_my_one);
            TextView qqRemainText = (TextView) findViewById(R.id.qq_coin_charge_remain_num);
            qqRemainText.setText(String.valueOf(ticketProduct.formatCount()));
        }
    }

    /**
     * 取QQ号的UI
     */
    @SuppressWarnings("deprecation")
    private void setupAccountSection() {
        TextView accountText = (TextView) findViewById(R.id.ko_ticket_charge_account);
        numberInput = (ZanyEditText) findViewById(R.id.ko_ticket_charge_num_et);
        ImageView redPoint = (ImageView) findViewById(R.id.ko_ticket_charge_account_red_point);
        String account = SharedPreferenceUtils.getString(this, accountKey, "");
        // This runs on every onResume, so each resume attaches one more watcher to the same field.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 去除最前面的0
                if (s.length() > 0 && s.toString().startsWith("0")) {
                    numberInput.setText(s.toString().substring(1));
                } else if (s.length() == 0 && ticketProduct != null) {
                    showBalanceTip();
                }
            }
        });
        // The dot is cleared first and shown again only when no account is saved, so it never
        // stays on after an account has been stored.
        redPoint.setVisibility(View.GONE);
        if (TextUtils.isEmpty(account)) {
            // With no saved account the label opens the account form through onClick; with one
            // saved, the label is greyed and no longer clickable.
            accountText.setOnClickListener(this);
            redPoint.setVisibility(View.VISIBLE);
        } else {
            accountText.setText(account);
            accountText.setTextColor(Color.parseColor("#8c8c8c"));
            accountText.setOnClickListener(null);
        }
        if (ticketProduct != null) {
            showBalanceTip();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        updateActionBarTitle(getString(R.string.ko_setting));
        // This call follows the settings title, so the wallet title is what stays shown.
        updateActionBarTitle("Q币钱包");
        View.OnClickListener onBackKeyClickListener = new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                onBackPressed();
            }
        };
        DisplayUtils.isDoubleClick();

        // These lookups must come before getViewBitmap(menuLayout), which changes visibility on
        // all three layouts.
        menuLayout = findViewById(R.id.ko_ticket_charge_menu_layout);
        withdrawLayout = findViewById(R.id.ko_ticket_charge_withdraw_layout);
        accountLayout = findViewById(R.id.ko_ticket_charge_account_layout);
        findViewById(R.id.ko_qq_money_tip_container).setVisibility(View.VISIBLE);
        getViewBitmap(menuLayout);
        accountInput = (LineEditText) findViewById(R.id.qq_coin_charge_account_one);
        accountConfirmInput = (LineEditText) findViewById(R.id.qq_coin_charge_account_again);
        withdrawTipView = findViewById(R.id.ko_ticket_charge_withdraw_layout_tip_view);
        accountTipView = findViewById(R.id.ko_ticket_charge_account_layout_tip_view);
        // The same watcher serves both account fields, because its check reads both of them
        // whatever field changed.
        accountInput.addTextChangedListener(accountTextWatcher);
        accountConfirmInput.addTextChangedListener(accountTextWatcher);

    }

    /**
     * Field initializers run before onCreate, so this watcher exists when initActionBar attaches
     * it. By the time it fires, both input fields are set.
     */
    private TextWatcher accountTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The tip goes back to neutral only when both fields are empty; partial edits leave
            // the last tip unchanged.
            if (TextUtils.isEmpty(accountInput.getText().toString())
                    && TextUtils.isEmpty(accountConfirmInput.getText().toString())) {
                showAccountTip(0, "");

            }
        }
    };

    /**
     * Status 1 shows the right icon in green, 2 the wrong icon in red, and any other value clears
     * the icon and uses grey text.
     */
    private void showAccountTip(int status, String message) {
        ImageView qqDescImg = (ImageView) accountTipView
                .findViewById(R.id.ko_ticket_charge_tip_view_img);
        TextView tipMsg = (TextView) accountTipView
                .findViewById(R.id.ko_ticket_charge_tip_view_msg_tv);
        tipMsg.setText(message);
        if (status == 1) {
            qqDescImg.setImageResource(R.drawable.ko_ticket_charge_tip_icon_right);
            tipMsg.setTextColor(Color.parseColor("#30c13d"));
        } else if (status == 2) {
            qqDescImg.setImageResource(R.drawable.ko_ticket_charge_tip_icon_wrong);
            tipMsg.setTextColor(Color.parseColor("#f94633"));
        } else {
            qqDescImg.setImageDrawable(null);
            tipMsg.setTextColor(Color.parseColor("#909090"));
        }
    }

    /**
     * Same status scheme as showAccountTip, except that the neutral case also hides the icon view.
     * Status 1 and 2 therefore make it visible again first.
     */
    private void showWithdrawTip(int status, String message) {
        ImageView qqDescImg = (ImageView) withdrawTipView
                .findViewById(R.id.ko_ticket_charge_tip_view_img);
        TextView tipMsg = (TextView) withdrawTipView
                .findViewById(R.id.ko_ticket_charge_tip_view_msg_tv);
        tipMsg.setText(message);
        qqDescImg.setVisibility(View.VISIBLE);
        if (status == 1) {
            qqDescImg.setImageResource(R.drawable.ko_ticket_charge_tip_icon_right);
            tipMsg.setTextColor(Color.parseColor("#30c13d"));
        } else if (status == 2) {
            qqDescImg.setImageResource(R.drawable.ko_ticket_charge_tip_icon_wrong);
            tipMsg.setTextColor(Color.parseColor("#f94633"));
        } else {
            qqDescImg.setImageDrawable(null);
            qqDescImg.setVisibility(View.GONE);
            tipMsg.setTextColor(Color.parseColor("#909090"));
        }
    }

    /**
     * Reads ticketProduct.formatCount(), so ticketProduct must be non-null when this runs.
     */
    private void showBalanceTip() {
        showWithdrawTip(0,
                String.format("余额%sQ币,只能提取整数额度", ticketProduct.formatCount()));
    }

    public static final class TicketChargeCallback extends SimpleRequestCallback {
        /**
         * Every callback checks that this reference is still set before touching the activity, so
         * replies that arrive after the activity is gone are dropped.
         */
        WeakReference<TicketChargeActivity> activityRef = null;

        public TicketChargeCallback(TicketChargeActivity activity) {
            activityRef = new WeakReference<TicketChargeActivity>(activity);
        }

        @Override
        public void afterResponseEnd() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().hideShankLoading();

        }

        @Override
        public void onResponseFailure(Response response) {
            // The super method runs first, and even when the activity is gone; the toast needs a
            // live activity.
            super.onResponseFailure(response);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ToastUtils.showToast(activityRef.get(), "chargeFailed:" + response.message);
        }

        @Override
        public void onResponseSucceed(Object obj) {
            Response resp = (Response) obj;
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            TicketChargeActivity activity = activityRef.get();
            CouponOrder entry = (CouponOrder) resp.data;
            // A reply with no order data still takes the success path, with an extra toast noting
            // the empty entry.
            if (entry == null) {
                ToastUtils.showToast(activity, "chargeSuccess && entry == null");
                BagManager.getInstance().requestBag(0);
                // The count is read from numberInput before it is cleared two lines below;
                // reversing the order would pass an empty count to the processing screen.
                TicketChargeProcessingActivity.start(activity, SharedPreferenceUtils.getString(
                        activity, activity.accountKey, ""), activity.numberInput.getText()
                        .toString());
                activity.numberInput.setText("");
                activity.getViewBitmap(activity.menuLayout);
                return;
            }

            boolean isOk = true;
            // An order counts as accepted only with a non-empty couponOrderId and a status of 0, 1
            // or 2; any other reply shows a failure toast and leaves the form as it is.
            if (TextUtils.isEmpty(entry.couponOrderId)) {
                isOk = false;
            } else if (entry.status != 0 && entry.status != 1 && entry.status != 2) {
                isOk = false;
            }
            if (isOk) {
                // The bag is re-requested so the new balance arrives through onBagChange and
                // updates ticketProduct.
                BagManager.getInstance().requestBag(0);
                TicketChargeProcessingActivity.start(activity, SharedPreferenceUtils.getString(
                        activity, activity.accountKey, ""), activity.numberInput.getText()
                        .toString());
                activity.numberInput.setText("");
                activity.getViewBitmap(activity.menuLayout);
            } else {
                ToastUtils.showToast(activity, "chargeFailed:" + "orderid == null, or status is incorrect");
            }
        }
    }

    @Override
    public void onBagChange(ProductCache cache) {
        // A null cache is ignored, so the last known product and balance stay in place.
        if (cache != null) {
            loadTicketProduct();
        }
    }
}
