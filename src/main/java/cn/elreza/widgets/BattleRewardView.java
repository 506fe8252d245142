/*
 * Shows a reward as an icon plus a line of text from one inflated layout. setIcon and setText
 * store their value and apply it to the child view; the icon is handed to ImageUtils to show as
 * the view's background.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

public class BattleRewardView extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(BattleRewardView.class);

    /**
     * Last values given to the setters.
     */
    private String mIconUrl, mText;

    private ImageView mIcon;
    private TextView mRewardTextView;

    public BattleRewardView(Context context) {
        super(context);
        initUi(context);
    }

    public BattleRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi(context);
    }

    public BattleRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUi(context);
    }

    private void initUi(Context context) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating adds the icon and text views to this layout; the lookups after it need them.
        mInflater.inflate(R.layout.view_battle_reward, this);
        mIcon = (ImageView) findViewById(R.id.player_reward_iv);
        mRewardTextView = (TextView) findViewById(R.id.player_reward_tv);

        if (!TextUtils.isEmpty(mText)) {
            mRewardTextView.setText(mText);
        }
        if (!TextUtils.isEmpty(mIconUrl)) {
            ImageUtils.getInstance().showImageAsBackground(mIconUrl,mIcon);
        }
    }

    /**
     * Stores the path and, once the icon view exists, lets ImageUtils show it as the icon's
     * background rather than its image.
     */
    public void setIcon(String path) {
        mIconUrl = path;
        if (mIcon != null) {
            ImageUtils.getInstance().showImageAsBackground(path, mIcon);
        }
    }

    /**
     * Unlike setIcon's guard on the stored value in initUi, null or empty text is passed on to the
     * text view here.
     */
    public void setText(String text) {
        mText = text;
        if (mRewardTextView != null) {
            mRewardTextView.setText(text);
        }

    }
}
