/*
 * A two-sided comparison bar. It inflates its own layout and then fills it in two steps.
 * setProgress splits the row's width between the left and right containers by layout weight and
 * prints the raw numbers in bold. setClipSpeed then starts two runnables that raise each side's
 * image drawable level from 0 toward 10000 on a repeating post, and they show the name label while
 * running. The level counters are never reset, so each instance plays the fill animation once.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 进度控件
 * 常规使用方式为 setProgress(int leftValue,int rightValue)
 */
public class TextProgressBar extends LinearLayout {
    private TextView mLeftProgressValue;
    private TextView mRightProgressValue;
    private ImageView mLeftProgressBar;
    private ImageView mRightProgressBar;
    private RelativeLayout mLeftProContainer;
    private RelativeLayout mRightProContainer;
    private TextView mProgressBarName;

    /**
     * Current drawable level for each side, shared between setClipSpeed and the runnables that
     * advance it.
     */
    private int mCurrentLeftProgressValue = 0;
    private int mCurrentRightProgressValue = 0;

    /**
     * Layout weights actually applied by setProgress, which can differ from the numbers shown as
     * text.
     */
    public int LEFT_PRO_VALUE = 0;
    public int RIGHT_PRO_VALUE = 0;

    /**
     * Level added per tick, and the upper level limit, which matches the 0 to 10000 level range of
     * a Drawable.
     */
    private int CLIP_SPEED = 250;
    private int CLPI_LEVER = 10000;
    private static final Logger LOG = Logger.getLogger(TextProgressBar.class);

    public TextProgressBar(Context context) {
        super(context);
        init(context);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Attaches the inflated layout to this view, so the lookups below find children of this bar.
     */
    private void init(Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.ko_result_text_progress, this, true);
        mLeftProgressValue = (TextView) view.findViewById(R.id.left_pregress_value);
        mRightProgressValue = (TextView) view.findViewById(R.id.right_pregress_value);
        mLeftProgressBar = (ImageView) view.findViewById(R.id.left_progress);
        mRightProgressBar = (ImageView) view.findViewById(R.id.right_progress);
        mLeftProContainer = (RelativeLayout) view.findViewById(R.id.left_progress_container);
        mRightProContainer = (RelativeLayout) view.findViewById(R.id.right_progress_container);
        mProgressBarName = (TextView) view.findViewById(R.id.progress_bar_name);
    }

    private TextProgressBar setText(int leftValue, int rightValue) {
        mLeftProgressValue.getPaint().setFakeBoldText(true);
        mRightProgressValue.getPaint().setFakeBoldText(true);
        mLeftProgressValue.setText(String.valueOf(leftValue));
        mRightProgressValue.setText(String.valueOf(rightValue));
        return this;
    }

    /**
     * 设置ClipDrawable的速度
     */
    public void setClipSpeed(int speed) {
        // Each runnable keeps reposting itself until its level passes the limit; calling this
        // again while they run adds a second posting chain for each side.
        CLIP_SPEED = speed;
        mLeftProgressBar.postDelayed(LeftRunnable, 10);
        mRightProgressBar.postDelayed(RightRunnable, 10);
    }

    /**
     * 左右两侧数值
     * @param leftValue  左边的数字，可以设置负数
     * @param rightValue 右边的数字
     */
    public TextProgressBar setProgress(int leftValue, int rightValue) {

        // Zero or negative input becomes weight 1, so each side keeps some width and the ratio
        // checks below never divide by zero.
        LEFT_PRO_VALUE = leftValue <= 0 ? 1 : leftValue;
        RIGHT_PRO_VALUE = rightValue <= 0 ? 1 : rightValue;
        // Keeps the smaller weight at roughly a tenth of the larger one. For example, 500 against
        // 20 gives 500/20 = 25 > 10, so the right weight becomes 50. Input of 0 against 30 gives
        // weights 1 and 30, then 30/1 > 10 sets the left weight to 3.
        if (Math.abs(LEFT_PRO_VALUE) > Math.abs(RIGHT_PRO_VALUE)) {
            if (Math.abs(LEFT_PRO_VALUE) / Math.abs(RIGHT_PRO_VALUE) > 10) {
                RIGHT_PRO_VALUE = Math.abs(LEFT_PRO_VALUE) / 10;
            }
        }
        if (Math.abs(RIGHT_PRO_VALUE) > Math.abs(LEFT_PRO_VALUE)) {
            if (Math.abs(RIGHT_PRO_VALUE) / Math.abs(LEFT_PRO_VALUE) > 10) {
                LEFT_PRO_VALUE = Math.abs(RIGHT_PRO_VALUE) / 10;
            }
        }

        // Width 0 with a weight lets the parent row split its space in proportion to the two
        // weights.
        LinearLayout.LayoutParams mLeftParms = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, LEFT_PRO_VALUE);
        LinearLayout.LayoutParams mRightParms = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, RIGHT_PRO_VALUE);
        mLeftProContainer.setLayoutParams(mLeftParms);
        mRightProContainer.setLayoutParams(mRightParms);
        // The text shows the caller's original values, not the clamped weights.
        setText(leftValue, rightValue);
        return this;
    }

    public TextProgressBar setProgressBarName(String text) {
        mProgressBarName.setText(text);
        return this;
    }

    Runnable LeftRunnable = new Runnable() {

        @Override
        public void run() {

            // With the default speed of 250, levels 0, 250, … 10000 are set over 41 ticks about 12
            // ms apart, which is roughly half a second.
            if (mCurrentLeftProgressValue <= CLPI_LEVER) {
                mLeftProgressBar.getDrawable().setLevel(mCurrentLeftProgressValue);
                mLeftProgressBar.postDelayed(LeftRunnable, 12);

                mCurrentLeftProgressValue += CLIP_SPEED;//变化率越小动画效果越明显
                // The check runs after the increment, so the label becomes visible on the early
                // ticks. Nothing here hides it again.
                if (mCurrentLeftProgressValue < CLPI_LEVER / 2) {
                    mProgressBarName.setVisibility(VISIBLE);
                }
            }
        }
    };

    Runnable RightRunnable = new Runnable() {

        @Override
        public void run() {

            if (mCurrentRightProgressValue <= CLPI_LEVER) {

                mRightProgressBar.getDrawable().setLevel(mCurrentRightProgressValue);
                mRightProgressBar.postDelayed(RightRunnable, 12);
                mCurrentRightProgressValue += CLIP_SPEED;
                if (mCurrentRightProgressValue < CLPI_LEVER / 2) {
                    mProgressBarName.setVisibility(VISIBLE);
                }
            }
        }
    };
}
