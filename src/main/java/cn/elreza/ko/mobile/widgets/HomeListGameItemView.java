/*
 * Home-page list row for a game: init inflates the row layout with a selector background and looks
 * up its children once, and setEntry copies a GameEntry's icon, name, size, description and player
 * count into them. Whether the player count and its divider line appear is decided per entry ID by
 * PlayCountFilter.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.base.game.config.PlayCountFilter;
import cn.elreza.ko.entry.GameEntry;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ImageUtils;

/**
 * 首页 作为子项的
 */
public class HomeListGameItemView extends RelativeLayout{
    private static final Logger LOG = Logger.getLogger(HomeListGameItemView.class);

    /**
     * Last entry passed to setEntry; a null entry keeps the previous one and its displayed
     * content.
     */
    private GameEntry mEntry;
    private ImageView mIconIv,mCertifiedIv;
    private TextView mNameTv;
    private TextView mPlayNumTv;
    private TextView mSizeTv;
    private TextView mDescTv;
    private View mDescLineView;

    public HomeListGameItemView(Context context) {
        super(context);
        init();
    }

    public HomeListGameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeListGameItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In a layout editor preview nothing is inflated and the child fields stay null.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.ko_home_game_sub_item_two, this);
        setBackgroundResource(R.drawable.ko_dark_selector);
        mIconIv = (ImageView)findViewById(R.id.ko_home_game_sub_item_two_iv);
        mCertifiedIv = (ImageView)findViewById(R.id.ko_home_game_item_certified_iv);
        mNameTv = (TextView)findViewById(R.id.ko_home_game_item_name_tv);
        mPlayNumTv = (TextView)findViewById(R.id.ko_home_game_item_playNum_tv);
        mSizeTv = (TextView)findViewById(R.id.ko_home_game_item_size_tv);
        mDescTv = (TextView)findViewById(R.id.ko_home_game_item_desc_tv);
        mDescLineView = findViewById(R.id.ko_home_game_item_playnum_view_line);

    }

    public void setDownloadButtonClickListener( OnClickListener listener){
    }


    /**
     * 集合子项赋值
     * @param entry
     */
    public void setEntry(GameEntry entry) {
        // Null entries are ignored, leaving the row as it was.
        if(entry != null){
            mEntry = entry;
            //设置图片
            ImageUtils.getInstance().showImage(mEntry.iconUrl, mIconIv, R.drawable.ko_vs_game_ico_default);
            //设置游戏名称
            mNameTv.setText(mEntry.name);
            //设置游戏大小
            mSizeTv.setText(FileSystemUtils.getHumanReadableSize(mEntry.fileSize,false));
            //设置游戏描述
            mDescTv.setText(mEntry.description);
            //设置游戏在线人数
            String playNum = getResources().getString(R.string.ko_home_tips_player_num, mEntry.playerNum);
            // The count comes from a string resource that takes playerNum as its format argument.
            mPlayNumTv.setText(playNum);


            // 满足条件时隐藏在玩人数和分割线
            if (PlayCountFilter.shouldHidePlayCount(mEntry.id)) {
                mPlayNumTv.setVisibility(GONE);
                mDescLineView.setVisibility(GONE);
            }else {
                mPlayNumTv.setVisibility(VISIBLE);
                mDescLineView.setVisibility(VISIBLE);
            }

        }

    }
}
