/*
 * Lets the user record a real name, mobile number, QQ number and address once, then shows them
 * read-only. onCreate first shows locally cached values, locking the fields if all four are
 * present, and then queries the server. QueryInfoCallback passes server data to fillFields, which
 * fills and locks the fields, hides the save button and caches the data locally. A save click
 * validates the four fields in order and opens a confirm dialog whose button calls submitInfo.
 * SaveInfoCallback routes the result to handleSaveResult, which caches the values and finishes on
 * success or offers a retry dialog on failure. Both callbacks reach the activity only through a
 * weak reference.
 */
package cn.elreza.ko.mobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.request.JsonRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.vo.UserContact;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.TipsDialog;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * <pre>
 * desc   : 个人信息编辑界面
 * </pre>
 */
public class PersonalInfoEditActivity extends KoCoreBaseActivity {

    /**
     * Static so the static nested callback classes can log through it too.
     */
    private static final Logger logger = Logger.getLogger(PersonalInfoEditActivity.class);

    private EditText nameInput, phoneInput, qqInput, addressInput;
    private LinearLayout nameWarning, phoneWarning, qqWarning, addressWarning;
    private Button saveButton;
    /**
     * Set by submitInfo and cleared by handleSaveResult; the delayed runnable in submitInfo reads
     * it to decide whether the loading indicator is still needed.
     */
    boolean isSaving = true;

