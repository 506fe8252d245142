/*
 * Lets the user edit one profile field, the nickname, phone number or QQ number, chosen by the
 * type passed to start12 and read back in onCreate. onCreate sets the title, input type, length
 * limit, initial text, text watcher and save listener for that field. Each save listener checks
 * the text locally and shows an inline error through showErrorTip, or shows a loading indicator
 * and sends the change. Phone and QQ saves go through UserInfoManager with SaveVirtualCallback,
 * and nickname saves go through the account directory with ModifyNickNameCallback. Both callbacks
 * hold the activity weakly, and on success they set result 2 and close the screen through
 * hideKeyboardAndFinish.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * Views are looked up in initActionBar, which needs the inflated layout, and fromType is assigned
 * once in onCreate and not changed afterwards.
 */
public class UserModifyInfoActivity extends KoCoreBaseActivity {

    static final Logger logger = Logger.getLogger(UserModifyInfoActivity.class);
    /**
     * 界面类型
     */
    private static final String START_FROM_TYPE = "start_from_type";

    /**
     * ActionBar控件
     */
    private ActionBarView actionBar;
    /**
     * 错误提示控件
     */
    private TextView errorTipText;
    /**
     * Container of the error text; showErrorTip makes it visible, and a tap on it hides it again
     * and reopens the keyboard.
     */
    private View errorTipLayout;
    /**
     * 输入控件
     */
    EditText inputEdit;
    /**
     * 保存按钮
     */
    private Button saveButton;

    /**
     * 清除 按钮
     */
    Button clearButton;

    /**
     * 根布局，用于收起键盘
     */
    private View rootLayout = null;

    /**
     * 进入此界面的类型
     */
    private int fromType;

    /**
     * 错误类型 常量(未指定的一般错误)
     */
    private static final int ERROR_TYPE_COMMON = 1;
    /**
     * 错误类型 常量(手机号码不正确)
     */
    private static final int ERROR_TYPE_PHONE_INCORRECT = 2;
    /**
     * 错误类型 常量(地址不正确)
     */
    private static final int ERROR_TYPE_ADDRESS_ERROR = 3;
    /**
     * 错误类型 常量(QQ不正确)
     */
    private static final int ERROR_TYPE_QQ_ERROR = 4;
    /**
     * 错误类型 常量(输入框为空警告)
     */
    private static final int ERROR_TYPE_ALL_EMPTY = 5;
    /**
     * 错误类型 常量(和原昵称相同警告)
     */
    private static final int ERROR_TYPE_NICKNAME_EQUAL = 6;
    /**
     * 错误类型 常量(昵称敏感词警告)
     */
    private static final int ERROR_TYPE_SENSITIVE_WORD = 7;
    /**
     * 错误类型 常量(昵称不合法警告)
     */
    private static final int ERROR_TYPE_NICKNAME_ILLEGAL = 8;

    /**
     * 错误类型 常量(昵称太短)
     */
    private static final int ERROR_TYPE_NICKNAME_TOO_SHORT = 9;
    /**
     * 错误类型 常量(昵称太长)
     */
    private static final int ERROR_TYPE_NICKNAME_TOO_LONG = 10;


