/*
 * Horizontal progress bar for a game download: an inner layout whose width is set to the shown
 * fraction of this view's width. setProgress clamps the value and resizes the bar at once.
 * onLayout records the view width and reapplies the stored progress, since the width is unknown
 * until layout. updateProgressStatus turns the ratio max / progress into a width.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 下载游戏进度
 */
public class DownGameProgress extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(DownGameProgress.class);
    /**
     * Inner bar whose width shows the progress; public, like mMax, so callers can reach it.
     */
    public LinearLayout mProgressLyt;

    private float mProgress;
    private float mSecondProgress;
    /**
     * Upper bound for progress, set to 100 in initView.
     */
    public float mMax;
    /**
     * Full width in pixels from the last layout; 0 before the first.
     */
    private int mWidth;
    private boolean isInit = false;

    public DownGameProgress(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public DownGameProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }
    public DownGameProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.progress_down_game, this);
        mProgressLyt = (LinearLayout) findViewById(R.id.h_progressbar_lyt_progress);
        mProgressLyt.setVisibility(VISIBLE);
        mMax = 100;

    }

    private void updateProgressStatus(float ratio) {
        ViewGroup.LayoutParams params = mProgressLyt.getLayoutParams();
        // ratio is max / progress, so dividing the width by it gives width × progress / max. With
        // a 600 px view, max 100 and progress 25, the ratio is 4 and the bar is 150 px. A ratio of
        // 0 stands for no progress and gives an empty bar.
        if (ratio > 0) {
            params.width = (int) (mWidth / ratio);
        } else {
            params.width = 0;
        }
        mProgressLyt.setLayoutParams(params);
    }

    public float getProgress() {
        return mProgress;
    }

    public float getSecondProgress() {
        return mSecondProgress;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The width is read at first layout and whenever it changes, which also applies the stored
        // progress. Before first layout every progress gives an empty bar.
        if (!isInit || mWidth != getWidth()) {
            mWidth = getWidth();
            updateProgressStatus(mProgress != 0 ? mMax / mProgress : 0);
            isInit = true;
        }
    }

    public void setProgress(float pProgress) {
        float ratio = 0;
        // Clamps into 0 to mMax: with the default max, 130 becomes 100 and -5 becomes 0. Zero
        // skips the division and keeps the ratio at 0.
        if (pProgress > mMax) {
            pProgress = mMax;
        }
        if (pProgress < 0) {
            pProgress = 0;
        }
        mProgress = pProgress;
        if(pProgress != 0){
            ratio = mMax / pProgress;
        }

        updateProgressStatus(ratio);
    }
}
