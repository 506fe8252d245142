/*
 * Draws a horizontal progress bar as two nested frames: a background frame added to this view and
 * an inner progress frame whose pixel width shows the progress. setProgressLayoutParams has to run
 * before setProgress. It fixes the full progress width, derives the pixels per percent and gives
 * the inner frame the layout params that setProgress later edits. setProgress turns a percent into
 * a pixel width and re-applies the params so the frame resizes.
 */
package cn.elreza.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.ApiVersionUtils;

public class RaceDownloadProgressBar extends FrameLayout {


    private static final Logger LOG = Logger.getLogger(RaceDownloadProgressBar.class);
    private FrameLayout mBgLyt;
    private FrameLayout mProgressLyt;


    /**
     * Pixels per one percent of progress, set in setProgressLayoutParams. It stays 0 until then,
     * so setProgress yields a width of 0.
     */
    private float mOnePercent;

    /**
     * Holds the pixel width last applied, not the percent passed in, so getProgress returns
     * pixels.
     */
    private int mCurrentProgress;
    private int mTotalProgress;


    public RaceDownloadProgressBar(Context context) {
        super(context);
        init(context);
    }

    public RaceDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RaceDownloadProgressBar(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBgLyt = new FrameLayout(context);
        addView(mBgLyt);
        mProgressLyt = new FrameLayout(context);
        mBgLyt.addView(mProgressLyt);
    }


    public int getProgress() {
        return mCurrentProgress;
    }

    public void setProgress(int progress) {
        // Scales the percent to pixels and truncates. With a progress width of 300, mOnePercent is
        // 3.0, so 50 gives 150. The input is not clamped to 0–100.
        mCurrentProgress = (int) (progress * mOnePercent);
        // The cast to FrameLayout params holds because mProgressLyt's parent is mBgLyt, a
        // FrameLayout.
        LayoutParams layoutParams = (LayoutParams) mProgressLyt.getLayoutParams();
        layoutParams.width = mCurrentProgress;

        mProgressLyt.setLayoutParams(layoutParams);
    }


    @SuppressLint("NewApi")
    public void setProgressDrawable(Drawable bgDrawable, Drawable progressDrawable) {

        ApiVersionUtils.setBackground(mBgLyt, bgDrawable);
        ApiVersionUtils.setBackground(mProgressLyt, progressDrawable);
        // Resets the width to 0 so the new drawables start from an empty bar.
        setProgress(0);
    }

    public void setProgressDrawableResource(int bgResId, int progressResId) {
        mBgLyt.setBackgroundResource(bgResId);
        mProgressLyt.setBackgroundResource(progressResId);
    }


    public void setProgressLayoutParams(int bgWidth, int bgHeight, int progressWidth, int progressHeight) {
        this.mTotalProgress = progressWidth;
        mOnePercent = mTotalProgress / 100.0f;
        LayoutParams bgLayoutParam =
                new LayoutParams(bgWidth, bgHeight);
        // This margin centres the inner frame horizontally. A background of 400 and a progress
        // width of 300 give 50 on each side; integer division drops an odd pixel.
        int difValue = ((bgWidth - progressWidth) / 2);

        LayoutParams progressLayoutParam = new LayoutParams(progressWidth, progressHeight);

        progressLayoutParam.leftMargin = difValue;
        progressLayoutParam.rightMargin = difValue;
        progressLayoutParam.gravity = Gravity.CENTER_VERTICAL;


        mBgLyt.setLayoutParams(bgLayoutParam);
        mProgressLyt.setLayoutParams(progressLayoutParam);


    }


}
