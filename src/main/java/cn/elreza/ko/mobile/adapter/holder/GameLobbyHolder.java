/*
 * Binds a FieldConfig entry to a lobby list row. The constructor looks up each child view once and
 * tags the item view with this holder. bindEntry always records the position, but it only redraws
 * when a different fieldId arrives. On a redraw the first entry of wins supplies the reward icon,
 * text and count, and GameDataManager supplies the icon URL. When wins is null or empty, the
 * reward views are hidden. The description text and the cover image come from the entry itself.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

public class GameLobbyHolder extends RecyclerView.ViewHolder {

    private static final Logger logger = Logger.getLogger(GameLobbyHolder.class);

    private ImageView background;
    private ImageView icon;
    private TextView tipsText;
    private TextView numText;
    private TextView describeText;
    private RelativeLayout rewardLayout;

    public GameLobbyHolder(final View itemView) {
        super(itemView);

        // Storing the holder as the view's tag lets code that only has the item view get this
        // holder back.
        itemView.setTag(this);
        icon = (ImageView) itemView.findViewById(R.id.game_lobby_item_iv_icon);
        background = (ImageView) itemView.findViewById(R.id.game_lobby_item_iv_bg);
        // The background is given a fixed color filter once here, so every cover image loaded into
        // it later is drawn through it.
        background.setColorFilter(Color.parseColor("#20000000"));
        tipsText = (TextView) itemView.findViewById(R.id.game_lobby_item_tv_tips);
        rewardLayout = (RelativeLayout) itemView.findViewById(R.id.game_lobby_item_lyt_reward);
        numText = (TextView) itemView.findViewById(R.id.game_lobby_item_tv_num);
        // Some layouts have no description view, so describeText can stay null; bindEntry checks
        // it before use.
        View describeView = itemView.findViewById(R.id.game_lobby_item_tv_room_describe);
        if (describeView != null) {
            describeText = (TextView) describeView;
        }
    }

    private FieldConfig entry;
    public int position;

    public void bindEntry(FieldConfig entry, final int position) {
        this.position = position;

        // Entries are compared only by fieldId. Rebinding the same field with changed content
        // keeps the old views, which saves reloading images when a row is rebound.
        if (this.entry == null || this.entry.fieldId != entry.fieldId) {
            this.entry = entry;
            if (this.entry.wins != null && this.entry.wins.length > 0){
                // The URL stays empty when the game config or its product cannot be found, and it
                // is still passed to the image loader.
                String iconUrl = "";
                // A win of type 0 takes its icon from the product list of this entry's game. Any
                // other type looks the product up in the arena-wide product list.
                if (this.entry.wins[0].type.getValue() == 0) {
                    GameConfig game = GameDataManager.getInstance().getGameInfo(this.entry.gameId.getValue());
                    if (game != null) {
                        GameConfig.GameProduct gameProduct = game.findProduct(this.entry.wins[0].productId.getValue());
                        if (gameProduct != null) {
                            iconUrl = gameProduct.icon;
                        }
                    }
                } else {
                    iconUrl = GameDataManager.getInstance().arenaInfo.findProduct(this.entry.wins[0].productId.getValue()).icon;
                }
                this.tipsText.setText(this.entry.wins[0].desc);
                ImageUtils.getInstance().showImageAsBackground(iconUrl, this.icon);
                this.numText.setText(String.valueOf(this.entry.wins[0].count.getValue()));
                // The three reward views are made visible again here because an earlier entry with
                // no wins may have hidden them.
                this.tipsText.setVisibility(View.VISIBLE);
                this.rewardLayout.setVisibility(View.VISIBLE);
                this.icon.setVisibility(View.VISIBLE);
            }else {
                this.tipsText.setVisibility(View.GONE);
                this.rewardLayout.setVisibility(View.GONE);
                this.icon.setVisibility(View.GONE);
            }

            if (describeText != null) {
                describeText.setText(this.entry.fieldDesc);
            }
            ImageUtils.getInstance().showImageAsBackground(this.entry.fieldCoverBig, this.background);
        }
    }
}
