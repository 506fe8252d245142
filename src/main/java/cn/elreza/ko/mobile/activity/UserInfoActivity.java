/*
 * Shows the logged-in user's avatar, nickname, numeric id and contact details (phone, QQ,
 * address), lets the user open edit screens for them, and saves changes to the server. onCreate
 * inflates the layout, binds views through initActionBar, fills them from UserAccountManager and
 * UserInfoManager, wires click handlers and registers a change listener that onDestroy removes.
 * Saving checks phone, then QQ, then address, stopping at the first failure, and stores each valid
 * value locally before checking the next. Both a successful save and back press finish with result
 * code 2, and a result code 2 from a launched screen reloads the contact rows.
 */
package cn.elreza.ko.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.permission.AcpManager;
import cn.elreza.permission.AcpOptions;
import cn.elreza.permission.PermissionListener;
import cn.elreza.widgets.CircularImageView;
import cn.elreza.widgets.RaceNoNetworkDialog;

import com.calvilio.user.sdk.core.UserManager;

import java.util.Calendar;

/**
 * 用户信息展示主页面
 */
public class UserInfoActivity extends KoCoreBaseActivity implements View.OnClickListener {

    private static final Logger logger = Logger.getLogger(UserInfoActivity.class);

    /**
     * Label beside the avatar; in the isState4 branch of onCreate its text is replaced and its
     * drawables cleared.
     */
    private TextView iconLabelView;

    /**
     * 显示网络状态改变
     */
    private RaceNoNetworkDialog noNetworkDialog;

    /**
     * Avatar row; its click listener is attached only when isState4 is false, so in that state the
     * avatar cannot be changed from here.
     */
    private View avatarModifyView = null;
    private CircularImageView avatarView = null;

    private View nameModifyView = null;
    private TextView nameView = null;

    private TextView idView = null;

    private View phoneRowView = null;
    private TextView phoneView = null;

    private View qqRowView = null;
    private TextView qqView = null;

    /**
     * The save handler reports an address error (tip type 3) whenever this view is not VISIBLE.
     */
    private TextView addressView = null;
    private View addressRowView = null;

    private Button saveButton = null;

    /**
     * Shown by showErrorTip and hidden again when it is tapped itself.
     */
    private View saveErrorTipView = null;
    private TextView saveErrorTipText = null;

    private View contactBgView = null;

    /**
     * Registered in onCreate and unregistered and nulled in onDestroy, so the account manager
     * stops calling into a destroyed activity.
     */
    private UserInfoChangeListener userInfoChangeListener = null;

    /**
     * The dialog is built here, not in onCreate, so it already exists whenever
     * onNetworkStateChanged fires.
     */
    public UserInfoActivity() {
        super();
        noNetworkDialog = new RaceNoNetworkDialog();
    }

    /**
     * Phone shows the exchange number if set, else the contact number; if both are empty the view
     * keeps its layout text. QQ follows the same keep-if-empty rule. The address row is filled
     * only when the info is complete, as "name,phone,address" with spaces stripped from the
     * contact phone; e.g. name "A", phone "138 0000 0000", address "B" gives "A,13800000000,B".
     * The "%s" format passes the joined text through unchanged.
     */
    private void showContactInfo() {
        String contactPhone = UserInfoManager.getContactPhone(this);

        String exchangePhone = UserInfoManager.getExchangePhone(this);
        if (!TextUtils.isEmpty(exchangePhone)) {  // 有兑换手机号,显示兑换手机号
            phoneView.setText(exchangePhone);
        } else if (!TextUtils.isEmpty(contactPhone)) {    // 无兑换手机号,显示联系手机号
            phoneView.setText(contactPhone);
        }

        String qq = UserInfoManager.getQq(this);
        if (!TextUtils.isEmpty(qq)) {
            qqView.setText(qq);
        }

        boolean userInfoComplete = UserInfoManager.isUserInfoComplete(this);
        if (userInfoComplete) {
            do {
                String address = UserInfoManager.getAddress(this);

                String formatContent = "%s";
                String contactName = UserInfoManager.getName(this);
                contactPhone = contactPhone.replaceAll(" ", "");
                String content = contactName + "," + contactPhone + "," + address;

                String showAddress = String.format(formatContent, content);
                addressView.setGravity(Gravity.LEFT);
                addressView.setText(showAddress);
            }
            while (false);
        }
    }

