/*
 * Shows one row of a mission list by inflating mission_list_item into this RelativeLayout and
 * binding a Mission to it. init looks up the child views and records the root's background,
 * clickable and enabled state as inflated. setMissionEntry restores that state before each bind,
 * then sets the text, button state and up to two reward slots. Because of this, a row reused for
 * another mission does not keep changes made for an earlier one.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.data.Mission;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.widget.text.KoTextView;
import cn.elreza.widgets.CircularImageView;
import cn.elreza.widgets.MissionItemButton;

public class MissionItemView extends RelativeLayout {
    private static final Logger LOG = Logger.getLogger(MissionItemView.class);
    private TextView mMissionDescTV;
    private MissionItemButton mMissionItemBtn;
    private TextView mRewardTv1;
    private ImageView mRewardIv1;
    private TextView mRewardTv2;
    private ImageView mRewardIv2;

    private View mRewardLyt2;
    private View mRewardLyt1;
    private View mRootView;
    /**
     * The root's background, clickable and enabled state after inflation, restored at the start of
     * every setMissionEntry.
     */
    private Drawable mRootBg;
    private boolean mRootClickable;
    private boolean mRootEnabled;

    private int mCurType;

    private LinearLayout mNormalIntroLyt;
    private LinearLayout mMEIntroLyt;
    private TextView mCountDescTv;
    private CircularImageView mAvatarIv;
    private KoTextView mLocationTv;

    private String getMyRankDesc(int myRank) {
        String result = null;
        // 499 gives "499" while 500 and above give "500+"; zero and negative ranks are returned as
        // plain numbers.
        if (myRank < 500) {
            result = String.valueOf(myRank);
        } else {
            result = "500+";
        }
        return result;
    }

    private int getNumDrawableID(int pos) {
        // Anything other than ranks 1 to 3 returns 0, which is not a valid resource id.
        int numDrawableId = 0;
        switch (pos) {
            case 1:
                numDrawableId = R.drawable.ko_rank_icon_num1;
                break;
            case 2:
                numDrawableId = R.drawable.ko_rank_icon_num2;
                break;
            case 3:
                numDrawableId = R.drawable.ko_rank_icon_num3;
                break;
            default:
                break;
        }
        return numDrawableId;
    }

    public MissionItemView(Context context) {
        super(context);
        init(context);
    }

    public MissionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MissionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Attaches the layout to this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.mission_list_item, this);
        mRootView = (View) findViewById(R.id.mission_list_item_root_lyt);
        mRootBg = mRootView.getBackground();
        mRootClickable = mRootView.isClickable();
        mRootEnabled = mRootView.isEnabled();
        mMissionDescTV = (TextView) findViewById(R.id.mission_list_desc);
        mMissionItemBtn = (MissionItemButton) findViewById(R.id.mission_list_take_action_btn);
        mRewardTv1 = (TextView) findViewById(R.id.mission_list_item_reward_1);
        mRewardIv1 = (ImageView) findViewById(R.id.mission_list_item_reward_1_img);
        mRewardTv2 = (TextView) findViewById(R.id.mission_list_item_reward_2);
        mRewardIv2 = (ImageView) findViewById(R.id.mission_list_item_reward_2_img);

        mRewardLyt2 = (View) findViewById(R.id.achievement_item_rewards2);
        mRewardLyt1 = (View) findViewById(R.id.achievement_item_rewards1);

    }


    /**
     * 列表背景颜色
     */
    public int getBgColor(int myRank, boolean isMe) {
        String colorStr;
        // isMe takes precedence over rank. Ranks 1 to 3 share a single colour, and every colour
        // here has the same alpha prefix.
        if (isMe) {
            colorStr = "#26ffa200";
        } else {
            switch (myRank) {
                case 1:
                    colorStr = "#2600ffff";
                    break;
                case 2:
                    colorStr = "#2600ffff";
                    break;
                case 3:
                    colorStr = "#2600ffff";
                    break;
                default:
                    colorStr = "#26000000";
                    break;
            }
        }
        return Color.parseColor(colorStr);
    }

    public void setMissionEntry(Mission mData) {
        // A null mission returns early, so the row keeps whatever it showed before.
        if (mData == null) return;
        // Clamps the count on the caller's Mission object itself, so 12 of 10 is shown and stored
        // as (10/10).
        if (mData.currentCount > mData.targetCount) mData.currentCount = mData.targetCount;
        mMissionDescTV.setText(mData.description + "(" + mData.currentCount + "/" + mData.targetCount + ")");
        mRootView.setClickable(mRootClickable);
        mRootView.setEnabled(mRootEnabled);
        mRootView.setBackgroundDrawable(mRootBg);
        //btn state
        switch (mData.codeId) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Every listed codeId gets state 3, codeId 16 gets state 6, and all other codeIds
                // get state 2.
                mMissionItemBtn.updateBtnState(3);
                break;
            case 16:
                mMissionItemBtn.updateBtnState(6);
                // Only this case changes the root's clickable, enabled and background state. Other
                // cases keep the state the root had after inflation.
                mRootView.setClickable(false);
                mRootView.setEnabled(false);
                mRootView.setBackgroundResource(R.drawable.ko_item_bg_normal);
                break;
            default:
                mMissionItemBtn.updateBtnState(2);
                break;
        }
        if (mData.stepStatus == 1) {
            // Runs after the switch, so stepStatus 1 replaces whatever state the codeId chose.
            mMissionItemBtn.updateBtnState(1);
        }
        //隐藏奖励
        mRewardLyt1.setVisibility(View.GONE);
        mRewardLyt2.setVisibility(View.GONE);

        if (mData.rewards != null) {
            int length = mData.rewards.size();
            if (length > 0) {
                mRewardLyt1.setVisibility(View.VISIBLE);
                Mission.MissionReward data = mData.rewards.get(0);
                // Concatenating with an empty string turns the number into text for setText.
                mRewardTv1.setText(data.productNum + "");
                ImageUtils.getInstance().showImage(data.productIcon, mRewardIv1);
            }
            if (length > 1) {
                mRewardLyt2.setVisibility(View.VISIBLE);
                Mission.MissionReward data = mData.rewards.get(1);
                mRewardTv2.setText(data.productNum + "");
                ImageUtils.getInstance().showImage(data.productIcon, mRewardIv2);
            }
        }
    }

    public void setShowType(int type) {
        // Stores the type value on this view.
        mCurType = type;

    }

}
