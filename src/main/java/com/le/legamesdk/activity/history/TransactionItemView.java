/*
 * Fills one history row from a LeTransactionInfo. init finds the title, price and time TextViews
 * by resource name. It uses the product title as the row title for consumption records and the app
 * name otherwise. Each field is written only when it has a value, so an empty title or time, or a
 * price below 0, leaves whatever text the view already shows.
 */
package com.le.legamesdk.activity.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le.legamesdk.activity.history.TransactionListFragment.TransactionType;
import com.le.legamesdk.datamodel.LeTransactionModel;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 显示单条交易记录的view
 *
 */
public class TransactionItemView extends RelativeLayout {

    /**
     * This two-argument constructor is the one used when the row is inflated from a layout file.
     * The list adapter fills the row only when the inflated root is of this type.
     */
    public TransactionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void init(LeTransactionModel.LeTransactionInfo info, TransactionType type) {
        TextView appName = (TextView) findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_appName"));
        TextView price = (TextView) findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_price"));
        TextView createTime = (TextView) findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_create_time"));

        String appNameStr = info.getAppName();
        if (type == TransactionType.consumptionRecord) {
            appNameStr = info.getProductTitle();
        }
        if (!TextUtils.isEmpty(appNameStr)) {
            appName.setText(appNameStr);
        }

        // Any price above -1 is shown, so 0 appears as "0", while -1 or lower leaves the field
        // untouched.
        if (info.getPrice() > -1) {
            price.setText(String.valueOf(info.getPrice()));
        }

        if (!TextUtils.isEmpty(info.getCreateTime())) {
            createTime.setText(info.getCreateTime());
        }

    }
}
