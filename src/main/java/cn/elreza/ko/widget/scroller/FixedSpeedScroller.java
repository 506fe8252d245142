/*
 * Scroller whose startScroll calls always run for one fixed duration: both startScroll overloads
 * forward to the five-argument base call with mDuration, so callers cannot change how long the
 * motion takes. Call setDuration before a scroll starts to change it.
 */
package cn.elreza.ko.widget.scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import cn.elreza.ko.log.Logger;

/**
 * 固定速度的Scroller（自动滚动）
 */
public class FixedSpeedScroller extends Scroller {

    private static final Logger LOG = Logger.getLogger(FixedSpeedScroller.class);
    public static final int DEFAULT_DURATION = 5000;
    private int mDuration = DEFAULT_DURATION;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored and mDuration is used in its place.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
