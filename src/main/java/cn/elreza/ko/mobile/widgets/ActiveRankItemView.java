/*
 * Binds one leaderboard entry to a row inflated from a layout resource. The row shows an avatar
 * with a frame tag, the name, the location, a count with its unit and label, and the rank. The
 * rank appears as a medal image for ranks 1 to 3 and as text otherwise. setShowType must run
 * before setActiveRankEntry, because the stored type decides which count field and label are
 * shown. A flag marks the current user's own row, which swaps in a separate intro layout,
 * highlight line and background; the branch for other rows restores the plain versions, so a
 * reused row can drop that look.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.RankList;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.widget.text.KoTextView;
import cn.elreza.widgets.AvatarFrameImageView;

public class ActiveRankItemView extends RelativeLayout{
    private static final Logger LOG = Logger.getLogger(ActiveRankItemView.class);
    private ImageView mRankIv;
    private TextView mRanktv;
    private AvatarFrameImageView mAvatarIv;
    private TextView mNameTv;
    private KoTextView mLocationTv;
    private TextView mActiveCountTv;
    private LinearLayout mNormalIntroLyt;
    private LinearLayout mMEIntroLyt;
    private TextView mMeTankTv;
    private TextView mCountDescTv;
    private ImageView mLineIv;
    /**
     * Background of the divider line as inflated, kept so that rows not marked as the user's own
     * can restore it after the own-row highlight replaced it.
     */
    private Drawable mLineDefaultBg;
    /**
     * Display type set by setShowType; 1 to 5 select the count field and label in
     * setActiveRankEntry, and any other value, including the default 0, logs an error and shows a
     * zero count with the active-date label.
     */
    private int mCurType;
    private View mRootView;
    private View mMyRankItemView;

    public ActiveRankItemView(Context context) {
        super(context);
        init(context);
    }

    public ActiveRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActiveRankItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Ranks below 500 show as the plain number, and 500 and above collapse to one label: 499 gives
     * "499" and 500 gives "500+".
     */
    private String getMyRankDesc(int myRank) {
        if (myRank < 500) {
            return String.valueOf(myRank);
        } else {
            return "500+";
        }
    }

    /**
     * Maps ranks 1 to 3 to their medal drawables; any other number returns 0, and the only caller
     * passes ranks 1 to 3.
     */
    private int getNumDrawableID(int num) {
        int id = 0;
        switch (num) {

            case 1:
                id = R.drawable.ko_rank_icon_num1;
                break;
            case 2:
                id = R.drawable.ko_rank_icon_num2;
                break;
            case 3:
                id = R.drawable.ko_rank_icon_num3;
                break;
        }

        return id;
    }

    /**
     * Inflates the layout with this view as parent, then caches each child; the divider's inflated
     * background is captured here, before any bind can replace it.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.active_rank_list_item, this);
        mRootView = findViewById(R.id.active_rank_list_item_root_lyt);
        mRankIv = (ImageView) findViewById(R.id.active_rank_list_item_rankNum_iv);
        mRanktv = (TextView) findViewById(R.id.active_rank_list_item_rankNum_tv);
        mAvatarIv = (AvatarFrameImageView) findViewById(R.id.active_rank_list_item_avatar_iv);
        mNameTv = (TextView) findViewById(R.id.active_rank_list_item_name_tv);
        mLocationTv = (KoTextView) findViewById(R.id.active_rank_list_item_location_tv);
        mActiveCountTv = (TextView) findViewById(R.id.active_rank_list_item_count_tv);
        mLineIv = (ImageView) findViewById(R.id.active_rank_list_item_top_line_iv);
        mLineDefaultBg = mLineIv.getBackground();
        mMyRankItemView = findViewById(R.id.rank_list_my_item_top_line_iv);
        mNormalIntroLyt = (LinearLayout) findViewById(R.id.active_rank_list_item_intro_normal_lyt);
        mMEIntroLyt = (LinearLayout) findViewById(R.id.active_rank_list_item_intro_me_lyt);
        mMeTankTv = (TextView) findViewById(R.id.active_rank_list_item_me_rank_tv);
        mCountDescTv = (TextView) findViewById(R.id.active_rank_list_item_right_count_desc_tv);
    }

    /**
     * isMe wins over rank and gives one fixed color for any rank; ranks 1 to 3 share a second
     * color and every other rank gets a third. The strings are ARGB hex parsed by
     * Color.parseColor.
     */
    public int getBgColor(int rank, boolean isMe) {
        String bgcolorStr;
        if (isMe) {
            bgcolorStr = "#3Fc89bff";
        } else {
            switch (rank) {
                case 1:
                case 2:
                case 3:
                    bgcolorStr = "#3300aeff";
                    break;
                default:
                    bgcolorStr = "#3F000000";
                    break;
            }
        }
        int color = Color.parseColor(bgcolorStr);
        return color;
    }


    /**
     * Binds with isInfo false, so an own row also gets the own-item marker and the highlighted
     * background.
     */
    public void setActiveRankEntry(RankList.RankEntry rankEntry, boolean isMe) {
        setActiveRankEntry(rankEntry, isMe, false);
    }

    public void setActiveRankEntry(RankList.RankEntry rankEntry, boolean meInfo, boolean isInfo) {
        // The default avatar and an empty frame are set first, then replaced by the entry's avatar
        // and frame tag.
        mAvatarIv.showAvatarImage(R.drawable.home_my_one);
        mAvatarIv.showAvatarFrame("", 0);
        mAvatarIv.showAvatarImage(rankEntry.avatar);
        // The frame tag is shown only when firstIn is 0; otherwise the frame gets empty text,
        // still with the entry's flag as highlight.
        String text = rankEntry.firstIn.getValue() == 0 ? rankEntry.tag : "";
        int highlight = rankEntry.flag;
        mAvatarIv.showAvatarFrame(text, highlight);
        mNameTv.setText(rankEntry.nickname);
        mLocationTv.setText(String.valueOf(rankEntry.lastLoginLocation));
        mRanktv.setText("" + rankEntry.rank.getValue());
        int value = 0;
        int description = 0;
        // Picks the count and its label from mCurType; types 2, 4 and 5 all read coupon but label
        // it differently.
        switch (mCurType) {

            case 1:
                value = rankEntry.winCount.getValue();
                description = R.string.ko_active_rank_win_count_desc;
                break;
            case 2:
                value = rankEntry.coupon.getValue();
                description = R.string.ko_active_rank_forbes_count;
                break;
            case 3:
                value = rankEntry.continuous.getValue();
                description = R.string.ko_active_rank_active_date_count;
                break;
            case 4:
                value = rankEntry.coupon.getValue();
                description = R.string.ko_point_rank_my_reward;
                break;
            case 5:
                value = rankEntry.coupon.getValue();
                description = R.string.ko_active_rank_forbes_again;
                break;
            default:
                description = R.string.ko_active_rank_active_date_count;
                LOG.e("type error");
                break;
        }
        // Types other than 4 and 5 always show the number followed by the unit text, so a count of
        // 0 still shows "0" plus the unit.
        if (mCurType != 4 && mCurType != 5) {
            mActiveCountTv.setText(value + rankEntry.text2);//活跃值右边的单位
        } else {
            // For types 4 and 5 a zero count hides the number: the unit text alone is shown, or a
            // fixed placeholder when the unit is empty. These types also drop the location's left
            // icon.
            if (value == 0) {
                mActiveCountTv.setText(rankEntry.text2);
                if (TextUtils.isEmpty(rankEntry.text2)) {
                    mActiveCountTv.setText("无");
                }

            } else {
                mActiveCountTv.setText(value + rankEntry.text2);
            }
            mLocationTv.setLeftDrawable(null);
        }
        mCountDescTv.setText(description);//活跃值左边的 活跃值描述


        // An own row swaps the normal intro for the own-rank intro showing getMyRankDesc; with
        // isInfo true, the marker's visibility and the root background are left as they were.
        if (meInfo) {//活跃榜的单独 title
            mMEIntroLyt.setVisibility(VISIBLE);
            mNormalIntroLyt.setVisibility(GONE);
            mMeTankTv.setText(getMyRankDesc(rankEntry.rank.getValue()));
            mLineIv.setBackgroundResource(R.drawable.ko_rank_my_rank_top_line);
            mLineIv.setBackgroundResource(R.drawable.highlight_line);
            if (!isInfo) {
                mMyRankItemView.setVisibility(VISIBLE);
                mRootView.setBackgroundResource(R.drawable.ko_my_item_bg_selector);
            }

        } else {
            // Rows of other users get the normal intro, the inflated divider background, a hidden
            // marker and the plain background.
            mMEIntroLyt.setVisibility(GONE);
            mNormalIntroLyt.setVisibility(VISIBLE);
            mLineIv.setBackgroundDrawable(mLineDefaultBg);
            mMyRankItemView.setVisibility(GONE);
            mRootView.setBackgroundResource(R.drawable.ko_item_bg_selector);
        }


        // The own row shows a menu icon and no rank text. Other rows show a medal with empty text
        // for ranks 1 to 3, or no image and the number for the rest; rank 7 shows "7".
        if (meInfo) {
            mRankIv.setImageResource(R.drawable.ko_rank_active_menu_icon);
            mRanktv.setText("");
        } else {
            switch (rankEntry.rank.getValue()) {
                case 1:
                case 2:
                case 3:
                    int numDrawableID = getNumDrawableID(rankEntry.rank.getValue());
                    mRankIv.setImageResource(numDrawableID);
                    mRanktv.setText("");
                    break;
                default:
                    mRankIv.setImageDrawable(null);
                    mRanktv.setText("" + rankEntry.rank.getValue());
                    break;
            }
        }

        // For types 4 and 5 the marker and background follow whether the entry's userId equals the
        // logged-in user's id, overriding the meInfo branch; a null userId keeps what that branch
        // set.
        if (mCurType == 4 || mCurType == 5) {
            KOInteger userId = rankEntry.userId;
            if (userId != null) {
                if (userId.getValue() == UserAccountManager.getAccountDirectory().getLoginUserId()) {
                    mMyRankItemView.setVisibility(VISIBLE);
                    mRootView.setBackgroundResource(R.drawable.ko_my_item_bg_selector);
                } else {
                    mMyRankItemView.setVisibility(GONE);
                    mRootView.setBackgroundResource(R.drawable.ko_item_bg_selector);
                }
            }

        }
    }

    /**
     * A later setActiveRankEntry overwrites this, except for an own row bound with isInfo true
     * that gets no type 4 or 5 userId override.
     */
    public void setRankBackground(int resId) {
        mRootView.setBackgroundResource(resId);
    }

    /**
     * Must precede setActiveRankEntry, which reads the type on each bind.
     */
    public void setShowType(int type) {
        mCurType = type;
    }
}
