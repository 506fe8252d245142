/*
 * Draws a row of page-indicator dots using two drawables, normal and active, read from XML
 * attributes when the view is built. setIndicatorNum replaces the row with the given number of
 * square dots and marks the first one active. setCurrentIndex then moves the active mark. Until
 * setIndicatorNum has been called with a positive count, setCurrentIndex does nothing.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elreza.ko.mobile.arenalibrary.R;

public class RoundIndicator extends LinearLayout {
    private Drawable mDrawableNormal;
    private Drawable mDrawableActive;
    /**
     * Null until setIndicatorNum gets a positive count; one entry per dot, in display order.
     */
    private ImageView[] mImageViews;

    public RoundIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public RoundIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundIndicator);
        mDrawableNormal = ta.getDrawable(R.styleable.RoundIndicator_indicatorNormal);
        mDrawableActive = ta.getDrawable(R.styleable.RoundIndicator_indicatorActive);
        // The TypedArray is recycled once both drawables are read.
        ta.recycle();
    }

    public void setCurrentIndex(int index) {
        // An index at or past the dot count changes nothing. A negative index passes the check but
        // matches no dot, so -1 sets every dot to normal.
        if (mImageViews != null && (index < mImageViews.length)) {
            for (int i = 0; i < mImageViews.length; i++) {
                if (i == index) {
                    mImageViews[i].setImageDrawable(mDrawableActive);
                } else {
                    mImageViews[i].setImageDrawable(mDrawableNormal);
                }
            }
        }
    }

    public void setIndicatorNum(int indicatorNum) {
        // Zero or a negative count is ignored and the current dots stay.
        if (indicatorNum > 0) {
            // Clears every child view, not only earlier dots, before rebuilding.
            removeAllViews();
            mImageViews = new ImageView[indicatorNum];
            // Each dot is a width×width square with equal padding on all sides, so the drawable is
            // drawn inset inside it.
            int width = getResources().getDimensionPixelSize(R.dimen.ko_dimen_48px);
            int padding = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_12px);
            for (int i = 0; i < indicatorNum; i++) {
                mImageViews[i] = new ImageView(getContext());
                mImageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
                mImageViews[i].setImageDrawable(mDrawableNormal);
                mImageViews[i].setPadding(padding, padding, padding, padding);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                addView(mImageViews[i], lp);
            }

            // After every rebuild the first dot is active, so the highlight returns to index 0.
            mImageViews[0].setImageDrawable(mDrawableActive);
        }

    }
}
