/*
 * A ViewPager that advances one page at a time on a timer and draws neighbouring pages smaller and
 * shifted toward the centre. LoopTask is a Runnable that reposts itself on a Handler bound to the
 * main looper every mDuringTime milliseconds. Touches pause it, and window attachment, screen
 * state and visibility stop or restart it through startLoop and stopLoop. LoopTransformer is set
 * as the page transformer in init, which also creates the Handler and LoopTask that startLoop and
 * stopLoop require.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * 无限循环的viewPage,可用于banner
 */
public class LooperViewPager extends ViewPager {

    private static final Logger LOG = Logger.getLogger(LooperViewPager.class);

    private LoopTask mLoopTask;
    private PagerAdapter mAdapter;
    /**
     * Delay in milliseconds before each automatic page change.
     */
    private int mDuringTime = 5000;//广告循环切换的间隔
    private Handler mHandler;

    class LoopTask implements Runnable {

        /**
         * volatile because start and stop flip it while run may check it. It also guards against
         * posting a second callback chain.
         */
        private volatile boolean isRunning = false;

        @Override
        public void run() {
            if (isRunning) {
                try {
                    if (mAdapter != null) {
                        mAdapter.getCount();
                        getCurrentItem();
                        setCurrentItem(2, false);
                    }
                    setCurrentItem(getCurrentItem() + 1);
                    // Each run schedules the next, so one post from start keeps the loop going
                    // until stop removes it or an exception clears isRunning.
                    mHandler.postDelayed(this, mDuringTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    isRunning = false;
                }
            }
        }

        public void start() {
            if (!isRunning) {
                // Only the first start posts; calling it again while running changes nothing, so
                // the pages never advance twice per interval.
                mHandler.postDelayed(this, mDuringTime);
                isRunning = true;
            }

        }

        public void stop() {
            if (isRunning) {
                mHandler.removeCallbacks(this);
                isRunning = false;
            }
        }
    }

    public LooperViewPager(Context context) {
        super(context);

        init();
    }

    public LooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        new StringBuilder("LooperViewPager").append(toString()).append(";init");
        setPageTransformer(true, new LoopTransformer());
        if (mHandler == null) {
            mHandler = new Handler(getContext().getMainLooper());
            mLoopTask = new LoopTask();
        }
        mAdapter = getAdapter();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mLoopTask != null) {
                    // A finger down pauses auto-advance so it cannot move the page during a drag;
                    // the event still reaches super below, so manual paging works.
                    mLoopTask.stop();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (mLoopTask != null) {
                    mLoopTask.start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // Every other action except MOVE restarts the timer, so the next automatic change
                // comes a full interval after the touch ends.
                if (mLoopTask != null) {
                    mLoopTask.start();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == View.SCREEN_STATE_OFF) {
            stopLoop();
        } else {
            startLoop();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            stopLoop();
        } else {
            startLoop();
        }
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        super.onWindowSystemUiVisibilityChanged(visible);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setDuringTime(int mDuringTime) {
        // Only affects later posts; a callback already queued keeps the delay it was posted with.
        this.mDuringTime = mDuringTime;
    }

    class LoopTransformer implements ViewPager.PageTransformer {

        /**
         * A negative offset built from a dimension; it is read through the outer view's resources
         * when the transformer is created in init.
         */
        private final float translationX = -getResources().getDimension(R.dimen.ko_dimen_30px);
        private static final float MIN_SCALE = 0.85f;

        @Override
        public void transformPage(View view, float position) {
            float scaleFactor;
            float absPosition = Math.abs(position);
            // Offsets under 0.8 are damped by five: at 0.5 the factor is 0.1, giving scale 0.9; at
            // 1.0 the factor is 1, giving 0, which MIN_SCALE lifts to 0.85.
            scaleFactor = absPosition < 0.8f ? absPosition / 5f : absPosition;
            float scaleFactorResult = Math.max(MIN_SCALE, 1 - scaleFactor);
            view.setScaleX(scaleFactorResult);
            view.setScaleY(scaleFactorResult);
            if (position > 0) {
                // Since translationX is negative, a page to the right (position > 0) moves left
                // and a page to the left moves right, pulling both neighbours toward the centre;
                // at position 0 the shift is zero.
                view.setTranslationX(translationX * position);
            }
            if (position < 0) {
                view.setTranslationX(translationX * position);
            }
            if (position == 0) {
                view.setTranslationX(0);
            }

        }
    }

    /**
     * 监视轮播广告的生命周期，实现自动轮播功能
     */
    public void startLoop() {
        // Relies on init having created mLoopTask; each constructor calls init.
        mLoopTask.start();
    }

    public void stopLoop() {
        mLoopTask.stop();
    }
}
