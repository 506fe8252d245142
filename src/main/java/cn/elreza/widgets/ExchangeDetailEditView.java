/*
 * Input panel on an exchange detail page that switches among three modes: a QQ number field, a
 * phone number field, or an address summary. setShowExchangeMallEtx picks a field mode and
 * prefills it from values saved through UserInfoManager. setShowHasLocationDataTip and
 * setShowNoLocationDataTip pick address mode. getExchangeMallEtxText and isInfoRight read
 * whichever input is visible. The text watchers format phone input, toggle the clear button and
 * notify the registered TextChangedListener on each edit.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 兑换详情页提示view
 */

public class ExchangeDetailEditView extends RelativeLayout implements View.OnClickListener {

    /**
     * Needed by UserInfoManager to read and save the QQ and phone values.
     */
    private Context mContext = null;

    private EditText mExchangeMallEtxQQ = null;
    private EditText mExchangeMallEtxPhone = null;
    /**
     * Overlay behind the error text; onClick hides it again when tapped.
     */
    private View mExchangeMallEtxErrorTipBg = null;
    private TextView mExchangeMallEtxErrorTip = null;
    //地址提示
    private View mExchangeNoLocationDataTip = null;
    private View mExchangeHasLocationDataTip = null;
    private TextView mExchangeMallEtxUser = null;
    private TextView mExchangeMallEtxLocation = null;

    /**
     * Clears only the phone field; its visibility follows the phone text length in
     * PhoneTextWatcher.
     */
    private Button mOneKeyClearBtn;

    private TextChangedListener mListener = null;

    public ExchangeDetailEditView(Context context) {
        super(context);
        init(context);
    }

