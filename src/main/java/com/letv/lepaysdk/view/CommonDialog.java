/*
 * Builds a non-cancelable dialog whose layout, style and view ids are resolved by name through
 * ResourceUtil. Each constructor inflates the views through initView, and each setter then reveals
 * and fills one widget. setBankList hands the caller's list to an inner adapter that shows the
 * names two per row.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.List;

public class CommonDialog extends Dialog {
    
	protected View mBankArea;
    protected ListView mBankListView;
    protected Button mNegativeBtn;
    protected Button mPositiveBtn;
    protected TextView mDesc;
    protected TextView mTitle;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private BankListAdapter mAdapter;
    /**
     * The caller's list, held by reference and read by the adapter each time rows are built.
     */
    private List<String> mBankList;
    
    public CommonDialog(Context context) {
        // The theme is looked up by name through ResourceUtil rather than through a compiled R
        // constant.
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        mContext = context;
        initView();
    }

    public CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        mContext = context;
        initView();
    }

    public CommonDialog(Context context, int style) {
        super(context, style);
        mContext = context;
        initView();
    }

    /**
     * Must run in every constructor before any setter, because every setter dereferences the
     * widgets found here.
     */
    private void initView() {
        setContentView(ResourceUtil.getLayoutResource(mContext, "lepay_common_dialog"));
        mTitle = ((TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_title")));
        mDesc = ((TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_desc")));
        mPositiveBtn = ((Button) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_positive_btn")));
        mNegativeBtn = ((Button) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_negative_btn")));
        mBankArea = findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_bankarea"));
        mBankListView = ((ListView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_banklist")));
        // Back presses and outside touches will not dismiss the dialog, so callers should close it
        // from their button listeners.
        setCancelable(false);
    }
    
    public void setBankList(List<String> bankList) {
    	// A null or empty list returns early, leaving the bank area's visibility and any earlier
    	// adapter unchanged.
    	if(bankList == null || bankList.size() == 0) {
    		return;
    	}
    	mBankArea.setVisibility(View.VISIBLE);
    	mBankList = bankList;
    	mLayoutInflater = getLayoutInflater();
    	mAdapter = new BankListAdapter();
    	mBankListView.setAdapter(mAdapter);
    }

    public void setDescription(String description) {
        this.mDesc.setVisibility(View.VISIBLE);
        this.mDesc.setText(description);
    }

    public void setNegativeButtonOnClickListener(View.OnClickListener listener) {
        this.mNegativeBtn.setVisibility(View.VISIBLE);
        this.mNegativeBtn.setOnClickListener(listener);
    }

    public void setNegativeButtonText(String text) {
        // A null text keeps whatever text the layout already provides. The positive button follows
        // the same rule.
        if (text != null) {
            this.mNegativeBtn.setText(text);
        }

    }

    public void setPositiveButtonOnClickListener(View.OnClickListener listener) {
        this.mPositiveBtn.setVisibility(View.VISIBLE);
        this.mPositiveBtn.setOnClickListener(listener);
    }

    public void setPositiveButtonText(String text) {
        if (text != null) {
            this.mPositiveBtn.setText(text);
        }

    }

    public void setTitle(int iconResId, String title) {
        this.mTitle.setVisibility(View.VISIBLE);
        // A value of -1 means no icon and clears any drawable left by a previous call. Any other
        // value is loaded as a drawable.
        if (iconResId == -1) {
            this.mTitle.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(iconResId);
            // setCompoundDrawables draws nothing without bounds, so the bounds are first set to
            // the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.mTitle.setCompoundDrawables(drawable, null, null, null);
        }

        this.mTitle.setText(title);
    }

    /**
     * Packs the bank names two per row: row p shows entry 2p on the left and entry 2p+1 on the
     * right.
     */
    private class BankListAdapter extends BaseAdapter
    {

        public int getCount()
        {
            // The row count rounds up. For example, 5 names give 5/2 + 1 = 3 rows, and the last
            // row has only a left name.
            int i = mBankList.size();
            if (i % 2 == 0)
                return i / 2;
            else
                return i / 2 + 1;
        }

        public Object getItem(int position)
        {
            return mBankList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(convertView == null)
                convertView = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(mContext, "lepay_common_dialog_bankitem"), parent, false);
            TextView leftText = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_bankitem_lefttext"));
            TextView rightText = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_bankitem_righttext"));
            // A side past the end of the list is blanked, which also clears text left in a
            // recycled row. With 5 names, row 2 shows index 4 and an empty right cell.
            if(2 * position < mBankList.size())
                leftText.setText(mBankList.get(2 * position));
            else
                leftText.setText("");
            if(2 * position + 1 < mBankList.size())
                rightText.setText(mBankList.get(2 * position + 1));
            else
                rightText.setText("");
            return convertView;
        }

    }
}
