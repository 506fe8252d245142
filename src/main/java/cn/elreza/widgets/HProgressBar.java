package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 自定义水平进度条控件
 */
public class HProgressBar extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(HProgressBar.class);

    /**
     * 播放进度.
     */
    private float mProgress;
    /**
     * 播放进度.
     */
    public LinearLayout mProgressLyt;

    /**
     * ProgressBar的最大值.
     */
    public float mMax;
    /**
     * Width in pixels, read on layout whenever it changes. Before the first layout it is 0, so any
     * progress draws a zero-width bar.
     */
    private int mWidth;
    /**
     * 缓冲进度.
     */
    private float mSecondProgress;
    /**
     * 是否初始化.
     */
    private boolean isInit = false;

    public HProgressBar(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public HProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public HProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.main_progressbar_layout, this);
        this.mProgressLyt = (LinearLayout) this.findViewById(R.id.h_progressbar_lyt_progress);
        mProgressLyt.setVisibility(View.VISIBLE);
        mMax = 100.0f;
    }

    /**
     * ratio is mMax / progress, so the bar width works out to mWidth * progress / mMax. Example:
     * mWidth 400, mMax 100, progress 25 gives ratio 4 and width 100. A ratio of 0 means empty.
     */
    private void updateProgressStatus(float ratio) {
        ViewGroup.LayoutParams params = mProgressLyt.getLayoutParams();
        if (ratio > 0.0f) {
            params.width = (int) ((float) mWidth / ratio);
        } else {
            params.width = 0;
        }

        mProgressLyt.setLayoutParams(params);
    }

    /**
     * 获取进度条的进度
     *
     * @return 进度条的进度
     */
    public float getProgress() {
        return mProgress;
    }

    public float getSecondProgress() {
        return mSecondProgress;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on the first layout and whenever the width changes: it captures the width and
        // redraws the bar from the stored mProgress.
        if (!isInit || mWidth != getWidth()) {
            mWidth = getWidth();
            updateProgressStatus(mProgress != 0 ? mMax / mProgress : 0.0f);
            isInit = true;
        }
    }

    /**
     * 设置进度条的进度
     *
     * @param pProgress 设置进度条的进度
     */
    public void setProgress(float pProgress) {
        // The value is clamped to [0, mMax] before it is stored, so the ratio is never below 1. A
        // progress of 0 takes the 0 branch instead of dividing by zero.
        if (pProgress > mMax) {
            pProgress = mMax;
        }

        if (pProgress < 0) {
            pProgress = 0;
        }

        mProgress = pProgress;
        final float ratio = pProgress != 0 ? mMax / pProgress : 0;
        updateProgressStatus(ratio);

    }
}
