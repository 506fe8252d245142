/*
 * Edit form for the user's real name, contact phone and address. The fields are pre-filled from
 * UserInfoManager, and the phone field inserts spaces as digits are typed. Save checks name, then
 * phone, then address, and stops at the first invalid one with an error tip. It then uploads
 * through updateUserInfo; on success it may report a mission, sets result 2 and finishes. start()
 * opens it for result only when a network is available. onResume and onPause set and clear
 * UserInfoManager's source around this screen.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.NameLengthFilter;
import cn.elreza.widgets.RaceNoNetworkDialog;

/**
 * Also the click listener for the save button and the error tip.
 */
public class UserContactActivity extends KoCoreBaseActivity implements View.OnClickListener {
    /**
     * Shown whenever the network drops and dismissed when it returns.
     */
    private RaceNoNetworkDialog noNetworkDialog = new RaceNoNetworkDialog();
    EditText nameEdit = null;
    private EditText phoneEdit = null;
    private EditText addressEdit = null;
    private Button saveButton = null;
    private View errorTip = null;
    private TextView errorTipText = null;
    private View rootView = null;
    /**
     * Comes from the "goodsID" extra (default 0) and is passed to UserInfoManager.setSource on
     * resume.
     */
    private int goodsId = 0;

    @Override
    protected final void onNetworkStateChanged(boolean hasNet) {
        super.onNetworkStateChanged(hasNet);
        if (!hasNet) {
            noNetworkDialog.show(this);
        } else {
            noNetworkDialog.dismiss();
        }
    }

