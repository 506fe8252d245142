/*
 * RelativeLayout that zooms around its center when it gains focus and zooms back when it loses
 * focus, driven by the zoomscale attribute. The constructors call init, which, outside the layout
 * editor, reads the factor, makes the layout focusable and builds the enter and exit scale
 * animations. onFocusChanged then starts one of them, and View's animation callbacks update the
 * isInAnimation flag. Because init does nothing in edit mode, the animation fields can be null, so
 * the start methods and setZoomScale check them.
 */
package cn.elreza.ko.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import cn.elreza.ko.widget.R;

/**
 * 1. 带自动缩放功能的RelativeLayout<br>
 */
public class AutoZoomRelativeLayout extends RelativeLayout implements AutoZoomAware {

    private Animation mZoomEnterAnimation;// 放大动画
    private Animation mZoomExitAnimation;// 缩小动画
    private float mZoomScale = 1.0f;// 缩放倍数
    private boolean isInAnimation = false;
    
    public AutoZoomRelativeLayout(Context context,AttributeSet attrs,int defStyle) {
    	super(context, attrs, defStyle);
    	init(context, attrs);
    }

    public AutoZoomRelativeLayout(Context context,AttributeSet attrs) {
    	super(context, attrs);
    	init(context, attrs);
    }
    
    public AutoZoomRelativeLayout(Context context) {
    	super(context);
    	init(context, null);
    }
    
    private void init(Context context, AttributeSet attrs) {

        // In edit mode everything here is skipped, so the preview shows the layout unscaled and
        // without animations.
        if (!isInEditMode()) {
        	if (attrs != null) {
        		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
        				R.styleable.AutoZoom_View);
        		mZoomScale = typedArray.getFloat(R.styleable.AutoZoom_View_zoomscale, 1.0f);
        		typedArray.recycle();
        	}
        	// Takes focus from key navigation but not from touches.
        	setFocusableInTouchMode(false);
        	setFocusable(true);
        	initZoomAnimations();
        }
    }

    private void initZoomAnimations() {
        // Example: zoomscale 1.05 scales from 1.0 to 1.05 around the center over 200ms. The exit
        // animation runs in reverse, and fill-after keeps the final scale.
        mZoomEnterAnimation = new ScaleAnimation(1.0f, mZoomScale, 1.0f, mZoomScale,
        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mZoomEnterAnimation.setInterpolator(new AccelerateInterpolator());
        mZoomEnterAnimation.setFillAfter(true);
        mZoomEnterAnimation.setDuration(200);
        mZoomEnterAnimation.setFillEnabled(true);
        // The listener is read from the layout animation listener when the animations are built,
        // so it may be null.
        mZoomEnterAnimation.setAnimationListener(getLayoutAnimationListener());
        
        mZoomExitAnimation = new ScaleAnimation(mZoomScale, 1.0f, mZoomScale, 1.0f,
        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mZoomExitAnimation.setInterpolator(new AccelerateInterpolator());
        mZoomExitAnimation.setFillAfter(true);
        mZoomExitAnimation.setDuration(200);
        mZoomExitAnimation.setFillEnabled(true);
        mZoomExitAnimation.setAnimationListener(getLayoutAnimationListener());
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
		if (!gainFocus) {
			startZoomExitAnimation();
		} else {
			startZoomEnterAnimation();
		}
	}

    @Override
    public void setZoomScale(float zoomScale) {
        // The animations built in init are rebuilt so they use the new scale.
        this.mZoomScale = zoomScale;
        // Skipped when init never built the animations, as in edit mode.
        if (mZoomEnterAnimation != null) {
            initZoomAnimations();
        }
    }
    
    @Override
    public void startZoomEnterAnimation() {
        // Clears the held exit scale before zooming in again.
        clearAnimation();
        if (mZoomEnterAnimation != null) {
        	startAnimation(mZoomEnterAnimation);
        }
    }
    
    @Override
    public void startZoomExitAnimation() {
        // Starting the exit animation replaces the current enter animation, so nothing needs
        // clearing first.
        if (mZoomExitAnimation != null) {
        	startAnimation(mZoomExitAnimation);
        } else {
            clearAnimation();
        }
    }
}
