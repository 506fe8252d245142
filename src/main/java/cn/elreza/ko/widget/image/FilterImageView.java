/*
 * Darkens the image while a finger is down on the view and restores it when the touch ends or is
 * cancelled. It does this by toggling a gray multiply color filter on the image drawable, or on
 * the background when no image is set. onTouchEvent drives this from raw touch actions and then
 * hands each event to ImageView. The gesture callbacks make the same filter calls around tap and
 * long-press handling.
 */
package cn.elreza.ko.widget.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.elreza.ko.log.Logger;

public class FilterImageView extends ImageView implements GestureDetector.OnGestureListener {

    private static final Logger LOG = Logger.getLogger(FilterImageView.class);

    private boolean isFilting;

    private GestureDetector mGestureDetector;

    private Handler mHandler;

    public FilterImageView(Context pContext) {
        super(pContext);
        init();
    }

    public FilterImageView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        init();
    }

    public FilterImageView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        init();
    }

    /**
     * All three constructors end here, so the handler and the gesture detector exist however the
     * view is built or inflated. The detector reports back to this view as its listener.
     */
    private void init() {
        mHandler = new Handler();
        mGestureDetector = new GestureDetector(this.getContext(), this);
    }

    private void removeFilter() {
        isFilting = false;
        Drawable tmpDrawable = getDrawable();
        if (tmpDrawable == null) {
            tmpDrawable = getBackground();
        }
        if (tmpDrawable != null) {
            tmpDrawable.clearColorFilter();
        }
    }

    /**
     * MULTIPLY with Color.GRAY (0x888888) scales each channel by 0x88/0xFF, so a white pixel of
     * 255 drops to 136. isFilting is only set when a drawable was found to filter.
     */
    private void setFilter() {
        Drawable tmpDrawable = getDrawable();
        if (tmpDrawable == null) {
            tmpDrawable = getBackground();
        }
        if (tmpDrawable != null) {
            tmpDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            isFilting = true;
        }
    }

    @Override public boolean onDown(MotionEvent motionEvent) {
        setFilter();
        return false;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override public void onLongPress(MotionEvent motionEvent) {
        this.performLongClick();
    }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * Clears the press filter first and then fires the view's click, so a tap both restores the
     * image and reaches the click listener.
     */
    @Override public boolean onSingleTapUp(MotionEvent motionEvent) {
        removeFilter();
        performClick();
        return false;
    }

    /**
     * Returns what ImageView returns, so the normal click and long-click handling still runs after
     * the filter change.
     */
    @Override public boolean onTouchEvent(MotionEvent pEvent) {
        if (pEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setFilter();
        } else if (pEvent.getActionMasked() == MotionEvent.ACTION_CANCEL
                || pEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            removeFilter();
        }
        return super.onTouchEvent(pEvent);
    }
}
