/*
 * Lists NamedItem entries through KOListAdapter with the h5_game_list_item layout and
 * H5GameListViewHolder as the row holder class.
 */
package cn.elreza.ko.mobile.adapter;

import android.app.Activity;

import cn.elreza.ko.mobile.adapter.holder.H5GameListViewHolder;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.NamedItem;
import cn.elreza.ko.widget.list.KOListAdapter;

public final class H5GameListAdapter extends KOListAdapter<NamedItem, H5GameListViewHolder> {

    public H5GameListAdapter(Activity context) {
        super(context, R.layout.h5_game_list_item, H5GameListViewHolder.class);
    }

}
