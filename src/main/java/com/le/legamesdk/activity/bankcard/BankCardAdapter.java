/*
 * Adapts a list of LeBankCardInfo into BankCardItemView rows and forwards each row's unbind tap to
 * one BankCardAdapterListener. Call setDataList before the adapter is attached or counted, because
 * getCount reads the list directly.
 */
package com.le.legamesdk.activity.bankcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.le.legamesdk.datamodel.LeBankCardInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LeBankCardInfo> bankCardInfos;
    private BankCardAdapterListener listener;

    public BankCardAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(ArrayList<LeBankCardInfo> bankCardInfos) {
        this.bankCardInfos = bankCardInfos;
    }

    @Override
    public int getCount() {
        return bankCardInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects or distinct ids are exposed, so rows are reached only through getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface BankCardAdapterListener {
        void onUnBindBankCard(String cardNumber);
    }

    public void setBankCardAdapterListener(BankCardAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // A new row is inflated on every call without reusing convertView, so init always runs on
        // a fresh view.
        BankCardItemView bankCardItemView = (BankCardItemView) inflater.inflate(ResourceUtil.getLayoutResource(context, "le_sdk_bank_card_item_view_layout"), null);
        bankCardItemView.init(bankCardInfos.get(position), new BankCardItemView.BankCardItemListener() {
            @Override
            public void onClickItem(String cardNumber) {
                // The field is read at tap time, so a listener set after the rows were built still
                // receives the taps.
                if (listener != null) {
                    listener.onUnBindBankCard(cardNumber);
                }
            }
        });
        return bankCardItemView;
    }

}
