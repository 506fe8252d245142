/*
 * Draws a highlight over whichever leaf view in a container is being touched. The constructor, and
 * later updateViewGroup, walks the container's view tree and gives every view that is not a group
 * the same touch listener. It then adds one floating view, with the focus drawable as its
 * background, to the container. On ACTION_DOWN the floating view is moved and resized to the
 * touched view's on-screen rectangle by a zero-length animation. An update listener writes the
 * animated width and height into the view's layout params. Any other action hides the floating
 * view. The listener returns false, so the touched views still get their own events.
 */
package cn.elreza.ko.widget.highlight;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import cn.elreza.ko.log.Logger;

@SuppressWarnings("FieldCanBeLocal")
public class HighLightManager {
    private static final Logger LOG = Logger.getLogger(HighLightManager.class);

    //悬浮view 原始界面容器 图片
    private View mFloatFocusView;
    /**
     * One listener instance is shared by every leaf, and all of them move the same floating view.
     */
    private ViewOnTouchListener mViewOnTouchListener = new ViewOnTouchListener();
    //悬浮view 父容器
    private ViewGroup mContentContainerView;
    //聚焦图片
    private int mFocusDrawableResId;

    /**
     * mContentContainerView 悬浮view的父容器 要宽高都填充窗口的
     *
     * @param viewGroup            容器
     * @param focusDrawableResId   对焦的图片
     */
    public HighLightManager(ViewGroup viewGroup, int focusDrawableResId) {
        mContentContainerView = viewGroup;
        mFocusDrawableResId = focusDrawableResId;
        // Only views already in the tree get the listener; views added later get none unless
        // updateViewGroup runs again.
        setOnTouchChangeLisener(viewGroup);
        // The listeners are set before the floating view is added, so the floating view itself
        // never gets the listener.
        setupFloatView();
    }


    private void setOnTouchChangeLisener(View view) {
        // Groups get no listener, only their leaf descendants do, and an empty group adds nothing.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                setOnTouchChangeLisener(child);
            }
        } else {
            view.setOnTouchListener(mViewOnTouchListener);
        }
    }

    /**
     * 设置悬浮View
     */
    private void setupFloatView() {
        // The same floating view is reused across updateViewGroup calls. It is removed first from
        // whichever parent holds it, so it is never added twice.
        if (mFloatFocusView == null) {
            mFloatFocusView = new View(mContentContainerView.getContext());
        }

        // With an id of 0 or less, the view gets no background and only an error is logged.
        if (mFocusDrawableResId > 0) {
            mFloatFocusView.setBackgroundResource(mFocusDrawableResId);
        } else {
            LOG.e("focusDrawableResId is invalid!");
        }
        //将悬浮view从父容器中移除，避免重复添加
        if (mFloatFocusView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mFloatFocusView.getParent()).removeView(mFloatFocusView);
        }
        // FrameLayout params are used, so the container is expected to accept them. setX and setY
        // below place the view.
        FrameLayout.LayoutParams mFocusViewLp = new FrameLayout.LayoutParams(
                //给点默认值，在后边的手势监听中会进行更新
                1, 1);
        // The view is added as the last child, so the container draws it above the other children.
        mContentContainerView.addView(mFloatFocusView, mFocusViewLp);
        mFloatFocusView.setX(0);
        mFloatFocusView.setY(0);
        mFloatFocusView.setVisibility(View.INVISIBLE);
    }

    class ViewOnTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every action other than down hides the highlight, including ACTION_MOVE, so dragging
            // a finger removes it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                updateTouchState(v, true);
            } else {
                updateTouchState(v, false);
            }
            return false;
        }
    }

    private void updateTouchState(final View nextFocusView, boolean down) {
        if (down) {
            //焦点view的屏幕坐标集
            Rect nextFocusRect = new Rect();
            //悬浮view的屏幕坐标集
            Rect mFocusRect = new Rect();
            nextFocusView.getGlobalVisibleRect(nextFocusRect);
            mFloatFocusView.getGlobalVisibleRect(mFocusRect);
            //悬浮view当前屏幕坐标数据
            int fromX = mFocusRect.left;
            int fromY = mFocusRect.top;
            int fromWidth = mFocusRect.width();
            int fromHeight = mFocusRect.height();
            //当前焦点view的屏幕坐标数据
            int toWidth = nextFocusRect.width();
            int toHeight = nextFocusRect.height();
            int toX = nextFocusRect.left;
            int toY = nextFocusRect.top;
            // The highlight shows only when both the left and top edges are above 0. A target
            // touching the screen's left or top edge, where toX is 0, hides it.
            if (toX > 0 && toY > 0) {
                if (mFloatFocusView.getVisibility() != View.VISIBLE) {
                    mFloatFocusView.setVisibility(View.VISIBLE);
                }
            } else {
                mFloatFocusView.setVisibility(View.INVISIBLE);
            }
            LOG.d("nextFocusRect.globalVisibleRect: " + nextFocusRect);

            // The width and height values are applied to the layout params by
            // ViewAnimatorUpdateListener, while x and y are set on the view by the animator.
            PropertyValuesHolder sizePropertyWidth = PropertyValuesHolder.ofInt("width", fromWidth, toWidth);
            PropertyValuesHolder sizePropertyHeight = PropertyValuesHolder.ofInt("height", fromHeight, toHeight);
            // setX and setY are relative to the container, so these screen coordinates line up
            // only when the container's top-left corner is at the screen origin.
            PropertyValuesHolder xPoint = PropertyValuesHolder.ofFloat("x", fromX, toX);
            PropertyValuesHolder yPoint = PropertyValuesHolder.ofFloat("y", fromY, toY);

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mFloatFocusView, xPoint, yPoint, sizePropertyWidth, sizePropertyHeight);
            // With a duration of 0 the animator goes to the end values on its first frame, so the
            // highlight snaps to the target.
            animator.setDuration(0);
            LOG.d("toWidth = "
                    + toWidth
                    + ", toHeight = "
                    + toHeight
                    + ", toX = "
                    + toX
                    + ", toY = "
                    + toY);
            AnimatorSet mAnimatorSet = new AnimatorSet();
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ViewAnimatorUpdateListener());
            animator.addListener(new ViewAnimatorListener());
            mAnimatorSet.play(animator);
            mAnimatorSet.start();
        } else {
            // GONE is used here, while the down branch above uses INVISIBLE.
            mFloatFocusView.setVisibility(View.GONE);
        }
    }

    public void hideHighLightView() {
        if (mFloatFocusView != null) {
            mFloatFocusView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves of the previous container keep the shared listener, so touching them still moves the
     * floating view, which now sits in the new container.
     */
    public void updateViewGroup(ViewGroup viewGroup, int resId) {
        this.mContentContainerView = viewGroup;
        mFocusDrawableResId = resId;
        setOnTouchChangeLisener(viewGroup);
        setupFloatView();
    }

    private static class ViewAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    private class ViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // These are Integers because the width and height holders were built with ofInt.
            int width = (Integer) valueAnimator.getAnimatedValue("width");
            int height = (Integer) valueAnimator.getAnimatedValue("height");
            // These are the FrameLayout params set in setupFloatView. Calling setLayoutParams
            // again makes the new size take effect in the next layout.
            ViewGroup.LayoutParams updateParams = mFloatFocusView.getLayoutParams();
            updateParams.width = width;
            updateParams.height = height;
            mFloatFocusView.setLayoutParams(updateParams);
        }
    }
}
