/*
 * Shows the signed-in user's entry on a qualifying rank board: avatar with frame, rank, points,
 * award name and award explanation. It also holds several background views that are toggled to
 * match the user's rank status. Each text setter writes straight to its view and skips the write
 * if that view was not found in the layout. Each rank-status method shows or hides a fixed set of
 * background views and leaves the rest alone, so what is visible depends on which of these methods
 * ran before.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 创建QualifyingUserMsgView
 */

public class QualifyingUserMsgView extends RelativeLayout {
    private static final Logger LOG = Logger.getLogger(QualifyingUserMsgView.class);

    /* 用户所在的底部背景 */
    private View mQualifyingUserMsgBg = null;

    /* 玩家的头像 */
    private AvatarFrameImageView mCircularImageView = null;

    /* 排名数字 */
    private TextView mQualifyingRankMyRankingNum = null;

    /* 我的积分 */
    private TextView mQualifyingMyIntegralNum = null;

    /* 我的排名某项奖励 */
    private TextView mQualifyingMyRankAwardName = null;

    /* 我的排名所有奖励说明 */
    private TextView mQualifyingRankAwardExplain = null;

    /**
     * Rank-status backgrounds: 1 to 3 are shown together when the user has rank data, and 4 and 5
     * are the two no-data variants.
     */
    private View mQualifyingMyRankBg1;
    private View mQualifyingMyRankBg2;
    private View mQualifyingMyRankBg3;
    private View mQualifyingMyRankBg4;
    private View mQualifyingMyRankBg5;

    /* 老版赛期没参加的信息 */
    private View mQualifyingOldRankNoJoinBg1;
    private View mQualifyingOldRankNoJoinBg2;

    /**
     * Instantiates a new layout.
     *
     * @param context the context
     */
    public QualifyingUserMsgView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * Instantiates a new layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public QualifyingUserMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Instantiates a new layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style
     */
    public QualifyingUserMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inits the view.
     *
     * @param context the context
     */
    public void initView(Context context) {
        // load UI
        LayoutInflater.from(context).inflate(R.layout.item_qualifying_user_msg, this);
        // Unlike the text views, these backgrounds are used later without null checks, so the
        // layout must contain every one of these ids.
        mQualifyingMyRankBg1 = findViewById(R.id.qualifying_my_rank_bg1);
        mQualifyingMyRankBg2 = findViewById(R.id.qualifying_my_rank_bg2);
        mQualifyingMyRankBg3 = findViewById(R.id.qualifying_my_rank_bg3);
        mQualifyingMyRankBg4 = findViewById(R.id.qualifying_my_rank_bg4);
        mQualifyingMyRankBg5 = findViewById(R.id.qualifying_my_rank_bg5);

        mQualifyingUserMsgBg = (View) findViewById(R.id.qualifying_user_msg_bg);
        mCircularImageView = (AvatarFrameImageView) findViewById(R.id.qualifying_user_my_icon);
        mQualifyingRankMyRankingNum = (TextView) findViewById(R.id.qualifying_rank_my_ranking_num);
        mQualifyingMyIntegralNum = (TextView) findViewById(R.id.qualifying_my_integral_num);
        mQualifyingMyRankAwardName = (TextView) findViewById(R.id.qualifying_my_rank_award_name);
        mQualifyingRankAwardExplain = (TextView) findViewById(R.id.qualifying_rank_award_explain);

        mQualifyingOldRankNoJoinBg1 = findViewById(R.id.qualifying_old_rank_no_join_bg1);
        mQualifyingOldRankNoJoinBg2 = findViewById(R.id.qualifying_old_rank_no_join_bg2);
    }

    /**
     * The body is empty, so calling setBackgroundColor on this view changes nothing.
     */
    @Override
    public void setBackgroundColor(int color) {

    }