    /**
     * 启动此界面的方法
     *
     * @param activity  上下文对象
     * @param type 显示类型
     */
    public static void start12(Activity activity, int type) {
        // Without a network the screen is not opened and the caller gets only a toast, so no
        // activity result arrives for request code 1.
        if (!NetWorkManager.getInstance().hasNetwork()) {
            // 未连接网络的提示
            ToastUtils.showToast(activity, R.string.ko_network_not_available);
            return;
        }
        Intent intent = new Intent(activity, UserModifyInfoActivity.class);
        intent.putExtra(START_FROM_TYPE, type);
        // The caller gets result code 2 only after a successful save; leaving with the back key
        // keeps the default RESULT_CANCELED.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Finds every view the other methods use, so it must run after setContentView; the title set
     * here is replaced by the per-field title in onCreate.
     */
    @Override
    protected final void initActionBar() {
        rootLayout = findViewById(R.id.ko_modify_info_root_rly);
        actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        actionBar.setActionBarTitle(getString(R.string.ko_setting_tips_personal_info));
        actionBar.setBackButtonListener(true, this);

        inputEdit = (EditText) findViewById(R.id.user_info_modiy_et);
        saveButton = (Button) findViewById(R.id.user_info_btn_save);
        clearButton = (Button) findViewById(R.id.user_modify_text_clear_btn);

        errorTipLayout = findViewById(R.id.user_modify_info_error_tips_rly);
        errorTipText = (TextView) findViewById(R.id.user_modify_info_error_tips_tv);

        // 清除按钮的点击事件监听器
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override public final void onNoDoubleClick(View v) {
                // Emptying the field fires the field's TextWatcher, when one was added, which then
                // hides this button.
                inputEdit.setText(null);
            }
        });
    }

    /**
     * 监听返回键，关闭界面时收起键盘
     */
    @Override
    public void onBackPressed() {
        hideKeyboardAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify_info);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which matches no case below, so no watcher is added and the
            // save button gets no listener.
            fromType = intent.getIntExtra(START_FROM_TYPE, 0);
        }
        // Must follow setContentView, because the lookups need the inflated layout and the switch
        // below uses the fields it fills.
        initActionBar();


        // 根据 fromType 的值指定相应的标题等,第一次初始化
        switch (fromType) {
            // 添加/修改昵称
            case 1:{
                actionBar.setActionBarTitle(getResources().getString(R.string.ko_my_nick_name));
                actionBar.setBackButtonListener(true, this);

                // showKeyboard only posts a delayed task, so calling it before the text and
                // listeners are set still shows the keyboard about 200 ms later.
                showKeyboard();
                // The watcher is added before setText, so loading the current nickname already
                // runs it and shows the clear button when the name is not empty.
                inputEdit.addTextChangedListener(new InputTextWatcher());
                inputEdit.setHint("");
                saveButton.setOnClickListener(new NickNameSaveClickListener());
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                inputEdit.setText(UserAccountManager.getAccountDirectory().getLoginUserNickName());
                // The caret moves to the end only for a logged-in user, and the nickname length is
                // read again from the account directory.
                if (UserAccountManager.getAccountDirectory().isLogin()) {
                    inputEdit.setSelection(UserAccountManager.getAccountDirectory().getLoginUserNickName().length());
                }
                break;
            }
            // 添加/修改手机号码
            case 2: {
                actionBar.setActionBarTitle(getResources().getString(R.string.ko_my_phone_number));
                actionBar.setBackButtonListener(true, this);

                inputEdit.setHint(R.string.ko_real_user_phone_hint);
                inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                inputEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String beforeText = s.toString();
                        // Inserts a space after the 3rd and 7th digits while typing: "138" becomes
                        // "138 ", and "138 1234" becomes "138 1234 ", so 11 digits plus two spaces
                        // exactly fill the 13-character limit.
                        if ((beforeText.length() == 3 || beforeText.length() == 8) && beforeText
                            .charAt(beforeText.length() - 1) != ' '
                            && before < count) { // 添加字符
                            String modifyText = beforeText + " ";
                            // setText re-enters this watcher, but the new text is 4 or 9
                            // characters long and ends in a space, so neither branch fires again
                            // and the recursion stops.
                            inputEdit.setText(modifyText);
                            inputEdit.setSelection(modifyText.length());
                        } else if ( (beforeText.length() == 3 || beforeText.length() == 8) && beforeText
                            .charAt(beforeText.length() - 1) != ' '
                                && before > count) { // 删除字符
                            // Deleting the separator also removes the digit before it: backspace
                            // on "138 " leaves "138", which this branch trims to "13"; the second
                            // pass sees length 2 and stops.
                            String modifyText = beforeText.substring(0, beforeText.length() - 1);
                            inputEdit.setText(modifyText);
                            inputEdit.setSelection(modifyText.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same clear-button toggling as InputTextWatcher, inlined because this
                        // watcher also formats the number.
                        if (TextUtils.isEmpty(s.toString())) {
                            if (clearButton.getVisibility() == View.VISIBLE)
                                clearButton.setVisibility(View.GONE);
                        } else {
                            if (clearButton.getVisibility() == View.GONE)
                                clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

                showKeyboard();
                String phone = UserInfoManager.getContactPhone(this); // 联系电话
                // 交易号码
                String transactionPhone = UserInfoManager.getExchangePhone(this);
                // The stored exchange phone takes priority, the contact phone is used only when no
                // exchange phone exists, and with neither the field stays empty.
                if (!TextUtils.isEmpty(transactionPhone)) {
                    inputEdit.setText(transactionPhone);
                } else if (!TextUtils.isEmpty(phone)) {
                    inputEdit.setText(phone);
                }
                // Places the caret after whatever was loaded, at 0 when nothing was.
                inputEdit.setSelection(inputEdit.getText().length());

                saveButton.setOnClickListener(new PhoneSaveClickListener());
                // 设置输入字符个数
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                break;
            }

            case 3: {
                actionBar.setActionBarTitle(getResources().getString(R.string.ko_my_qq_number));
                actionBar.setBackButtonListener(true, this);

                inputEdit.setHint(R.string.ko_real_user_phone_hint);
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                showKeyboard();

                // The QQ field reuses the plain watcher, which only toggles the clear button; no
                // spacing is added, and the filter below allows up to 12 characters.
                inputEdit.addTextChangedListener(new InputTextWatcher());
                saveButton.setOnClickListener(new QqSaveClickListener());
                // 获取需要显示的QQ
                String qq = UserInfoManager.getQq(this);
                if (!TextUtils.isEmpty(qq)) {
                    inputEdit.setText(qq);
                    // Here the caret moves only when a QQ number was loaded.
                    inputEdit.setSelection(qq.length());
                }
                // 设置输入字符个数
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                break;
            }
        }



    }




    /**
     * 初始化弹出键盘
     */
    private void showKeyboard() {
        // The 200 ms delay runs the request after the current layout pass, when the view is
        // attached to a window; focus is requested inside the same task, after showSoftInput.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEdit, 0);
                inputEdit.requestFocus();
            }
        }, 200);

    }

    /**
     * 保存手机号码按钮的点击事件监听器
     */
    private final class PhoneSaveClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // The raw field text is validated, including the spaces the phone watcher inserted.
            String phone = inputEdit.getText().toString();
            boolean valid = true;
            if (!UserInfoManager.isPhoneValid(phone)) {
                valid = false;
                showErrorTip(ERROR_TYPE_PHONE_INCORRECT);

            } else {
                // The number is stored with setExchangePhone before the request, since
                // updateUserInfo is given only the activity and the callback.
                UserInfoManager.setExchangePhone(UserModifyInfoActivity.this, phone);
            }

            if (valid) {
                // A failed check skips the request entirely; the indicator shown here is hidden
                // again by SaveVirtualCallback on its toast paths.
                showShankLoading(false, getString(R.string.ko_load_more));
                UserInfoManager.updateUserInfo(UserModifyInfoActivity.this, new SaveVirtualCallback(UserModifyInfoActivity.this));
            }
        }
    }

    /**
     * QQ保存按钮的点击事件监听器
     */
    private final class QqSaveClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            String qq = inputEdit.getText().toString();
            boolean valid = true;
            if (!UserInfoManager.isQqValid(qq)) {
                valid = false;
                showErrorTip(ERROR_TYPE_QQ_ERROR);
            } else {
                // Stored with setQq only after isQqValid passes; an invalid number stays in the
                // field, because showErrorTip keeps the text for the QQ error.
                UserInfoManager.setQq(UserModifyInfoActivity.this, qq);
            }

            if (valid) {
                showShankLoading(false, getString(R.string.ko_load_more));
                UserInfoManager.updateUserInfo(UserModifyInfoActivity.this, new SaveVirtualCallback(UserModifyInfoActivity.this));
            }
        }
    }

    /**
     * 保存按钮的点击事件监听器
     */
    private final class NickNameSaveClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // The checks run in order and only the first failure is shown: blank or space-only
            // text, then a match with the current nickname, then isLengthValid with 2 returning
            // false (too short), then isLengthValid with 17 returning true (too long).
            boolean valid = true;
            String nickName = inputEdit.getText().toString();
            if (TextUtils.isEmpty(nickName)
                || TextUtils.isEmpty(nickName.replaceAll(" ", ""))) {
                valid = false;
                showErrorTip(ERROR_TYPE_ALL_EMPTY);
            } else if (nickName.equalsIgnoreCase(UserAccountManager.getAccountDirectory().getLoginUserNickName())) {
                valid = false;
                showErrorTip(ERROR_TYPE_NICKNAME_EQUAL);
            } else if (!UserInfoManager.isLengthValid(nickName, 2)) {
                valid = false;
                showErrorTip(ERROR_TYPE_NICKNAME_TOO_SHORT);
            } else if (UserInfoManager.isLengthValid(nickName, 17)) {
                valid = false;
                showErrorTip(ERROR_TYPE_NICKNAME_TOO_LONG);
            }

            if (valid) {
                showShankLoading(false, getString(R.string.ko_load_more));
                // The same string goes to changeNickName and to the callback, so the account
                // directory is later updated with exactly the name that was sent.
                String nick = inputEdit.getText().toString();
                UserAccountManager.getAccountDirectory().changeNickName(UserModifyInfoActivity.this, nick,
                    new ModifyNickNameCallback(UserModifyInfoActivity.this, nick));
            }

        }
    }

    /**
     * 输入框内容变化的监听器，控制清除按钮的显示
     */

    private final class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Shows the clear button only while the field has text, switching visibility only when it
         * is GONE or VISIBLE respectively.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                if (clearButton.getVisibility() == View.VISIBLE)
                    clearButton.setVisibility(View.GONE);
            } else {
                if (clearButton.getVisibility() == View.GONE)
                    clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 保存信息请求的回调
     */
    private static final class SaveVirtualCallback extends SimpleRequestCallback {

        /**
         * activity弱引用
         */
        private WeakReference<UserModifyInfoActivity> activityRef;

        /**
         * Constructor
         *
         * @param activity activity实例
         */
        public SaveVirtualCallback(UserModifyInfoActivity activity) {
            // With a weak reference the activity can be collected if the request outlives it, so
            // every callback below checks for null and isFinishing before touching the UI.
            activityRef = new WeakReference<UserModifyInfoActivity>(activity);
        }


        @Override
        public final void onRequestError(int errorCode, String errorMessage) {
            UserModifyInfoActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ToastUtils.showToast(activity, activity.getString(R.string.ko_tip_is_save_virtual_fail));
                activity.hideShankLoading();
            }
        }

        @Override
        public final void onResponseFailure(Response response) {
            UserModifyInfoActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Codes 15 and 16 go to showTips(1) instead of the failure toast, and this branch
                // does not call hideShankLoading itself.
                if ((response.code == 15) || (response.code == 16)) {
                    activity.showTips(1);
                } else {
                    ToastUtils.showToast(activity, activity.getString(R.string.ko_tip_is_save_virtual_fail));
                    activity.hideShankLoading();
                }
            }

        }

        @Override
        public final void onResponseSucceed(Object data) {
            UserModifyInfoActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ToastUtils.showToast(activity, activity.getString(R.string.ko_tip_is_save_virtual_sucess));
                activity.hideShankLoading();
                // 资料完善后上报任务
                if (UserInfoManager.isProfileComplete(activity)) {
                    MissionManager.getInstance().reportMission(new RequestKey(6), false);
                }
                // Result 2 tells the caller of start12 that the save succeeded.
                activity.setResult(2);
                activity.hideKeyboardAndFinish();
            }

        }
    }

    /**
     * 请求修改昵称的回调
     */
