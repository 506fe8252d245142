/*
 * Lists phone-card charge exchange records, one row per record, showing the title, the order time
 * and the number of exchange vouchers spent. For each position, getView inflates a new row from
 * ko_ticket_charge_list_view_item. It reads the record's first source product and turns its
 * productNum into a voucher count, switching to units of ten thousand for large amounts. A null
 * record or missing product data leaves those fields as the layout defines them.
 */
package cn.elreza.ko.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elreza.ko.entry.ExchangeRecords;
import cn.elreza.ko.mobile.arenalibrary.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 话费卡充值
 */
public final class TicketChargeAdapter extends BaseAdapter {

    private Activity activity;

    /**
     * 充值兑换记录集合
     */
    private ArrayList<ExchangeRecords.ExchangeRecord> tickets;

    /**
     * 构造函数
     */
    public TicketChargeAdapter(Activity activity, ArrayList<ExchangeRecords.ExchangeRecord> tickets) {
        this.activity = activity;
        this.tickets = tickets;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return (tickets != null ? tickets.size() : 0);
    }

    @Override
    public final Object getItem(int position) {
        // Returns null when no list was given; with a list, an out-of-range position throws from
        // List.get.
        return (tickets != null ? tickets.get(position) : null);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup groupView) {
        ExchangeRecords.ExchangeRecord ticket = tickets.get(position);
        // A new row is inflated on every call, with attachToRoot false so the list view attaches
        // it.
        View view = LayoutInflater.from(activity).inflate(R.layout.ko_ticket_charge_list_view_item, groupView, false);

        // A null entry produces a row with the layout's default texts instead of failing.
        if (null != ticket) {
            TextView groupTo  = (TextView) view.findViewById(R.id.groupTo);
            groupTo.setText(ticket.exchangeTitle);
            TextView noticeTime  = (TextView) view.findViewById(R.id.notice_time);
            noticeTime.setText(ticket.orderTime);
            TextView noticeCount = (TextView) view.findViewById(R.id.notice_count);
            ExchangeRecords.ProductList exchangeProducts = ticket.exchangeProducts;
            if (null != exchangeProducts) {
                ArrayList<ExchangeRecords.ProductInfo> src = exchangeProducts.src;
                // Only the first source product is shown, even when the record lists several.
                if (null != src && src.size() > 0) {
                    ExchangeRecords.ProductInfo productInfo = src.get(0);
                    if (null != productInfo) {
                        // productNum must be a decimal integer string, or Integer.parseInt throws
                        // NumberFormatException. The integer division by 100 drops the remainder:
                        // "12345" gives 123.
                        int num = Integer.parseInt(productInfo.productNum) / 100; // 换算为兑换券数量
                        // Integer division makes this true only from 20000 upward. "2100000" gives
                        // num 21000, and 21000 / 10000 is 2, so it shows "-2.1万兑换券"; "1500000"
                        // gives 15000, and 15000 / 10000 is 1, so it shows "-15000兑换券".
                        if ((num / 10000) > 1) { // 数量较大时以万为单位显示：如：-2.1万兑换券
                            // The ".0" pattern keeps exactly one decimal place, so 23400 shows as
                            // 2.3.
                            noticeCount.setText("-" + new DecimalFormat(".0").format(num / 10000f) + "万兑换券");
                        } else { // 直接显示即可。如：-100兑换券
                            noticeCount.setText("-" + String.valueOf(num) + "兑换券");
                        }
                    }
                }
            }
        }

        return view;
    }
}
