/*
 * A horizontal progress bar that inflates a layout holding two fill views and sets each fill's
 * width in pixels from a value on a 0 to mMax scale. setProgress and setSecondProgress clamp the
 * value, store it and turn it into a divisor that updateProgressStatus or
 * updateSecondProgressStatus applies to the bar's measured width. Because the width is only known
 * after layout, onLayout reapplies both stored values once the width is first read or changes.
 * mMax is set to 100 in initView and nothing shown here changes it.
 */
package cn.elreza.ko.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.widget.R;

public class KOHProgressBar extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(KOHProgressBar.class);
    private LinearLayout mProgressLyt,mSecondProgressLyt;
    private float mProgress,mMax,mSecondProgress;
    /**
     * Stays 0 until the first onLayout, so values set before then give zero-width fills until
     * onLayout reapplies them.
     */
    private int mWidth;
    private boolean isInit = false;

    public KOHProgressBar(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public KOHProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public KOHProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ko_h_progressbar_layout, this);
        mProgressLyt = (LinearLayout) findViewById(R.id.h_progressbar_lyt_progress);
        mSecondProgressLyt = (LinearLayout) findViewById(R.id.h_progressbar_lyt_second_progress);
        mMax = 100;
    }

    private void updateProgressStatus(float ratio) {
        final ViewGroup.LayoutParams params = mProgressLyt.getLayoutParams();
        if (ratio > 0) {
            // The ratio is mMax / progress, so this equals width * progress / mMax: a 400 px bar
            // at progress 25 of 100 gives ratio 4 and a fill of 100 px, with the cast dropping any
            // fraction.
            params.width = (int) (mWidth / ratio);
        } else {
            // A ratio of 0 only comes from a progress of 0, and this branch avoids dividing by it.
            params.width = 0;
        }
        mProgressLyt.setLayoutParams(params);
    }

    private void updateSecondProgressStatus(float ratio) {
        final ViewGroup.LayoutParams params = mSecondProgressLyt.getLayoutParams();
        if (ratio > 0) {
            params.width = (int) (mWidth / ratio);
        } else {
            params.width = 0;
        }
        mSecondProgressLyt.setLayoutParams(params);
    }

    public float getProgress() {
        return mProgress;
    }

    public float getSecondProgress() {
        return mSecondProgress;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width is read on the first layout and whenever it changes, and the stored progress
        // is reapplied to both fills then.
        super.onLayout(changed, l, t, r, b);
        if (!isInit || mWidth != this.getWidth()) {
            mWidth = this.getWidth();
            setProgress(mProgress);
            setSecondProgress(mSecondProgress);
            isInit = true;
        }
    }

    public void setProgress(float pProgress) {
        float ratio = 0;
        // Out-of-range input is clamped rather than rejected, and the clamped value is what
        // getProgress later returns.
        if (pProgress > mMax) {
            pProgress = mMax;
        }
        if (pProgress < 0) {
            pProgress = 0;
        }
        this.mProgress = pProgress;
        // At progress 0 the ratio stays 0, which the update method reads as an empty fill.
        if (pProgress != 0) {
            ratio = mMax / pProgress;
        }
        updateProgressStatus(ratio);
    }

    /**
     * Changes only the first fill; the second fill keeps the background from the inflated layout.
     */
    public void setProgressBackground(int resId) {
        this.mProgressLyt.setBackgroundResource(resId);
    }

    /**
     * Mirrors setProgress for the second fill, with the same clamping and width derivation.
     */
    public void setSecondProgress(float pProgress) {
        float ratio = 0;
        if(pProgress > mMax) {
            pProgress = mMax;
        }
        if(pProgress < 0) {
            pProgress = 0;
        }
        this.mSecondProgress = pProgress;
        if(pProgress != 0) {
            ratio = mMax/pProgress;
        }

        updateSecondProgressStatus(ratio);
    }
}