    /**
     * Uses contactBgView's window token to dismiss the soft keyboard, then finishes with result
     * code 2. The caller of start (request code 1) receives it the same way onActivityResult here
     * expects it from screens it launches.
     */
    private void hideKeyboardAndFinishWithResult() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(contactBgView, InputMethodManager.SHOW_FORCED);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(contactBgView.getWindowToken(), 0);
        setResult(2);
        finish();
    }


    /**
     * 网络状态改变时弹出提示框
     *
     * @param avaiable true 可用
     */
    @Override
    protected final void onNetworkStateChanged(boolean avaiable) {
        super.onNetworkStateChanged(avaiable);
        if (!avaiable) {
            noNetworkDialog.show(UserInfoActivity.this);
        } else {
            noNetworkDialog.dismiss();
        }
    }

    /**
     * Must run after setContentView, since every lookup uses findViewById on the inflated layout;
     * onCreate calls it before filling any view.
     */
    @Override
    public final void initActionBar() {
        contactBgView = findViewById(R.id.activity_user_contact_bg);
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        actionBar.setActionBarTitle(getString(R.string.ko_setting_tips_personal_info));
        actionBar.setBackButtonListener(true, this);

        avatarModifyView = findViewById(R.id.user_avatar_modify);
        avatarView = (CircularImageView) avatarModifyView.findViewById(R.id.user_info_icon);

        nameModifyView = findViewById(R.id.user_modify_name_rly);
        nameView = (TextView) nameModifyView.findViewById(R.id.user_name_tv);

        idView = (TextView) findViewById(R.id.user_id_tv);

        phoneRowView = findViewById(R.id.ko_user_phone_number_rly);
        phoneView = (TextView) findViewById(R.id.ko_personal_info_edit_et_phone);

        qqRowView = findViewById(R.id.user_modify_qq_rly);
        qqView = (TextView) findViewById(R.id.ko_personal_info_edit_et_qq);

        iconLabelView = (TextView) findViewById(R.id.user_info_icon_label_tv);

        addressView = (TextView) findViewById(R.id.user_info_address_tv);
        addressRowView = findViewById(R.id.user_info_address_bg);

        saveButton = (Button) findViewById(R.id.ko_personal_info_edit_btn_save);

        saveErrorTipView = findViewById(R.id.user_contact_save_error_tip);
        saveErrorTipText = (TextView) findViewById(R.id.user_contact_save_error_tip_tv);
    }

    /**
     * Any launched screen returning result code 2 makes this screen reload its contact rows and
     * ask the account manager to refresh the user info; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            showContactInfo();
            UserAccountManager.getInstance().refreshUserInfo();
        }
    }

    /**
     * When there is no network only a toast is shown and the screen is not opened; otherwise it
     * starts with request code 1.
     */
    public static void start(Activity context) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(context, R.string.ko_network_not_available);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, UserInfoActivity.class);
            context.startActivityForResult(intent, 1);
        }
    }

    /**
     * Replaces the default back behaviour so the keyboard is hidden and result code 2 is always
     * set before finishing.
     */
    @Override
    public void onBackPressed() {
        hideKeyboardAndFinishWithResult();
    }

    /**
     * Type codes are 1 name, 2 phone, 3 address and 4 QQ; any other value shows the tip with
     * whatever text it last had. The listener is reattached each call so a tap on the tip hides
     * it.
     */
    private void showErrorTip(int type) {
        saveErrorTipView.setVisibility(View.VISIBLE);
        saveErrorTipView.setOnClickListener(this);
        // 根据type显示不同的错误提示信息
        switch (type) {
            case 1:
                saveErrorTipText.setText(getString(R.string.ko_user_name_error_tip));
                break;
            case 2:
                saveErrorTipText.setText(getString(R.string.ko_user_phone_error_tip));
                break;
            case 4:
                saveErrorTipText.setText(getString(R.string.ko_user_qq_error_tip));
                break;
            case 3:
                saveErrorTipText.setText(getString(R.string.ko_user_address_error_tip));
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the avatar and nickname in step with the account manager while this screen is alive.
     */
    private final class UserInfoChangeListener implements UserManager.OnUserInfoChangeListener {
        @Override
        public final void onUserInfoChanged() {
            ImageUtils.getInstance().showImage(UserAccountManager.getInstance().getLoginUserHeardUrl(), avatarView);
            nameView.setText(UserAccountManager.getInstance().getLoginUserNickName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // Checks run in order phone, QQ, address; a failure shows one tip and skips the later
            // checks and the network request.
            boolean isValidUserInfo = true;

            String phoneNum = phoneView.getText().toString();
            if (!UserInfoManager.isPhoneValid(phoneNum)) {
                showErrorTip(2);
                isValidUserInfo = false;
            } else {
                // The phone is stored locally before QQ is checked, so a later QQ or address
                // failure still leaves the new phone saved.
                UserInfoManager.setExchangePhone(UserInfoActivity.this, phoneNum);

                String qq = qqView.getText().toString();
                if (!UserInfoManager.isQqValid(qq)) {
                    showErrorTip(4);
                    isValidUserInfo = false;
                } else {
                    UserInfoManager.setQq(UserInfoActivity.this, qq);

                    if (addressView.getVisibility() != View.VISIBLE) {
                        showErrorTip(3);
                        isValidUserInfo = false;
                    }
                }
            }

            if (isValidUserInfo) {
                // Each of the three callbacks hides this loading view again.
                showShankLoading(false, getString(R.string.ko_load_more));
                // 开始联网
                UserInfoManager.updateUserInfo(this, new SimpleRequestCallback() {
                    @Override
                    public void onResponseSucceed(Object o) {
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.ko_tip_is_save_virtual_sucess));
                        hideLoadingView();
                        // The mission with key 6 is reported only when the profile counts as
                        // complete after the save; the screen then closes with result code 2.
                        if (UserInfoManager.isProfileComplete(UserInfoActivity.this)) {
                            MissionManager.getInstance().reportMission(new RequestKey(6), false);
                        }
                        hideKeyboardAndFinishWithResult();
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.ko_tip_is_save_virtual_fail));
                        hideLoadingView();
                    }

                    @Override
                    public void onRequestError(int responseCode, String error) {
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.ko_tip_is_save_virtual_fail));
                        hideLoadingView();
                    }
                });
            }
        } else if (v == saveErrorTipView) {
            // Tapping the error tip simply hides it.
            saveErrorTipView.setVisibility(View.GONE);
        } else if (v == addressRowView) {
            UserContactActivity.start(this, 0, "user_info");

        } else if (v == avatarModifyView) {
            // Taps within clickIntervalMillis of the last accepted tap are ignored, and
            // lastClickTime moves only on an accepted tap; e.g. last 10000 ms, tap at 10800 gives
            // 800, not over 1000, so ignored; tap at 11001 is accepted. Camera permission is
            // requested next, and a denial does nothing.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > clickIntervalMillis) {
                lastClickTime = currentTime;
                AcpManager acpManager = AcpManager.getInstance(this);
                AcpOptions.PermissionRequest permissionRequest = new AcpOptions.PermissionRequest();
                permissionRequest.permissions = new String[]{Manifest.permission.CAMERA};
                acpManager.requestPermissions(
                        permissionRequest.build(),
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                UserIconShowActivity.clearInputMethodViews(UserInfoActivity.this);
                                StatsReporter.getInstance();
                                StatsReporter.onEvent("enter_profile_picture_page");
                            }
                            @Override
                            public void onDenied() {}
                        });
            }
        } else if (v == nameModifyView) {
            // Edit screen types are 1 name, 2 phone, 3 QQ, which differ from the error tip codes
            // where 3 is address and 4 is QQ.
            UserModifyInfoActivity.start12(this, 1);
        } else if (v == phoneRowView) {
            UserModifyInfoActivity.start12(this, 2);
        } else if (v == qqRowView) {
            UserModifyInfoActivity.start12(this, 3);
        }
    }

    /**
     * 防止重复点击的时间间隔
     **/
    public int clickIntervalMillis = 1000;
    /**
     * Starts at 0, so the first avatar tap always passes the interval check.
     */
    public long lastClickTime = 0L;

    /**
     * Views are filled before listeners are attached. In the isState4 branch the avatar and name
     * rows get no click handler and lose their drawables; phone, QQ, address and save stay
     * clickable in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initActionBar();

        ImageUtils.getInstance().showImage(UserAccountManager.getInstance().getLoginUserHeardUrl(), avatarView);
        nameView.setText(UserAccountManager.getInstance().getLoginUserNickName());
        idView.setText(String.valueOf(UserAccountManager.getInstance().getLoginUserId()));
        showContactInfo();

        if (Flags.State.isState4()) {
            iconLabelView.setText("~~~~(-_-)~~~~");
            iconLabelView.setCompoundDrawables(null, null, null, null);
            nameView.setCompoundDrawables(null, null, null, null);
        } else {
            avatarModifyView.setOnClickListener(this);
            nameModifyView.setOnClickListener(this);
        }

        phoneRowView.setOnClickListener(this);
        qqRowView.setOnClickListener(this);
        addressRowView.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        userInfoChangeListener = new UserInfoChangeListener();
        UserAccountManager.getInstance().registerOnUserInfoChangeListener(userInfoChangeListener);
    }

    @Override
    protected void onDestroy() {
        // The null check makes a repeated call harmless, since the field is cleared after
        // unregistering.
        if (userInfoChangeListener != null) {
            UserAccountManager.getInstance().unregisterOnUserInfoChangeListener(userInfoChangeListener);
            userInfoChangeListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
