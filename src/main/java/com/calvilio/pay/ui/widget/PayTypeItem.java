/*
 * Compound row for choosing a payment method. It inflates an icon, name, description and check
 * box, and fills the first three from XML attributes. All three constructors route through initUI,
 * which does nothing in the layout editor. The checked state lives only in the inflated check box
 * and is read and written through isChecked and setChecked.
 */
package com.calvilio.pay.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvilio.pay.R;

public class PayTypeItem extends RelativeLayout {
    private ImageView mIMGIcon;
    private int mIconResid;
    private TextView mTVName;
    private String mName;
    private TextView mTVDesc;
    private String mDesc;
    private CheckBox mCBSelect;

    public PayTypeItem(Context context) {
        super(context);
        initContext(context);
        initUI(context, null, this);
    }

    public PayTypeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
        initUI(context, attrs, this);
    }

    public PayTypeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
        initUI(context, attrs, this);
    }

    private void initContext(Context context) {

    }

    private void initUI(Context context, AttributeSet attrs, ViewGroup parent) {
        // In edit mode nothing is inflated and every view field stays null.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.calvilio_pay_type_widget, this, true);
            if (!isInEditMode()) {
                if (attrs != null) {
                    // Only runs when attributes are given; a row built from code keeps a null name
                    // and description and an icon id of 0.
                    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PayTypeItem);
                    mDesc = typedArray.getString(R.styleable.PayTypeItem_pay_type_desc);
                    // A missing attribute becomes an empty string rather than null.
                    if (mDesc == null) {
                        mDesc = "";
                    }
                    mName = typedArray.getString(R.styleable.PayTypeItem_pay_type_name);
                    if (mName == null) {
                        mName = "";
                    }
                    // 0 is the fallback when no icon attribute is set.
                    mIconResid = typedArray.getResourceId(R.styleable.PayTypeItem_pay_type_icon, 0);
                    // Hands the array back for reuse; no reads from it may follow this.
                    typedArray.recycle();
                }
                mIMGIcon = (ImageView) findViewById(R.id.calvilio_iv_pay_type_icon);
                mTVName = (TextView) findViewById(R.id.calvilio_tv_pay_type_name);
                mTVDesc = (TextView) findViewById(R.id.calvilio_tv_pay_type_desc);
                mCBSelect = (CheckBox) findViewById(R.id.calvilio_pay_type_checked);
                mIMGIcon.setImageResource(mIconResid);
                mTVName.setText(mName);
                mTVDesc.setText(mDesc);
            }
        }

    }

    /**
     * Needs initUI to have inflated the layout, since mCBSelect is only assigned there.
     */
    public boolean isChecked() {
        return mCBSelect.isChecked();
    }

    public void setChecked(boolean isChecked) {
        mCBSelect.setChecked(isChecked);
    }
}