    public ExchangeDetailEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExchangeDetailEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.exchange_edit_text_view, this);
        mExchangeMallEtxQQ = (EditText) findViewById(R.id.exchange_mall_etx_qq);
        // Taps on either field restore the cursor that setShowExchangeMallEtx hides after
        // prefilling.
        mExchangeMallEtxQQ.setOnClickListener(this);
        mExchangeMallEtxPhone = (EditText) findViewById(R.id.exchange_mall_etx_phone);
        mExchangeMallEtxPhone.setOnClickListener(this);
        mExchangeMallEtxErrorTip = (TextView) findViewById(R.id.exchange_mall_etx_error_tip);
        mExchangeMallEtxErrorTipBg = findViewById(R.id.exchange_mall_etx_error_tip_bg);
        mExchangeMallEtxErrorTipBg.setOnClickListener(this);

        mOneKeyClearBtn = (Button) findViewById(R.id.user_modify_text_clear_btn);
        mOneKeyClearBtn.setOnClickListener(this);

        //地址提示
        mExchangeNoLocationDataTip = (View) findViewById(R.id.exchange_no_location_data_tip);
        mExchangeHasLocationDataTip = (View) findViewById(R.id.exchange_has_locaion_data_tip);
        mExchangeMallEtxUser = (TextView) findViewById(R.id.exchange_mall_etx_user);
        mExchangeMallEtxLocation = (TextView) findViewById(R.id.exchange_mall_etx_location);
    }

    /**
     * The QQ field is checked first, then the phone field. A valid value is saved for the next
     * prefill and returned. An invalid value shows the matching error and falls through. The
     * result is "" when the visible input is invalid or in address mode.
     */
    public String getExchangeMallEtxText() {
        if (mExchangeMallEtxQQ.getVisibility() == View.VISIBLE) {
            String qq = mExchangeMallEtxQQ.getText().toString();
            if (UserInfoManager.isQqValid(qq)) {
                UserInfoManager.setQq(mContext, qq);
                return qq;
            } else {
                mExchangeMallEtxErrorTipBg.setVisibility(View.VISIBLE);
                mExchangeMallEtxErrorTip.setText(getResources().getString(R.string.ko_user_qq_error_tip));
            }
        }

        if (mExchangeMallEtxPhone.getVisibility() == View.VISIBLE) {
            String phone = mExchangeMallEtxPhone.getText().toString();
            if (UserInfoManager.isPhoneValid(phone)) {
                UserInfoManager.setExchangePhone(mContext, phone);
                return phone;
            } else {
                mExchangeMallEtxErrorTipBg.setVisibility(View.VISIBLE);
                mExchangeMallEtxErrorTip.setText(getResources().getString(R.string.ko_user_phone_error_tip));
            }
        }
        // Callers see an empty string both on invalid input and when no text field is shown.
        return "";
    }

    /**
     * 是否输入正确
     */
    public boolean isInfoRight() {
        // Side-effect free, unlike getExchangeMallEtxText: it neither saves nor shows an error. In
        // address mode it is true only while an address is displayed.
        if (mExchangeMallEtxQQ.getVisibility() == View.VISIBLE) {
            return UserInfoManager.isQqValid(mExchangeMallEtxQQ.getText().toString());
        } else if (mExchangeMallEtxPhone.getVisibility() == View.VISIBLE) {
            // The phone is checked here with the contact-phone rule from UserInfoManager.
            return UserInfoManager.isContactPhoneValid(mExchangeMallEtxPhone.getText().toString());
        } else {
            return mExchangeHasLocationDataTip.getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mExchangeMallEtxErrorTipBg) {
            mExchangeMallEtxErrorTipBg.setVisibility(View.GONE);
        } else if (v == mExchangeMallEtxPhone) {
            mExchangeMallEtxPhone.setCursorVisible(true);
        } else if (v == mExchangeMallEtxQQ) {
            mExchangeMallEtxQQ.setCursorVisible(true);
        } else if (v == mOneKeyClearBtn) {
            // Clearing sets empty text, which runs PhoneTextWatcher and hides this button again.
            mExchangeMallEtxPhone.setText(null);
        }

    }

    /**
     * 用户信息输入管理
     */
    public void setShowExchangeMallEtx(int type) {

        // All optional parts are hidden first, so only the fields of the chosen mode end up
        // visible.
        mExchangeHasLocationDataTip.setVisibility(GONE);
        mExchangeMallEtxErrorTipBg.setVisibility(GONE);
        mExchangeNoLocationDataTip.setVisibility(GONE);
        mExchangeMallEtxQQ.setVisibility(GONE);

        // Only type 1 selects QQ; every other value selects phone.
        if (type == 1) {  //qq 类型
            mExchangeMallEtxPhone.setVisibility(GONE);
            mExchangeMallEtxQQ.setVisibility(VISIBLE);
            if (UserInfoManager.isQqValid(UserInfoManager.getQq(mContext))) {
                mExchangeMallEtxQQ.setText(UserInfoManager.getQq(mContext));
                mExchangeMallEtxQQ.setCursorVisible(false);
            }
            // A new watcher is added on each call to this method.
            mExchangeMallEtxQQ.addTextChangedListener(new QQTextWatcher());
        } else {            //手机 类型
            mExchangeMallEtxQQ.setVisibility(GONE);
            mExchangeMallEtxPhone.setVisibility(VISIBLE);
            // A saved exchange phone takes precedence; the contact phone is used only when no
            // valid exchange phone is saved.
            if (UserInfoManager.isPhoneValid(UserInfoManager.getExchangePhone(mContext))) {
                mExchangeMallEtxPhone.setText(UserInfoManager.getExchangePhone(mContext));
            } else if (UserInfoManager.isContactPhoneValid(UserInfoManager.getContactPhone(mContext))) {
                mExchangeMallEtxPhone.setText(UserInfoManager.getContactPhone(mContext));
            }
            // The cursor is hidden even when nothing was prefilled, until the user taps the field.
            mExchangeMallEtxPhone.setCursorVisible(false);
            mExchangeMallEtxPhone.addTextChangedListener(new PhoneTextWatcher());
        }
    }

    /**
     * 显示兑换使用的地址.
     *
     * @param location      兑换使用的地址
     * @param clickListener 监听
     */
    public void setShowHasLocationDataTip(String name, String location, OnClickListener clickListener) {
        // Both text fields are hidden, so getExchangeMallEtxText returns "" and isInfoRight
        // reports true, while this address view stays visible.
        mExchangeMallEtxQQ.setVisibility(GONE);
        mExchangeMallEtxPhone.setVisibility(GONE);
        mExchangeMallEtxErrorTipBg.setVisibility(GONE);
        mExchangeNoLocationDataTip.setVisibility(GONE);
        mExchangeHasLocationDataTip.setVisibility(VISIBLE);

        mExchangeMallEtxUser.setText(name);
        mExchangeMallEtxLocation.setText(location);
        mExchangeHasLocationDataTip.setOnClickListener(clickListener);
    }

    /**
     * 没有地址.
     *
     * @param clickListener 监听
     */
    public void setShowNoLocationDataTip(OnClickListener clickListener) {
        mExchangeMallEtxQQ.setVisibility(GONE);
        mExchangeMallEtxPhone.setVisibility(GONE);
        mExchangeMallEtxErrorTipBg.setVisibility(GONE);
        mExchangeHasLocationDataTip.setVisibility(GONE);
        mExchangeNoLocationDataTip.setVisibility(VISIBLE);
        // The listener is attached to the empty-address prompt.
        mExchangeNoLocationDataTip.setOnClickListener(clickListener);
    }

    /**
     * QQ号码输入监听
     *
     */
    private class QQTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != mListener) {
                mListener.onTextChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 手机号码输入监听
     *
     */
    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String currentString = s.toString();
            // Text from the edit position to the end; it is empty when text was deleted at the
            // end, so deleting never re-adds a space.
            String subString = currentString.substring(start);

            // Adds a space after the third and eighth characters. Typing "138" gives "138 ";
            // typing on to "138 1234" gives "138 1234 ". Deleting "1381" back to "138" leaves
            // start at 3, so the substring is empty and no space is added.
            if ((currentString.length() == 3 || currentString.length() == 8) && !TextUtils.isEmpty(subString)) {
                currentString = currentString + " ";
                // setText runs this watcher again with length 4 or 9, which matches neither test,
                // so the insertion does not repeat.
                mExchangeMallEtxPhone.setText(currentString);
                mExchangeMallEtxPhone.setSelection(currentString.length());
            }
            // The listener is called on every change, and again for the re-entrant call caused by
            // the inserted space.
            if (null != mListener) {
                mListener.onTextChanged();
            }

            if (currentString.length() > 0) {
                mOneKeyClearBtn.setVisibility(VISIBLE);
            } else {
                mOneKeyClearBtn.setVisibility(GONE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.mListener = listener;
    }
    /**
     * Notified on every edit of either field, without the text; callers re-read it through
     * isInfoRight or getExchangeMallEtxText.
     */
    public interface TextChangedListener {
        void onTextChanged();
    }
}
