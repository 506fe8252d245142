/*
 * Shows the name of an H5 game entry in a list row: onInit finds the name view, onFillData writes
 * NamedItem.name into it, and onResetData clears it back to empty text.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cn.elreza.ko.mobile.adapter.H5GameListAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.NamedItem;
import cn.elreza.ko.widget.list.KOBaseViewHolder;

public class H5GameListViewHolder extends KOBaseViewHolder<NamedItem> {
    private TextView mNameView;
    public H5GameListViewHolder(H5GameListAdapter h5GameListAdapter) {
        super(h5GameListAdapter);
    }

    @Override
    protected void onInit(View view) {
        mNameView = (TextView) view.findViewById(R.id.h5_name_tv_name);
        view.setOnClickListener(this);
    }

    @Override
    protected void onResetData() {
        mNameView.setText("");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onFillData(int position, NamedItem namedItem) {
        mNameView.setText(namedItem.name);
    }
}
