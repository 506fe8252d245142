/*
 * Lists RankBoard.RankUser entries through KOListAdapter, which gets the game_rank_list_item
 * layout and GameRankListViewHolder as the row holder class.
 */
package cn.elreza.ko.mobile.adapter;

import android.app.Activity;

import cn.elreza.ko.mobile.adapter.holder.GameRankListViewHolder;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.RankBoard;
import cn.elreza.ko.widget.list.KOListAdapter;

public final class GameRankListAdapter extends KOListAdapter<RankBoard.RankUser, GameRankListViewHolder> {

    /**
     * The constructor sets these three public fields and nothing in this class reads them.
     */
    public String label;
    public int kind;
    public int count;

    public GameRankListAdapter(Activity context, String label, int kind, int count) {
        super(context, R.layout.game_rank_list_item, GameRankListViewHolder.class);
        this.label = label;
        this.kind = kind;
        this.count = count;
    }

}