private static final class ModifyNickNameCallback extends SimpleRequestCallback {

    /**
     * activity弱引用
     */
    private WeakReference<UserModifyInfoActivity> activityRef;

    /**
     * 要修改的昵称
     */
    private String nickName;

    /**
     * Constructor
     *
     * @param activity activity实例
     * @param nickName 要修改的昵称
     */
    public ModifyNickNameCallback(UserModifyInfoActivity activity, String nickName) {
        // The nickname is captured at click time and used later in onResponseSucceed, not the
        // field's text at response time.
        activityRef = new WeakReference<UserModifyInfoActivity>(activity);
        this.nickName = nickName;
    }

    @Override
    public final void onRequestCancelled() {
        // Every failure path reports a modify_nickname_failed event; cancellation uses resultCode
        // -1 and errorMsg "cancel".
        super.onRequestCancelled();
        EventBuilder event = new EventBuilder();
        event.setEventId("modify_nickname_failed");
        event.put("resultCode", "-1");
        event.put("errorMsg", "cancel");
        // StatsReporter.init is called before each report in this class.
        StatsReporter.init();
        StatsReporter.report(event);
        UserModifyInfoActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.hideShankLoading();
        }
    }

    @Override
    public final void onRequestError(int errorCode, String errorMessage) {
        super.onRequestError(errorCode, errorMessage);
        EventBuilder event = new EventBuilder();
        event.setEventId("modify_nickname_failed");
        event.put("resultCode", String.valueOf(errorCode));
        event.put("errorMsg", errorMessage);
        StatsReporter.init();
        StatsReporter.report(event);
        UserModifyInfoActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.hideShankLoading();
            ToastUtils.showToast(activity, activity.getString(R.string.ko_modify_error));
        }
    }

    @Override
    public final void onResponseFailure(Response response) {
        super.onResponseFailure(response);
        EventBuilder event = new EventBuilder();
        event.setEventId("modify_nickname_failed");
        event.put("resultCode", String.valueOf(response.code));
        event.put("errorMsg", response.message);
        StatsReporter.init();
        StatsReporter.report(event);
        UserModifyInfoActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.hideShankLoading();
            // Codes 15 and 16 go to showTips(1). Otherwise a message containing "keyword" shows
            // the sensitive-word tip, and any other message, including an empty or null one, shows
            // the common error. Neither error clears the input.
            if ((response.code == 15) || (response.code == 16)) {
                activity.showTips(1);
            } else {
                // 处理敏感词返回的日志信息中的keyword关键字
                String errorLog = response.message;
                if (!TextUtils.isEmpty(errorLog) && errorLog.contains("keyword")) {
                    activity.showErrorTip(ERROR_TYPE_SENSITIVE_WORD);
                } else {
                    activity.showErrorTip(ERROR_TYPE_COMMON);
                }
            }
        }
    }

    @Override
    public final void onResponseSucceed(Object data) {
        // modify_nickname_success is reported before status is checked. Only status 0 updates the
        // stored nickname, sets result 2 and closes the screen; any other status just hides the
        // indicator and leaves the screen open.
        Response response = (Response) data;
        StatsReporter.init();
        StatsReporter.report("modify_nickname_success");
        UserModifyInfoActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.hideShankLoading();
            if (response.status == 0) {
                ToastUtils.showToast(activity, activity.getString(R.string.ko_modify_success));
                UserAccountManager.getAccountDirectory().updateNickName(nickName);
                activity.setResult(2);
                activity.hideKeyboardAndFinish();
            }
        }
    }
}



    /**
     * Uses rootLayout's window token, so the keyboard closes whichever child has focus; rootLayout
     * is set in initActionBar, so this must run only after onCreate has called it.
     */
    private void hideKeyboardAndFinish() {
        // 先强制弹出再收起键盘，然后关闭界面
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(rootLayout, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        finish();
    }

    /**
     * Hides the keyboard and shows the message for errorType. A tap on the tip hides it and brings
     * the keyboard back; each call replaces that listener, so only one is attached.
     */
    private void showErrorTip(int errorType) {
        errorTipLayout.setVisibility(View.VISIBLE);
        errorTipText.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        errorTipLayout.setOnClickListener(new SafeClickListener() {
            @Override public final void onNoDoubleClick(View v) {
                v.setVisibility(View.GONE);
                showKeyboard();
            }
        });
        boolean clearInput = true;
        // clearInput stays true for the phone, address and empty-nickname errors and for any
        // unknown type, which falls to default; the other types keep the typed text so it can be
        // corrected.
        switch (errorType) {
            case ERROR_TYPE_PHONE_INCORRECT:
                errorTipText.setText(getString(R.string.ko_user_phone_error_tip_incorrect));
                break;
            case ERROR_TYPE_ADDRESS_ERROR:
                errorTipText.setText(getString(R.string.ko_user_address_error_tip));
                break;
            case ERROR_TYPE_QQ_ERROR:
                errorTipText.setText(getString(R.string.ko_user_qq_error_tip));
                clearInput = false;
                break;
            case ERROR_TYPE_COMMON:
                errorTipText.setText(getString(R.string.ko_user_name_error_tip));
                clearInput = false;
                break;
            case ERROR_TYPE_ALL_EMPTY:
                errorTipText.setText(getString(R.string.ko_user_name_error_tip_empty));
                break;
            case ERROR_TYPE_NICKNAME_EQUAL:
                errorTipText.setText(getString(R.string.ko_user_name_error_tip_same));
                clearInput = false;
                break;
            case ERROR_TYPE_SENSITIVE_WORD:
                errorTipText.setText(getString(R.string.ko_user_name_error_sensitive));
                clearInput = false;
                break;
            case ERROR_TYPE_NICKNAME_ILLEGAL:
                errorTipText.setText(getString(R.string.ko_user_name_error_illegal));
                clearInput =false;
                break;
            case ERROR_TYPE_NICKNAME_TOO_SHORT:
                errorTipText.setText(getString(R.string.ko_user_name_error_tip_short));
                clearInput =false;
                break;
            case ERROR_TYPE_NICKNAME_TOO_LONG:
                errorTipText.setText(getString(R.string.ko_user_name_error_tip_long));
                clearInput =false;
                break;
            default:
                break;
        }

        // Clearing happens after the message is set and, when the clear-button watcher is
        // attached, also hides the clear button.
        if (clearInput) {
            inputEdit.setText(null);
        }

    }

}