    /**
     * Sets the circular image view.
     *
     * @param avatarId the new circular image view
     */
    public void setCircularImageView(String avatarId) {
        // The avatar URL is read from the account directory's logged-in user. Nothing happens when
        // the avatar view is absent.
        if (mCircularImageView != null) {
            mCircularImageView.showAvatarImage(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
        }
    }


    /**
     * 设置排名数据
     *
     * @param numStr
     */
    public void setQualifyingRankMyRankingNum(int numStr) {
        if (mQualifyingRankMyRankingNum != null) {
            // 0 shows the no-join text, anything above 500 shows a fixed default text, and every
            // other value is shown as a number. So 500 shows "500", 501 shows the default text,
            // and a negative value such as -1 shows "-1".
            if(numStr == 0){
                mQualifyingRankMyRankingNum.setText(getResources().getString(R.string.ko_qualifying_my_rank_no_join));
            }else if(numStr > 500){
                mQualifyingRankMyRankingNum.setText(getResources().getString(R.string.ko_qualifying_my_rank_default_num));
            }else{
                mQualifyingRankMyRankingNum.setText(String.format("%s",numStr));
            }

        }
    }

    /**
     * 设置我的积分
     *
     * @param numStr
     */
    public void setQualifyingMyIntegralNum(String numStr) {
        if (mQualifyingMyIntegralNum != null) {
            mQualifyingMyIntegralNum.setText(numStr);
        }
    }

    /**
     * 设置排名的某项奖励
     *
     * @param numStr
     */
    public void setQualifyingMyRankAwardName(String numStr) {
        if (mQualifyingMyRankAwardName != null) {
            mQualifyingMyRankAwardName.setText(numStr);
        }
    }

    /**
     * 设置排名所有奖励说明
     *
     * @param numStr
     */
    public void setQualifyingRankAwardExplain(String numStr) {
        if (mQualifyingRankAwardExplain != null) {
            mQualifyingRankAwardExplain.setText(numStr);
        }
    }

    /**
     * 设置myRank 标签名称 标签有排名数据
     */
    public void setQualifyingMyRankHasData() {
        // This is the only status method that hides both no-data backgrounds. It leaves the old
        // no-join backgrounds as they are.
        mQualifyingMyRankBg1.setVisibility(View.VISIBLE);
        mQualifyingMyRankBg2.setVisibility(View.VISIBLE);
        mQualifyingMyRankBg3.setVisibility(View.VISIBLE);
        mQualifyingMyRankBg4.setVisibility(View.GONE);
        mQualifyingMyRankBg5.setVisibility(View.GONE);
    }

    /**
     * 设置myRank 标签名称 标签没有排名数据
     */
    public void setQualifyingMyRankNoData() {
        mQualifyingMyRankBg1.setVisibility(View.GONE);
        mQualifyingMyRankBg2.setVisibility(View.GONE);
        mQualifyingMyRankBg3.setVisibility(View.GONE);
        // Shows only background 4 of the no-data pair; background 5 keeps its previous visibility.
        mQualifyingMyRankBg4.setVisibility(View.VISIBLE);
    }

    /**
     * 设置myRank 标签名称 标签没有排名数据
     */
    public void setQualifyingMyRankNoData2() {
        mQualifyingMyRankBg1.setVisibility(View.GONE);
        mQualifyingMyRankBg2.setVisibility(View.GONE);
        mQualifyingMyRankBg3.setVisibility(View.GONE);
        // Works like setQualifyingMyRankNoData but uses background 5; background 4 keeps its
        // previous visibility.
        mQualifyingMyRankBg5.setVisibility(View.VISIBLE);
    }

    /**
     * 设置myRank 标签名称 标签老赛期没参加
     */
    public void setQualifyingOldMyRankNoJoin() {
        mQualifyingMyRankBg1.setVisibility(View.GONE);
        mQualifyingMyRankBg2.setVisibility(View.GONE);
        mQualifyingMyRankBg3.setVisibility(View.GONE);
        // Backgrounds 4 and 5 are not touched, and once the old no-join pair is shown, no method
        // in this view hides it again.
        mQualifyingOldRankNoJoinBg1.setVisibility(View.VISIBLE);
        mQualifyingOldRankNoJoinBg2.setVisibility(View.VISIBLE);
    }

    /**
     * 设置头像框
     *
     * @param avatarFrameUrl
     * @param currentMedalId
     */
    public void setAvatarFrame(String avatarFrameUrl, int currentMedalId) {
        if (mCircularImageView != null) {
            // The frame URL and medal id are passed to AvatarFrameImageView unchanged; the call is
            // skipped when the avatar view is absent.
            mCircularImageView.showAvatarFrame(avatarFrameUrl, currentMedalId);
        }
    }
}
