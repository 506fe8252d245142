/*
 * Shows the show-result and claim-reward buttons under a race result and routes their taps to the
 * presenter. bindData takes the reward type from the user's rewards and picks which buttons are
 * visible by rank and reward count. updateButtons then labels the right button according to
 * whether contact info is complete or the reward was already claimed. RewardHandler, which holds
 * this holder only through a WeakReference, plays a floating "+count" animation from the right
 * button for a RankReward it receives as a message. UpdateButtonsTask calls updateButtons again.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.presenter.RaceResultPresenter;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.ReceiveRewardAnimItemView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 展示&领奖信息
 */
public final class RaceRewardHolder extends ResultHolder implements View.OnClickListener {

    private TextView attentionText;
    private Button leftButton, centreButton;
    public Button rightButton;
    public RewardHandler handler;

    private RankResponse.RankResponseEntry myRankInfo;
    private int rewardType;//领奖类型

    public RaceRewardHolder(Context context, ViewGroup parent, RaceResultPresenter resultPresenter) {
        super(context, parent, resultPresenter);
        // The no-argument Handler constructor binds to the Looper of the calling thread, so this
        // holder must be created on a thread that has one, such as the main thread.
        this.handler = new RewardHandler(this);
    }

    @Override
    public final View createView(final ViewGroup parent) {
        // Buttons are looked up here because the BaseHolder constructor calls bindViews, which
        // adds the click listeners, right after createView returns.
        View bg = LayoutInflater.from(context).inflate(R.layout.race_result_show_and_reward_holder, null);
        leftButton = (Button) bg.findViewById(R.id.show_and_reward_left_button);
        rightButton = (Button) bg.findViewById(R.id.show_and_reward_right_button);
        centreButton = (Button) bg.findViewById(R.id.show_and_reward_centre_button);
        attentionText = (TextView) bg.findViewById(R.id.show_and_reward_attenion_tv);
        return bg;
    }

    @Override
    public final void bindViews(final View root) {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        centreButton.setOnClickListener(this);
    }

    @Override
    public final void bindData(RankResponse data) {

        myRankInfo = data.myRank;
        List<RankResponse.RankReward> rank = myRankInfo.reward;
        if (rank != null) {
            // The last reward's type wins. A null reward list leaves rewardType from the previous
            // bind, and it starts at 0.
            for (RankResponse.RankReward r : rank) {
                rewardType = r.type;
            }
        }
        if (myRankInfo.rank == 0){
            // Rank 0 hides all three buttons but keeps their space in the layout.
            setButtonsVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);//INVISIBLE是占位置
        }
        if (myRankInfo.rank > 0) {
            if (rank != null && rank.size() > 0) {
                // A ranked user with rewards gets the left show button and the right claim button.
                setButtonsVisible(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
                updateButtons();
            } else {
                // A ranked user without rewards gets only the centre show button.
                setButtonsVisible(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                centreButton.setText(context.getResources().getString(R.string.ko_race_result_show));
            }
        }
    }

    private void setButtonsVisible(int leftVisible, int centreVisible, int rightVisible) {
        leftButton.setVisibility(leftVisible);
        centreButton.setVisibility(centreVisible);
        rightButton.setVisibility(rightVisible);
    }

    @Override
    public final void onClick(final View v) {
        // The left and centre buttons both open the shareable result.
        if (v == leftButton || v == centreButton) {
            this.listener.showResult();
        } else if (v == rightButton) {
            // Type 2 rewards are claimed through the contact form. The second argument is true
            // when the user's info is still incomplete.
            if (rewardType == 2) {

                boolean hasAllInfo = UserInfoManager.hasAllInfo(this.context);
                if (hasAllInfo) {
                    this.listener.openContact(this.context, false);
                } else {
                    this.listener.openContact(this.context, true);
                }
            } else {
                if (((RankResponse) this.data).isReceived == 0) {
                    // The button is disabled before the request so that repeated taps cannot send
                    // more claims. Nothing in this class enables it again.
                    rightButton.setEnabled(false);
                    this.listener.getReward(this.context);
                } else {
                    ToastUtils.showToast(this.context, "奖励已领取");
                }
            }
        }
    }

    /**
     * 刷新领取按钮的状态
     */
    final void updateButtons() {
        if (rewardType == 2) {
            boolean hasAllInfo = UserInfoManager.hasAllInfo(context);

            if (hasAllInfo) {
                rightButton.setText(context.getString(R.string.ko_race_result_go_whach_address));
            } else {
                rightButton.setText(context.getString(R.string.ko_race_result_go_complete_info));
            }
        } else {
            if (((RankResponse) this.data).isReceived == 0) {
                rightButton.setText(context.getResources().getString(R.string.ko_race_result_get_reward));
            } else {
                rightButton.setText(context.getResources().getString(R.string.ko_race_result_already_reward));
                // A claimed reward leaves the button disabled with the "already received"
                // background.
                rightButton.setEnabled(false);
                rightButton.setBackgroundResource(R.drawable.race_result_already_receive);
            }
        }
    }

    public static final class RewardHandler extends Handler {
        private final WeakReference<RaceRewardHolder> ownerRef;

        public RewardHandler(RaceRewardHolder owner) {
            this.ownerRef = new WeakReference<RaceRewardHolder>(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            RaceRewardHolder owner = this.ownerRef.get();
            if (owner != null) {
                // The message object must be a RankReward, and the holder's context must be an
                // Activity whose decor view is a FrameLayout, or these casts throw.
                RankResponse.RankReward r = (RankResponse.RankReward) msg.obj;
                final ReceiveRewardAnimItemView anim = new ReceiveRewardAnimItemView(owner.context);
                anim.setText("+".concat(String.valueOf(r.count)));
                anim.setImg(r.img);
                final FrameLayout myDecorView = (FrameLayout) ((Activity) owner.context).getWindow().getDecorView();
                myDecorView.addView(anim);
                int[] loc = new int[2];
                owner.rightButton.getLocationOnScreen(loc);
                // The start point is moved right from the button's screen position by a dimension
                // resource.
                loc[0] = (int) (loc[0] + owner.context.getResources().getDimension(R.dimen.ko_dimen_140px));
                AnimatorSet anim_set = new AnimatorSet();
                anim_set.setInterpolator(new AccelerateInterpolator());
                anim_set.setDuration(2000);
                // Over 2000 ms the view fades out while staying at the same x and rising 170 px.
                // For example, a button at y 500 moves it from 470 to 300.
                anim_set.playTogether(ObjectAnimator.ofFloat(anim, "alpha", 1.0f, 0.0f), ObjectAnimator.ofFloat(anim, "translationX", (float) (loc[0] - 30), (float) (loc[0] - 30)), ObjectAnimator.ofFloat(anim, "translationY", (float) (loc[1] - 30), (float) (loc[1] - 200)));
                anim_set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The floating view is removed from the decor view when the animation
                        // ends, so repeated claims do not leave views behind.
                        myDecorView.removeView(anim);
                    }
                });
                anim_set.start();
            }
        }
    }
}