    @Override
    public final void initActionBar() {
        this.rootView = this.findViewById(R.id.activity_user_contact_bg);
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionBarView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        actionBarView.setActionBarTitle(this.getString(R.string.ko_user_contact_title));
        actionBarView.setBackButtonListener(true, this);
        this.nameEdit = (EditText) this.findViewById(R.id.ko_personal_info_edit_et_name);
        String trueName = UserInfoManager.getName(this);
        if (!TextUtils.isEmpty(trueName)) {
            this.nameEdit.setText(trueName);
            // Puts the cursor after the restored name so typing continues at the end.
            this.nameEdit.setSelection(trueName.length());
        }
        // Limits the name to 30 units as counted by NameLengthFilter; the address below gets 100.
        this.nameEdit.setFilters(new InputFilter[]{new NameLengthFilter(30)});
        this.phoneEdit = (EditText) this.findViewById(R.id.ko_personal_info_edit_et_phone);
        String contactPhone = UserInfoManager.getContactPhone(this);
        String phone = UserInfoManager.getExchangePhone(this);
        // The stored contact phone takes priority; the exchange phone is only a fallback when no
        // contact phone exists.
        if (!TextUtils.isEmpty(contactPhone)) {
            this.phoneEdit.setText(contactPhone);
        } else if (!TextUtils.isEmpty(phone)) {
            this.phoneEdit.setText(phone);
        }
        this.addressEdit = (EditText) this.findViewById(R.id.ko_personal_info_edit_et_address);
        String location = UserInfoManager.getAddress(this);
        if (!TextUtils.isEmpty(location)) {
            this.addressEdit.setText(location);
        }
        this.addressEdit.setFilters(new InputFilter[]{new NameLengthFilter(100)});
        this.saveButton = (Button) this.findViewById(R.id.ko_personal_info_edit_btn_save);
        this.saveButton.setOnClickListener(this);
        this.errorTip = this.findViewById(R.id.user_contact_save_error_tip);
        this.errorTipText = (TextView) this.findViewById(R.id.user_contact_save_error_tip_tv);
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                if (string.length() == 3 || string.length() == 8) {
                    if (string.charAt(string.length() - 1) != ' ') {
                        if (before < count) {
                            String spaceString = string + " ";
                            UserContactActivity.this.phoneEdit.setText(spaceString);
                            UserContactActivity.this.phoneEdit.setSelection(spaceString.length());
                        } else if (before > count) {
                            string = string.substring(0, string.length() - 1);
                            UserContactActivity.this.phoneEdit.setText(string);
                            UserContactActivity.this.phoneEdit.setSelection(string.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // After 200 ms, opens the keyboard on the name field and gives it focus.
        this.nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager methodManager = (InputMethodManager) UserContactActivity.this.nameEdit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                methodManager.showSoftInput(UserContactActivity.this.nameEdit, 0);
                UserContactActivity.this.nameEdit.requestFocus();
            }
        }, 200L);

    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.rootView, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        setResult(2);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Each valid field is stored locally before the next is checked. An invalid phone
        // therefore still leaves the new name saved.
        if (v == this.saveButton) {
            boolean isTag = true;
            String name = this.nameEdit.getText().toString();
            if (!UserInfoManager.isRealNameValid(name)) {
                this.showErrorTip(1);
                isTag = false;
            } else {
                UserInfoManager.setName(this, name);
                String phone = this.phoneEdit.getText().toString();
                if (!UserInfoManager.isContactPhoneValid(phone)) {
                    this.showErrorTip(2);
                    isTag = false;
                } else {
                    UserInfoManager.setContactPhone(this, phone);
                    String address = this.addressEdit.getText().toString();
                    if (!UserInfoManager.isAddressValid(address)) {
                        this.showErrorTip(3);
                        isTag = false;
                    } else {
                        UserInfoManager.setAddress(this, address);
                    }
                }
            }
            if (isTag) {
                // Only runs when all three fields passed; the spinner is hidden in every callback.
                this.showShankLoading(false, this.getString(R.string.ko_load_more));
                UserInfoManager.updateUserInfo(this, new SimpleRequestCallback() {
                    @Override
                    public void onRequestError(int errorCode, String errorMessage) {
                        ToastUtils.showToast(UserContactActivity.this, UserContactActivity.this.getString(R.string.ko_tip_is_save_virtual_fail));
                        UserContactActivity.this.hideShankLoading();
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        ToastUtils.showToast(UserContactActivity.this, UserContactActivity.this.getString(R.string.ko_tip_is_save_virtual_fail));
                        UserContactActivity.this.hideShankLoading();
                    }

                    @Override
                    public void onResponseSucceed(Object result) {
                        UserContactActivity.this.hideShankLoading();
                        InputMethodManager imm = (InputMethodManager) UserContactActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(rootView, InputMethodManager.SHOW_FORCED);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        // The mission is reported only once every profile field is complete, not
                        // on every save.
                        if (UserInfoManager.isProfileComplete(UserContactActivity.this)) {
                            MissionManager.getInstance().reportMission(new RequestKey(6), false);
                        }
                        UserContactActivity.this.setResult(2);
                        UserContactActivity.this.finish();
                    }
                });
            }
        } else if (v == this.errorTip) {
            this.errorTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_contact);
        // Reads the "goodsID" and "from" extras that start() puts into the intent.
        this.goodsId = getIntent().getIntExtra("goodsID", 0);
        String referer = getIntent().getStringExtra("from");
        this.initActionBar();
        // Initialises stats before recording the page start with the referring source.
        StatsReporter.init();
        StatsReporter.reportPageStart(referer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the source to 0 and an empty name while the screen is not in front; onResume sets
        // it again.
        UserInfoManager.setSource(0, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfoManager.setSource(this.goodsId, this.getClass().getSimpleName());
    }

    /**
     * Shows the tip and makes it clickable, so a tap hides it again through onClick. Codes 1, 2
     * and 3 are the name, phone and address failures from onClick.
     */
    private void showErrorTip(int resultCode) {
        this.errorTip.setVisibility(View.VISIBLE);
        this.errorTip.setOnClickListener(this);
        switch (resultCode) {
            case 1:
                this.errorTipText.setText(this.getString(R.string.ko_contact_real_name_error_tips));
                break;
            case 4:
                this.errorTipText.setText(this.getString(R.string.ko_user_qq_error_tip));
                break;
            case 2:
                this.errorTipText.setText(this.getString(R.string.ko_user_phone_error_tip_incorrect));
                break;
            case 3:
                this.errorTipText.setText(this.getString(R.string.ko_user_address_error_tip));
                break;
        }
    }

    /**
     * Without a network, only a toast is shown and nothing is started. Otherwise the screen opens
     * with request code 1, and the caller gets result 2 on save or back.
     */
    public static void start(Activity from, int goodsId, String refer) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(from, R.string.ko_network_not_available);
        } else {
            Intent intent = new Intent();
            intent.putExtra("goodsID", goodsId);
            intent.putExtra("from", refer);
            intent.setClass(from, UserContactActivity.class);
            from.startActivityForResult(intent, 1);
        }
    }
}
