/*
 * Plays a staged rank-change celebration in a dialog. show sets the layout and binds the views,
 * and then playAnim fills in the score and rank texts and schedules the animation stages on the
 * window's decor view. Each animation goes through doAnimBaseDelay, which builds a ViewFadeState
 * animator, posts its start after an optional delay and records the animator in mLoopAnimList.
 * Dismissing the dialog sets mDismissed, so stages still waiting in the queue do nothing, and
 * cancels recorded animators that are running. playAnim must follow show, because the views and
 * mView stay null until then.
 */
package cn.elreza.ko.mobile.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.ViewFadeState;
import cn.elreza.ko.tv.dialogs.KoTvBaseDialog;
import cn.elreza.widgets.JumpNumTextView;

import java.util.ArrayList;

/**
 * Acts as its own dismiss listener and as the click listener of the root layout, so a tap on the
 * root or outside the dialog ends the show and runs onDismiss.
 */
public class BattleResultAlertRankChangeDialog extends KoTvBaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private View mRootView;
    private View mView;
    private ImageView mShineBlue;
    private ImageView mShineWhiteRoate;
    private ImageView mShineBreath;
    private ImageView mBgPentagon;
    private ImageView mBgCrown;
    private ImageView mRibbon;
    private LinearLayout mStarLyt;
    private ImageView mTipTextframeIn;
    private ImageView mTipTextframeOut;
    private ImageView mTipText;
    private ImageView mTipTextLineLeft;
    private ImageView mTipTextLineRight;
    private TextView mSourceChangeTv;
    private TextView mRankChangeTv;
    private ImageView mRankChangeIv;
    private JumpNumTextView mJumpSourceView;
    private LinearLayout mRankChangeLyt;
    private TextView mBottomTipTv;
    /**
     * 已启动的属性动画list，关闭弹框时取消
     */
    private ArrayList<ObjectAnimator> mLoopAnimList = new ArrayList<>();

    /**
     * Rank places gained, computed as old rank minus new. refreshView sets it, and the stage at
     * 2000 ms reads it and plays the rank animation only when it is positive.
     */
    private int mChangeRank;

    /**
     * Set once the dialog is dismissed, so delayed steps posted by playAnim do nothing.
     */
    private boolean mDismissed;

    public BattleResultAlertRankChangeDialog(Context context) {
        super(context);
    }

    /**
     * 计算分值变化效果
     *
     * @param end 最终分值
     */
    private void calculateAnim(int end, final TextView change, final JumpNumTextView size) {
        size.setVisibility(View.VISIBLE);
        // Hands the final score to the jumping number view, which refreshView had set to the old
        // score.
        size.setTextWithAnim(end + "");
        mBottomTipTv.setVisibility(View.VISIBLE);
        // Over 2 s the "+N" label rises 230 px and fades out; the strong acceleration keeps it
        // almost still at first and then moves it fast.
        doAnim(change, 2000, new AccelerateInterpolator(10), "translationY", 0, -230);
        doAnim(change, 2000, new AccelerateInterpolator(10), "alpha", 1, 0);
    }

    private void doBgAnim() {
        // The crown and the pentagon grow from 30 percent to full size over 1 s.
        doScale(mBgCrown, 1000, new OvershootInterpolator(), 0.3f, 1);
        BounceInterpolator inter = new BounceInterpolator();
        inter.getInterpolation(0.8f);
        doScale(mBgPentagon, 1000, new BounceInterpolator(), 0.3f, 1);
        // The pentagon also falls into place from three fifths of its measured height above, using
        // integer division: a height of 100 gives -100/5*3 = -60 px, and a height of 103 gives the
        // same.
        doAnim(mBgPentagon, 1000, inter, "translationY", -getHeight(mBgPentagon) / 5 * 3, 0);
    }

    /**
     * 光带动画
     */
    private void doRibbonAnim() {
        // Stretches the ribbon from 20 percent to 120 percent of its size, so it ends larger than
        // laid out.
        doScale(mRibbon, 1000, new DecelerateInterpolator(), 0.2f, 1.2f);
    }

    private void doShineAnim() {
        // All three glow images fade in over 0.5 s, from about 0.2 opacity (50/255) to fully
        // opaque.
        doAnim(mShineBlue, 500, null, "alpha", 50f / 255, 1);
        doAnim(mShineWhiteRoate, 500, null, "alpha", 50f / 255, 1);
        doAnim(mShineBreath, 500, null, "alpha", 50f / 255, 1);
        // These loops never end on their own and stop only through the cancel in onDismiss: one
        // full turn every 5 s, and a breathing scale between 0.7 and 1.2 that reverses every 3 s.
        doAnimBase(mShineWhiteRoate, 5000, new LinearInterpolator(), "rotation", ObjectAnimator.RESTART, ObjectAnimator.INFINITE, 0, 360);
        doAnimBase(mShineBreath, 3000, null, "scaleX", ObjectAnimator.REVERSE, ObjectAnimator.INFINITE, 0.7f, 1.2f);
        doAnimBase(mShineBreath, 3000, null, "scaleY", ObjectAnimator.REVERSE, ObjectAnimator.INFINITE, 0.7f, 1.2f);
    }

    private void doStarAnim() {

        //播放星星
        int startDelay = 1000;
        // Each child of the star row gets its own posted drop. The delay grows before it is used,
        // so three stars start at 1100, 1200 and 1300 ms.
        for (int i = 0; i < mStarLyt.getChildCount(); i++) {
            final int childIndex = i;
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A star whose post is still queued when the dialog is dismissed is skipped.
                    if (mDismissed) {
                        return;
                    }
                    View view = mStarLyt.getChildAt(childIndex);
                    // Each star falls from one measured height above its place, taking 100 ms.
                    doAnim(view, 100, null, "translationY", -getHeight(view), 0);
                }
            }, startDelay += 100);
        }

    }


    private void doTipTextAnim() {
        doScale(mTipTextframeOut, 500, new OvershootInterpolator(), 0.2f, 1);
        doScaleDelay(mTipTextframeIn, 500, new OvershootInterpolator(), 200, 0.2f, 1);
        // Although the variable is called width, it holds the left line's measured height. Both
        // lines start ten times that distance outside and slide in over 200 ms after a 500 ms
        // wait.
        int width = getHeight(mTipTextLineLeft);
        doAnimBaseDelay(mTipTextLineLeft, 200, null, "translationX", 0, 0, 500, -width * 10, 0);
        doAnimBaseDelay(mTipTextLineRight, 200, null, "translationX", 0, 0, 500, +width * 10, 0);
        // The text shrinks from 140 percent to normal after 700 ms, so it settles after the frames
        // (0 and 200 ms) and the lines (500 ms).
        doScaleDelay(mTipText, 300, null, 700, 1.4f, 1);
    }

    private int getWidth(View target) {
        // Measuring with zero specs means UNSPECIFIED, yet this helper returns the laid-out width,
        // which stays 0 until the view has gone through layout.
        target.measure(0, 0);
        return target.getWidth();
    }

    private int getHeight(View target) {
        target.measure(0, 0);
        // Returns the measured height with no constraints, so the value can be used right after
        // show, before the first layout pass.
        return target.getMeasuredHeight();
    }

    private void initEvent() {
        // A touch outside the window, like a click on the root below, ends in dismiss and
        // therefore in onDismiss.
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        mRootView.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Must run after setContentView in show. Every lookup refers to the rank-change layout and
        // yields null for an id that layout lacks.
        mRootView = findViewById(R.id.root_lyt);
        mShineBlue = (ImageView) findViewById(R.id.race_rank_change_shine_blue);
        mShineWhiteRoate = (ImageView) findViewById(R.id.race_rank_change_shine_white_rotate);
        mShineBreath = (ImageView) findViewById(R.id.battle_result_race_change_shine_breath);
        mBgPentagon = (ImageView) findViewById(R.id.battle_result_race_bg_pentagon);
        mRibbon = (ImageView) findViewById(R.id.rank_change_ribbon);
        mBgCrown = (ImageView) findViewById(R.id.battle_result_race_bg_crown);
        mStarLyt = (LinearLayout) findViewById(R.id.race_rank_change_start_lyt);
        mTipTextframeIn = (ImageView) findViewById(R.id.rank_change_tip_text_bg_frame_in);
        mTipTextframeOut = (ImageView) findViewById(R.id.rank_change_tip_text_bg_frame_out);
        mTipText = (ImageView) findViewById(R.id.rank_change_tip_text);
        mTipTextLineLeft = (ImageView) findViewById(R.id.race_rank_change_tip_text_line_left);
        mTipTextLineRight = (ImageView) findViewById(R.id.race_rank_change_tip_text_line_right);
        mSourceChangeTv = (TextView) findViewById(R.id.source_change_tv);
        mRankChangeTv = (TextView) findViewById(R.id.rank_change_tv);
        mJumpSourceView = (JumpNumTextView) findViewById(R.id.jump_source_tv);
        mRankChangeIv = (ImageView) findViewById(R.id.rank_change_iv);
        mRankChangeLyt = (LinearLayout) findViewById(R.id.rank_change_lyt);
        mBottomTipTv = (TextView) findViewById(R.id.rank_change_bottom_tip_tv);
    }

    /**
     * 排名动画
     */
    private void rankChangeAnim(final ImageView imageView, LinearLayout linearLayout) {
        // The rank row fades in over 300 ms while the arrow bobs. With one value the animator runs
        // from the current translation to -15 px, and the endless reverse brings it back.
        doAnim(linearLayout, 300, null, "alpha", 0, 1);
        doAnimBase(imageView, 1000, null, "translationY", ObjectAnimator.REVERSE, ObjectAnimator.INFINITE, -15);
    }

    /**
     * 刷新界面
     *
     * @param oldSource 老成绩
     * @param source    新成绩
     * @param oldRank   老排名
     * @param newRank   新排名
     */
    private void refreshView(int oldSource, int source, int oldRank, int newRank) {
        int rankColor = getContext().getResources().getColor(R.color.ko_race_result_rank_color);
        int []colors={Color.WHITE,rankColor,rankColor,Color.WHITE};
        float []position={0.0f,0.45f,0.95f,1.0f};
        // Measured first so that the gradient below can span the view's measured height.
        mJumpSourceView.measure(0, 0);
        mJumpSourceView.getPaint().setFakeBoldText(true);
        // The gradient runs top to bottom: white at the top edge, the rank color from 45 to 95
        // percent of the height, and white at the bottom. CLAMP repeats the edge colors beyond
        // that span.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, mJumpSourceView.getMeasuredHeight(), colors, position, Shader.TileMode.CLAMP);
        mJumpSourceView.getPaint().setShader(mLinearGradient);
        // The label shows the difference, so a score going from 80 to 95 gives "+15". The jumping
        // view starts at the old score, and calculateAnim later moves it to the new one.
        mSourceChangeTv.setText("+" + (source - oldSource));
        mJumpSourceView.setText(oldSource + "");
        // A smaller rank number is better, so an old rank of 12 and a new rank of 5 give 7 places
        // gained. When the result is zero or less, the rank text keeps its layout value.
        mChangeRank = oldRank - newRank;
        if (mChangeRank > 0) {
            mRankChangeTv.setText(mChangeRank + "");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void doAnim(View view, int duration, Interpolator inter, String propertyName, float... values) {
        doAnimBase(view, duration, inter, propertyName, 0, 0, values);
    }

    public void doAnimBase(View view, int duration, Interpolator inter, String propertyName, int repeatMode, int reapeatCount, float... values) {
        doAnimBaseDelay(view, duration, inter, propertyName, repeatMode, reapeatCount, 0, values);
    }

    /**
     * Builds one animator for a view and property, posts its start through a FadeStarter after
     * delayTime ms, and records it for cancelling in onDismiss. A repeat count of 0 means one run,
     * while ObjectAnimator.INFINITE loops until cancelled.
     */
    public void doAnimBaseDelay(View view, int duration, Interpolator inter, String propertyName, int repeatMode, int reapeatCount, int delayTime, float... values) {
        ViewFadeState state = new ViewFadeState(view);
        state.animator.setDuration(duration);
        state.animator.setInterpolator(inter);
        state.animator.setPropertyName(propertyName);
        state.animator.setRepeatMode(repeatMode);
        // 默认不重复
        state.animator.setRepeatCount(reapeatCount);
        state.values = values;
        // 最多取前5个关键帧
        switch (state.values.length) {
            case 1:
                state.animator.setFloatValues(state.values[0]);
                break;
            case 2:
                state.animator.setFloatValues(state.values[0], state.values[1]);
                break;
            case 3:
                state.animator.setFloatValues(state.values[0], state.values[1], state.values[2]);
                break;
            case 4:
                state.animator.setFloatValues(state.values[0], state.values[1], state.values[2], state.values[3]);
                break;
            case 5:
                state.animator.setFloatValues(state.values[0], state.values[1], state.values[2], state.values[3], state.values[4]);
                break;
            default:
                break;
        }

        state.visibleOnStart = true;
        state.view.postDelayed(new ViewFadeState.FadeStarter(state), delayTime);
        mLoopAnimList.add(state.animator);
    }

    public void doAnimDelay(View view, int duration, Interpolator inter, String propertyName, int delayTime, float... values) {
        doAnimBaseDelay(view, duration, inter, propertyName, 0, 0, delayTime, values);
    }

    public void doScale(View view, int duration, Interpolator inter, float... values) {
        doScaleDelay(view, duration, inter, 0, values);
    }

    public void doScaleDelay(View view, int duration, Interpolator inter, int delayTime, float... values) {
        // Two animators, one per axis, with the same values and timing, so the view scales evenly.
        doAnimBaseDelay(view, duration, inter, "scaleX", 0, 0, delayTime, values);
        doAnimBaseDelay(view, duration, inter, "scaleY", 0, 0, delayTime, values);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Set before cancelling so that stage runnables queued by playAnim and doStarAnim return
        // early. Only animators that report running are cancelled.
        mDismissed = true;
        for (ObjectAnimator objectAnimator : mLoopAnimList) {
            if (objectAnimator != null && objectAnimator.isRunning()) {
                objectAnimator.cancel();
            }
        }
    }


    public void playAnim(final int oldSource, final int source, final int oldRank, final int newRank) {
        // The texts and mChangeRank are set at once, before any stage is scheduled, so the stage
        // at 2000 ms reads the new rank change.
        refreshView(oldSource, source, oldRank, newRank);
        doShineAnim();
        doBgAnim();
        // Timeline from this call: shine and background start now, the tip text at 1000 ms, stars
        // from 1100 ms in 100 ms steps, the score jump at 1200 ms, and the rank arrow and ribbon
        // at 2000 ms.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDismissed) {
                    return;
                }
                doTipTextAnim();
            }
        }, 1000);
        doStarAnim();
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDismissed) {
                    return;
                }
                calculateAnim(source, mSourceChangeTv, mJumpSourceView);
            }
        }, 1200);
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDismissed) {
                    return;
                }
                // The rank row plays only when places were gained and the old rank is not 0; the
                // ribbon plays either way.
                if (mChangeRank > 0 && oldRank != 0) {
                    rankChangeAnim(mRankChangeIv, mRankChangeLyt);
                }
                doRibbonAnim();
            }
        }, 2000);
    }

    @Override
    public void show() {
        super.show();
        // Reset after super.show so that a dialog shown again runs the stages of a new playAnim.
        mDismissed = false;
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout is set on every show, which replaces the earlier views, so initView and
        // initEvent run again to bind the new ones. mView becomes the decor view on which playAnim
        // posts its stages.
        setContentView(R.layout.dialog_battle_result_rank_change);
        mView = getWindow().getDecorView();
        initView();
        initEvent();
    }
}
