/*
 * Shows a block of text that toggles between a collapsed and an expanded height when the user taps
 * the arrow icon or the text. setExpandableText stores the raw string and puts a
 * full-width-to-half-width converted copy into the temp TextView, which is what the collapsed
 * state shows. On each tap the shared listener flips its flag, fills the main TextView, rotates
 * the icon by 180 degrees, and animates the main view's height. When collapsing, the main text is
 * cleared and the temp view is shown again.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

public class ExpandableTextView extends RelativeLayout {
    /**
     * Number of lines shown when collapsed; it sets the collapsed height and is the threshold
     * above which the height animation is slowed.
     */
    public static final int MAXLINE = 4;
    private TextView mAdjustContentTv;
    private TextView mAdjustContentTempTv;
    private ImageView mTurnOverIv;
    private String mGameStr;
    /**
     * Base height-animation duration in milliseconds; onClick stretches it for long text and sets
     * it back to 300 right after starting the animation.
     */
    private int mDurationMillis = 300;
    private int mStartHight;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.ko_expandable_textview, this, true);
        mAdjustContentTv = (TextView) rootView.findViewById(R.id.adjust_text);
        mAdjustContentTempTv = (TextView) rootView.findViewById(R.id.adjust_text_temp);
        mTurnOverIv = (ImageView) rootView.findViewById(R.id.turn_over_icon);
        // Read once here, before any layout pass has run; the height animation adds its target to
        // this base.
        mStartHight = mAdjustContentTv.getHeight();
        TurnOverListener turnOverListener = new TurnOverListener();
        mTurnOverIv.setOnClickListener(turnOverListener);
        mAdjustContentTv.setOnClickListener(turnOverListener);
    }

    /**
     * 全角转换为半角
     */
    private static String toDBC(String inputStr) {
        // Turns U+3000 (ideographic space) into an ASCII space and shifts each char in
        // U+FF01..U+FF5E down by 0xFEE0 to its ASCII form, e.g. 'Ａ' (65313) becomes 'A' (65);
        // other chars pass through and null yields "".
        if (inputStr != null) {
            char c[] = inputStr.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                    continue;
                }
                if (c[i] > 65280 && c[i] < 65375) {
                    c[i] = (char) (c[i] - 65248);
                }
            }
            return new String(c);
        }
        return "";
    }

    public void setExpandableText(String content) {
        // A null content, or a view that failed to inflate, is ignored; only the temp view gets
        // text now, and the main view is filled from mGameStr on the next tap.
        if (content != null && mAdjustContentTv != null) {
            mGameStr = content;
            mAdjustContentTempTv.setText(toDBC(mGameStr));
        }
    }

    public void setExpandableTextHeight() {
        // Fixes the main view at exactly MAXLINE line heights, e.g. 4 × 40px = 160px.
        mAdjustContentTv.setHeight(mAdjustContentTv.getLineHeight() * MAXLINE);
    }

    public void setTurnOverVisibility() {
        mAdjustContentTv.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * init creates one instance of this listener, shared by the icon and the text, so both use
     * the same isExpand flag.
     */
    private class TurnOverListener implements OnClickListener {
        boolean isExpand;

        @Override
        public void onClick(View v) {
            // Flipped before anything else, so true means this tap expands.
            isExpand = !isExpand;
            mAdjustContentTv.setText(toDBC(mGameStr));
            mAdjustContentTv.clearAnimation();
            final int temp;
            final int tempHight;
            final int lineCount = mAdjustContentTv.getLineCount();
            if (lineCount > MAXLINE) {
                // Adds 1/12 of the base duration per line beyond MAXLINE, e.g. 16 lines gives 300
                // × (1 + 12/12) = 600 ms.
                mDurationMillis = (int) (mDurationMillis * (1 + ((lineCount - MAXLINE) / ((float) 12))));
            }
            if (isExpand) {
                // The expanded target is every line at the current line height; the temp view is
                // then hidden so only the full text shows.
                temp = mAdjustContentTv.getLineHeight() * mAdjustContentTv.getLineCount();
                RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                mTurnOverIv.startAnimation(animation);
                mAdjustContentTempTv.setVisibility(GONE);
            } else {
                // The collapsed target is MAXLINE lines; the main text is cleared and the temp
                // view made visible again.
                temp = mAdjustContentTv.getLineHeight() * MAXLINE;
                RotateAnimation animation1 = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation1.setDuration(300);
                animation1.setFillAfter(true);
                mTurnOverIv.startAnimation(animation1);
                mAdjustContentTempTv.setVisibility(VISIBLE);
                mAdjustContentTv.setText("");
            }
            tempHight = temp;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Grows the height from mStartHight toward mStartHight + target as
                    // interpolatedTime goes from 0 to 1.
                    mAdjustContentTv.setHeight((int) (mStartHight + tempHight * interpolatedTime));
                }
            };
            // The final height is set at once, and each animation frame then overwrites it.
            mAdjustContentTv.setHeight(temp);
            animation.setDuration(mDurationMillis);
            mAdjustContentTv.startAnimation(animation);
            // Restored after the animation has taken its duration, so the next tap starts from the
            // base value again.
            mDurationMillis = 300;
        }
    }
}
