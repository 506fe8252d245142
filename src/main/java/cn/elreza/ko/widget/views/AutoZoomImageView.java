/*
 * Image view that scales up around its center when it gains focus and back down when it loses
 * focus, and passes each focus change to an optional external listener. init reads the zoom factor
 * from XML and builds the two scale animations, and onFocusChanged picks which one to start. The
 * View animation callbacks keep a flag that reports whether an animation is running. In edit mode
 * the animations stay null, and the start methods skip them.
 */
package cn.elreza.ko.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.elreza.ko.widget.R;

/**
 * 1. 带自动缩放功能的ImageView<br>
 * 2. 对外提供焦点改变监听器OnExternalFocusChangeListener<br>
 */
public class AutoZoomImageView extends ImageView implements AutoZoomAware {

    private Animation mZoomEnterAnimation;// 放大动画
    private Animation mZoomExitAnimation;// 缩小动画
    private float mZoomScale = 1.0f;// 缩放倍数
    private boolean isInAnimation = false;
    private OnExternalFocusChangeListener mFocusChangeListener;

    public AutoZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AutoZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoZoomImageView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.AutoZoom_View);
            mZoomScale = typedArray.getFloat(R.styleable.AutoZoom_View_zoomscale, 1.0f);
            typedArray.recycle();
        }
        // Focusable for key navigation but not in touch mode, so a touch does not give focus or
        // start the zoom.
        setFocusableInTouchMode(false);
        setFocusable(true);
        initZoomAnimations();
    }

    private void initZoomAnimations() {
        // Both animations pivot at the view's center and last 200ms. With zoomscale 1.1, the enter
        // animation grows the view from 100% to 110% and the exit animation returns it to 100%.
        // Fill-after keeps the end scale on screen once each animation finishes.
        mZoomEnterAnimation = new ScaleAnimation(1.0f, mZoomScale, 1.0f, mZoomScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mZoomEnterAnimation.setInterpolator(new AccelerateInterpolator());
        mZoomEnterAnimation.setFillAfter(true);
        mZoomEnterAnimation.setDuration(200);
        mZoomEnterAnimation.setFillEnabled(true);

        mZoomExitAnimation = new ScaleAnimation(mZoomScale, 1.0f, mZoomScale, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mZoomExitAnimation.setInterpolator(new AccelerateInterpolator());
        mZoomExitAnimation.setFillAfter(true);
        mZoomExitAnimation.setDuration(200);
        mZoomExitAnimation.setFillEnabled(true);
    }

    @Override
    public float getZoomScale() {
        return mZoomScale;
    }

    @Override
    public boolean isInAnimation() {
        return isInAnimation;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // This flag is set by View's animation callbacks and read through isInAnimation.
        isInAnimation = false;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        isInAnimation = true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The listener is told after the animation has been started.
        if (!gainFocus) {
            startZoomExitAnimation();
        } else {
            startZoomEnterAnimation();
        }
        if (mFocusChangeListener != null) {
            mFocusChangeListener.onFocusChanged(this, gainFocus);
        }
    }

    public void setExternalOnFocusChangedListener(OnExternalFocusChangeListener focusChangeListener) {
        mFocusChangeListener = focusChangeListener;
    }

    @Override
    public void setZoomScale(float zoomScale) {
        // The animations are rebuilt so the next focus change uses the new scale.
        this.mZoomScale = zoomScale;
        // Rebuilds only if init already built the animations; in edit mode they stay null.
        if (mZoomEnterAnimation != null) {
            initZoomAnimations();
        }
    }

    @Override
    public void startZoomEnterAnimation() {
        // Clears any current animation, including the held exit scale, so the enter animation
        // starts from scale 1.0.
        clearAnimation();
        if (mZoomEnterAnimation != null) {
            startAnimation(mZoomEnterAnimation);
        }
    }

    @Override
    public void startZoomExitAnimation() {
        if (mZoomExitAnimation != null) {
            // No clear is needed here: starting the exit animation replaces the held enter
            // animation and scales from mZoomScale back to 1.0.
            startAnimation(mZoomExitAnimation);
        } else {
            clearAnimation();
        }
    }

    /**
     * 焦点监听器，public
     */
    public static interface OnExternalFocusChangeListener {
        /**
         * 焦点的改变响应
         * @param view 焦点目标
         * @param hasFocus 有/无焦点
         */
        void onFocusChanged(View view, boolean hasFocus);
    }

}
