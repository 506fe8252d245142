/*
 * Reuses the inherited download button behaviour but supplies its own layout for
 * inflaterContentView and a fixed selector background in both background hooks.
 * changeContentViewBg also restyles the inherited text view with FeatherTextStyle and forces white
 * text. The mContentTv and mContentView fields come from HomeDownloadButton.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 联网游戏下载按钮
 *
 */
public class OnlineGameDownloadButton extends HomeDownloadButton {

    private static final Logger LOG = Logger.getLogger(OnlineGameDownloadButton.class);

    public OnlineGameDownloadButton(Context context) {
        super(context);
    }

    public OnlineGameDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineGameDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void changeContentViewBg() {
        // The colour is set after the text appearance, so white overrides any colour the style
        // sets.
        mContentTv.setTextAppearance(getContext(), R.style.FeatherTextStyle);
        mContentTv.setTextColor(Color.WHITE);
        mContentView.setBackgroundResource(R.drawable.ko_achievement_item_button_purchase_selector);
    }

    @Override
    protected void inflaterContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.online_game_download_button, this);
    }

    @Override
    protected void setContentViewBg() {
        mContentView.setBackgroundResource(R.drawable.ko_achievement_item_button_purchase_selector);
    }

}