    /**
     * 高亮*
     */
    private void highlightLabel(int id) {
        // The label text must have at least one character, because the red span always covers
        // index 0 to 1.
        TextView textView = (TextView) findViewById(id);
        SpannableStringBuilder spannable = new SpannableStringBuilder(textView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
        spannable.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Example: for the label "*姓名" (length 3), index 0 to 1 is red and index 1 to 3 is white.
        spannable.setSpan(whiteSpan, 1, textView.getText().toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * 填充字段显示内容
     *
     * @param result
     */
    private void fillFields(UserContact result) {
        // Reached only from QueryInfoCallback, once the server has returned non-null contact data.
        nameInput.setText(result.realName);
        phoneInput.setText(result.mobile);
        qqInput.setText(result.qq);
        addressInput.setText(result.address);
        // A record already exists on the server, so no further save is offered.
        saveButton.setVisibility(View.GONE);

        // Reports the mission keyed by 6 when UserInfoManager sees the profile as complete; the
        // same report is made after a successful save.
        if (UserInfoManager.isProfileComplete(this)) {
            MissionManager.getInstance().reportMission(new RequestKey(6), false);
        }
        UserContact contact = loadLocalInfo();
        // The cache is rewritten from the server only when at least one cached field is empty. A
        // fully filled cache is kept even if the server values differ.
        if (TextUtils.isEmpty(contact.realName) || TextUtils.isEmpty(contact.mobile) || TextUtils.isEmpty(contact.qq) || TextUtils.isEmpty(contact.address)) {
            saveInfoLocally(result.realName, result.mobile, result.qq, result.address);
        }
        disableInputs();
    }


    /**
     * 保存用户信息
     */
    private void submitInfo(String realName, String mobile, String qq, String address) {
        // Raised before the request goes out so the delayed runnable below can tell whether a
        // result has arrived.
        isSaving = true;
        // The endpoint is appended to the configured server base, so the host comes from
        // ServerConfigsManager.
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/standings/registUserInfo.do";
        JsonRequest request = new JsonRequest(url);
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("realName", realName);
        request.put("mobile", mobile);
        request.put("qq", qq);
        request.put("address", address);
        ResultWorker<Object> worker = new ResultWorker<Object>();
        worker.isResponseEncrypted = false;
        // SaveInfoCallback later calls handleSaveResult on this activity through its weak
        // reference.
        worker.doPostRequest(this, request, Object.class, new SaveInfoCallback(this));
        // The loading indicator appears only if no result has cleared isSaving within 300 ms, so a
        // quick reply shows no indicator at all.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isSaving) {
                    showShankLoading(false, null);
                }
            }
        }, 300);
    }


    /**
     * 处理保存用户信息的结果
     */
    private void handleSaveResult(boolean isSuccess) {
        // Cleared first, so a still-pending delayed runnable will not show the loading indicator
        // after the result is in.
        isSaving = false;
        super.hideShankLoading();
        if (isSuccess) {
            ToastUtils.showToast(this, "保存成功");
            disableInputs();
            // The inputs still hold the submitted values, so these are what get cached before the
            // screen closes.
            saveInfoLocally(nameInput.getText().toString(), phoneInput.getText().toString(), qqInput.getText().toString(), addressInput.getText().toString());
            finish();
        } else {
            // The retry button of this dialog resubmits whatever the fields hold when it is
            // clicked.
            showConfirmDialog("刚刚网络不太好，没能保存成功。", "重试", "取消");
        }
    }

    /**
     * 确认保存弹窗，确认按钮提交信息
     */
    private void showConfirmDialog(String msg, String brfBtn, String briBtn) {
        // Used for both the pre-save confirmation and the retry after failure. Each button is
        // added only when its label is non-empty.
        final TipsDialog dialog = new TipsDialog((PersonalInfoEditActivity.this));
        dialog.setTitle(R.string.ko_bind_baidu_title);
        dialog.setMessage(msg);

        if (!TextUtils.isEmpty(brfBtn)) {
            dialog.addConfirmButton(brfBtn, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Values are read at click time, not when the dialog is built, so any edits
                    // made meanwhile are included.
                    String realName = nameInput.getText().toString();
                    String mobile = phoneInput.getText().toString();
                    String qq = qqInput.getText().toString();
                    String address = addressInput.getText().toString();
                    submitInfo(realName, mobile, qq, address);
                }
            });
        }
        if (!TextUtils.isEmpty(briBtn)) {
            dialog.addCancelButton(briBtn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
        dialog.initView();
    }

    //将用户填写的信息保存到本地
    private void saveInfoLocally(String name, String phone, String qq, String address) {
        // These keys must match those read in loadLocalInfo, or a cached profile would never be
        // found again.
        SharedPreferenceUtils.setString(this, "personal_info_name", name);
        SharedPreferenceUtils.setString(this, "personal_info_phone", phone);
        SharedPreferenceUtils.setString(this, "personal_info_qq", qq);
        SharedPreferenceUtils.setString(this, "personal_info_address", address);
    }

    /**
     * 校验姓名
     */
    private boolean validateName(String content) {
        boolean isValid = false;
        // Only ASCII spaces are stripped before counting. For example, " 张 " becomes "张" (length
        // 1) and is rejected, while "张三" passes.
        String name = content.replaceAll(" ", "");
        if (!TextUtils.isEmpty(name) && name.length() >= 2) {
            isValid = true;
            nameWarning.setVisibility(View.GONE);
        } else {
            isValid = false;
            nameWarning.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    /**
     * 校验手机号
     */
    private boolean validatePhone(String content) {
        boolean isValid = false;
        // Requires digits only, at least 11 characters and a prefix of 13, 14, 15, 17 or 18.
        // "13800138000" passes, "16800138000" fails on the prefix, and a 12-digit number with a
        // valid prefix still passes.
        if (!TextUtils.isEmpty(content) && isDigits(content) && content.length() >= 11 && (content.startsWith("13") || content.startsWith("14") || content.startsWith("15") || content.startsWith("17") || content.startsWith("18"))) {
            isValid = true;
            phoneWarning.setVisibility(View.GONE);
        } else {
            isValid = false;
            phoneWarning.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    /**
     * 保存按钮点击事件，校验通过后弹出确认保存弹窗
     */
    private void onSaveClicked() {
        // Checks stop at the first failing field, so warnings for later fields are not refreshed
        // on that click.
        if (!validateName(nameInput.getText().toString())) {
            ToastUtils.showToast(PersonalInfoEditActivity.this, "请根据提示修改信息后再提交");
            return;
        }
        if (!validatePhone(phoneInput.getText().toString())) {
            ToastUtils.showToast(PersonalInfoEditActivity.this, "请根据提示修改信息后再提交");
            return;
        }
        if (!validateQq(qqInput.getText().toString())) {
            ToastUtils.showToast(PersonalInfoEditActivity.this, "请根据提示修改信息后再提交");
            return;
        }
        if (!validateAddress(addressInput.getText().toString())) {
            ToastUtils.showToast(PersonalInfoEditActivity.this, "请根据提示修改信息后再提交");
            return;
        }
        // The confirmation says the data cannot be changed afterwards, which matches the inputs
        // being locked once a save succeeds.
        showConfirmDialog("保存信息后将无法修改，确定保存？", "确定保存", "返回修改");
    }

    /**
     * 校验qq
     */
    private boolean validateQq(String content) {
        boolean isValid = false;
        // Digits only and at least 5 characters. For example, "12345" passes and "1234" or "12a45"
        // fails.
        if (!TextUtils.isEmpty(content) && isDigits(content) && content.length() >= 5) {
            isValid = true;
            qqWarning.setVisibility(View.GONE);
        } else {
            isValid = false;
            qqWarning.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    /**
     * 校验地址
     */
    private boolean validateAddress(String content) {
        boolean isValid = false;
        // Spaces are stripped first, so the address needs at least 6 non-space characters.
        String address = content.replaceAll(" ", "");
        if (!TextUtils.isEmpty(address) && address.length() >= 6) {
            isValid = true;
            addressWarning.setVisibility(View.GONE);
        } else {
            isValid = false;
            addressWarning.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    private static boolean isDigits(String content) {
        // matches() needs the whole string to be digits. "[0-9]*" also matches the empty string,
        // which is why every caller checks isEmpty first.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(content).matches();
    }

    /**
     * 读取本地保存的个人信息
     */
    private UserContact loadLocalInfo() {
        // A missing key reads as "", so callers can use TextUtils.isEmpty to treat it as not
        // cached.
        UserContact contact = new UserContact();
        contact.realName = SharedPreferenceUtils.getString(this, "personal_info_name", "");
        contact.mobile = SharedPreferenceUtils.getString(this, "personal_info_phone", "");
        contact.qq = SharedPreferenceUtils.getString(this, "personal_info_qq", "");
        contact.address = SharedPreferenceUtils.getString(this, "personal_info_address", "");
        return contact;
    }

    /**
     * 禁用输入框，地址改为多行显示
     */
    private void disableInputs() {
        // The address is switched to multi-line with wrap_content size so its full text can show
        // once editing is off.
        nameInput.setEnabled(false);
        phoneInput.setEnabled(false);
        qqInput.setEnabled(false);
        addressInput.setSingleLine(false);
        addressInput.setEnabled(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addressInput.setLayoutParams(layoutParams);
    }


    /**
     * Looks up every view by id, so it must run after setContentView; onCreate keeps that order.
     * Besides the action bar, it binds all inputs and warning rows, installs the validators and
     * save handler, and colours the labels.
     */
    @Override
    protected final void initActionBar() {
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionBarView.setActionBarTitle("个人信息");
        actionBarView.setBackButtonListener(true, this);
        nameInput = (EditText) findViewById(R.id.ko_personal_info_edit_et_name);
        phoneInput = (EditText) findViewById(R.id.ko_personal_info_edit_et_phone);
        qqInput = (EditText) findViewById(R.id.ko_personal_info_edit_et_qq);
        addressInput = (EditText) findViewById(R.id.ko_personal_info_edit_et_address);

        nameWarning = (LinearLayout) findViewById(R.id.ko_personal_info_edit_lyt_name_warn);
        phoneWarning = (LinearLayout) findViewById(R.id.ko_personal_info_edit_lyt_phone_warn);
        qqWarning = (LinearLayout) findViewById(R.id.ko_personal_info_edit_lyt_qq_warn);
        addressWarning = (LinearLayout) findViewById(R.id.ko_personal_info_edit_lyt_address_warn);
        saveButton = (Button) findViewById(R.id.ko_personal_info_edit_btn_save);

        // Validation on focus loss only shows or hides the warning row. Its result is ignored here
        // and checked again in onSaveClicked.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String content = nameInput.getText().toString();
                    validateName(content);
                }
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String content = phoneInput.getText().toString();
                    validatePhone(content);
                }
            }
        });

        qqInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String content = qqInput.getText().toString();
                    validateQq(content);
                }
            }
        });

        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String content = addressInput.getText().toString();
                    validateAddress(content);
                }
            }
        });

        // Routes save clicks through SafeClickListener's onNoDoubleClick into onSaveClicked.
        saveButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onSaveClicked();
            }
        });

        highlightLabel(R.id.ko_personal_info_tv_name);
        highlightLabel(R.id.ko_personal_info_tv_phone);
        highlightLabel(R.id.ko_personal_info_tv_qq);
        highlightLabel(R.id.ko_personal_info_tv_address);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personal_info_edit);
        initActionBar();
        UserContact contact = loadLocalInfo();
        // Cached values are shown and locked only when all four are non-empty; a partial cache is
        // ignored. The server query below runs in every case.
        if (!TextUtils.isEmpty(contact.realName) && !TextUtils.isEmpty(contact.mobile) && !TextUtils.isEmpty(contact.qq) && !TextUtils.isEmpty(contact.address)) {
            nameInput.setText(contact.realName);
            phoneInput.setText(contact.mobile);
            qqInput.setText(contact.qq);
            addressInput.setText(contact.address);
            disableInputs();
        }
        String reqUrl = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/standings/queryUserInfo.do";
        JsonRequest request = new JsonRequest(reqUrl);
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        ResultWorker<UserContact> worker = new ResultWorker<UserContact>();
        worker.isResponseEncrypted = false;
        // The activity is handed to the callback, which keeps only a weak reference to it.
        worker.doPostRequest(this, request, UserContact.class, new QueryInfoCallback(this));
    }

    /**
     * 请求个人信息回调
     */
    private static final class QueryInfoCallback extends SimpleRequestCallback<UserContact> {
        /**
         * Held weakly so a pending request does not keep a closed activity alive; every use checks
         * that the referent is still present.
         */
        private WeakReference<PersonalInfoEditActivity> activityRef;

        public QueryInfoCallback(PersonalInfoEditActivity activity) {
            activityRef = new WeakReference<PersonalInfoEditActivity>(activity);
        }


        @Override
        public void onResponseFailure(Response<UserContact> response) {
            logger.d("request onResponseFailure :" + response.code);
            logger.d("request onResponseFailure :" + response.message);
            // A failed query is only logged and passed on, so the fields keep whatever onCreate
            // put in them.
            super.onResponseFailure(response);
        }

        @Override
        public void onRequestError(int error, String msg) {
            logger.d(error + msg);
            super.onRequestError(error, msg);
        }

        @Override
        public void onResponseSucceed(Response<UserContact> response) {
            // A reply without data is ignored, leaving the fields editable unless the local cache
            // already locked them.
            if (response == null || response.data == null) {
                return;
            }
            logger.d("request onResponseSucceed :" + response.code);
            logger.d("request onResponseSucceed :" + response.message);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().fillFields(response.data);
            }
        }
    }

    /**
     * 提交个人信息回调
     */
    private static final class SaveInfoCallback extends SimpleRequestCallback<Object> {

        private WeakReference<PersonalInfoEditActivity> activityRef;

        public SaveInfoCallback(PersonalInfoEditActivity activity) {
            activityRef = new WeakReference<PersonalInfoEditActivity>(activity);
        }

        @Override
        public void onResponseFailure(Response<Object> response) {
            logger.d("save onResponseFailure :" + response.code);
            logger.d("save onResponseFailure :" + response.message);
            super.onResponseFailure(response);
            // Both failure paths hand false to handleSaveResult, which opens the retry dialog.
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().handleSaveResult(false);
            }
        }

        @Override
        public void onRequestError(int error, String msg) {
            logger.d(error + msg);
            super.onRequestError(error, msg);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().handleSaveResult(false);
            }
        }

        @Override
        public void onResponseSucceed(Response<Object> response) {
            logger.d("save onResponseSucceed :" + response.code);
            logger.d("save onResponseSucceed :" + response.message);
            if (activityRef != null && activityRef.get() != null) {
                // The mission report happens before handleSaveResult, because that method finishes
                // the activity.
                if (UserInfoManager.isProfileComplete(activityRef.get())) {
                    MissionManager.getInstance().reportMission(new RequestKey(6), false);
                }
                activityRef.get().handleSaveResult(true);
            }
        }
    }
}
