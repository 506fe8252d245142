/*
 * A vertical layout that scrolls itself between 0 and mTopViewHeight, so a header slides away
 * above a sticky indicator and a fragment container. While the header is not fully hidden,
 * onInterceptTouchEvent claims vertical drags past the touch slop, and onTouchEvent scrolls or
 * flings the layout. Once the header is fully hidden, upward drags go to the inner scrolling view
 * found in the container. When that inner view is at its own top and the finger moves down,
 * dispatchTouchEvent cancels the child's gesture and replays a down event so the layout takes over
 * again. scrollTo clamps each position, updates the hidden flags and reports the scrolled fraction
 * to a listener.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import cn.elreza.ko.mobile.arenalibrary.R;
import android.support.v4.view.ViewCompat;

public class CenterPagerStickyLayout extends LinearLayout {
    /**
     * Tab whose inner scrolling view is looked up on each down event; only values 0 to 2 refresh
     * it.
     */
    private int currentTabIndex = 0;
    private int mTouchSlop;   //触发移动事件的最短距离

    private OverScroller mScroller;
    /**
     * Set once a drag passes the touch slop; onTouchEvent scrolls the layout only while it is set.
     */
    private boolean mDragging;//是否在slip
    /**
     * Y of the last handled event, shared by dispatchTouchEvent, onInterceptTouchEvent and
     * onTouchEvent; all three reset it on a down event.
     */
    private float mLastY;

    private int mMaximumVelocity, mMinimumVelocity;
    /**
     * Largest allowed scroll, computed in onLayout; until the first layout it is 0, and scrollTo
     * pins the layout at 0.
     */
    private int mTopViewHeight;

    private View mTop;
    private View mNav;    //头部和切换
    private View mInnerScrollView;  //内部的scroll监听view  具有滑动功能的view
    private FrameLayout mFrameLayout;  //内容切换Fragment
    private ActionBarAlphaChangerLinstener mActionBarAlphaChangerLinstener;
    private VelocityTracker mVelocityTracker;
    /**
     * isTopHidden means the scroll equals mTopViewHeight; isTopPartlyHidden means it lies strictly
     * between 0 and that. scrollTo refreshes both.
     */
    private boolean isTopHidden = false;
    /**
     * Set when dispatchTouchEvent hands a gesture from the inner view to this layout, so one
     * downward drag triggers the hand-off only once. onTouchEvent clears it when the header
     * becomes fully hidden again during an upward drag.
     */
    private boolean isInControl = false;
    private boolean isTopPartlyHidden = false;

    public CenterPagerStickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Drives flings; computeScroll reads its position frame by frame.
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Picks the inner scrolling view of tab index 0 to 2 from the content container, where the
     * tab's fragment is shown. Any other index leaves mInnerScrollView unchanged.
     */
    private void getCurrentScrollView() {
        View currentScrollView = null;
        if (currentTabIndex == 0) {
            currentScrollView = mFrameLayout;
        } else if (currentTabIndex == 1) {
            currentScrollView = mFrameLayout;
        } else if (currentTabIndex == 2) {
            currentScrollView = mFrameLayout;
        }
        if (null != currentScrollView) {
            // The id is searched within the container's current content; if it is absent the
            // result is null, which matches none of the instanceof checks, so neither the hand-off
            // nor the type-specific interception runs.
            mInnerScrollView = currentScrollView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        }

    }

    /**
     * Obtains a pooled tracker on demand; recycleVelocityTracker returns it and nulls the field,
     * so each gesture gets a fresh one.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain(); //获得VelocityTracker类实例
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Called while drawing; during a fling it moves to the scroller's current Y through the
     * clamping scrollTo and invalidates to request the next frame.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Runs before interception on every event, which lets the layout take a gesture back from a
     * child that already owns it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastY = y;
                getCurrentScrollView();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dy = y - mLastY;
                if (mInnerScrollView instanceof ScrollView) {
                    // With the inner view at scroll 0, the header fully hidden, the finger moving
                    // down and no hand-off yet, the child gets a cancel through a recursive
                    // dispatch. A copy of the event then restarts the gesture as a down. Later
                    // moves meet isTopHidden with dy > 0 in onInterceptTouchEvent and are
                    // intercepted once past the slop.
                    if (((ScrollView) mInnerScrollView).getScrollY() == 0 && isTopHidden && dy > 0 && !isInControl) {
                        isInControl = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent ev2 = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        ev2.setAction(MotionEvent.ACTION_DOWN);
                        boolean handled = dispatchTouchEvent(ev2);
                        ev2.recycle();
                        return handled;
                    }
                } else if (mInnerScrollView instanceof ListView) {
                    ListView lv = (ListView) mInnerScrollView;
                    View c = lv.getChildAt(lv.getFirstVisiblePosition());
                    // Same hand-off as above, with the top edge of the child returned by
                    // getChildAt as the at-top test.
                    if (!isInControl && c != null && c.getTop() == 0 && isTopHidden && dy > 0) {
                        isInControl = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent ev2 = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        ev2.setAction(MotionEvent.ACTION_DOWN);
                        boolean handled = dispatchTouchEvent(ev2);
                        ev2.recycle();
                        return handled;
                    }
                } else if (mInnerScrollView instanceof RecyclerView) {
                    RecyclerView lv = (RecyclerView) mInnerScrollView;
                    boolean canScrollUp = false;
                    if (!isInControl) {
                        // canScrollVertically with -1 asks whether the list can still scroll
                        // toward its start; false means it is at its top, which triggers the same
                        // hand-off.
                        if (ViewCompat.canScrollVertically(lv, -1)) {
                            canScrollUp = true;//返回true  说明还可以向上滑动。
                        }
                        if (!canScrollUp && isTopHidden && dy > 0) {
                            isInControl = true;
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            MotionEvent ev2 = MotionEvent.obtain(ev);
                            dispatchTouchEvent(ev);
                            ev2.setAction(MotionEvent.ACTION_DOWN);
                            boolean handled = dispatchTouchEvent(ev2);
                            ev2.recycle();
                            return handled;
                        }
                    }

                }
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTop = findViewById(R.id.id_stickynavlayout_topview);
        mNav = findViewById(R.id.id_stickynavlayout_indicator);
        mFrameLayout = (FrameLayout) findViewById(R.id.ko_center_pager_fragment_container);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastY = y;
                getCurrentScrollView();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dy = y - mLastY;

                // mLastY is only updated on interception, so dy is measured from the down position
                // until then, and the slop test sees the total travel.
                if (Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                    if (mInnerScrollView instanceof ScrollView) {
                        // For ScrollView, LinearLayout and ListView inner views, the layout
                        // intercepts when the header is partly hidden or the finger moves up. An
                        // upward drag with a fully hidden header goes to the child, and a downward
                        // drag with a fully shown header is not intercepted.
                        if (isTopHidden || dy < 0 || isTopPartlyHidden) {
                            if (isTopHidden && dy < 0) {
                                return false;
                            }
                            initVelocityTrackerIfNotExists();
                            mVelocityTracker.addMovement(ev);
                            mLastY = y;
                            return true;
                        }
                    } else if (mInnerScrollView instanceof LinearLayout) {
                        if (isTopHidden || dy < 0 || isTopPartlyHidden) {
                            if (isTopHidden && dy < 0) {
                                return false;
                            }
                            initVelocityTrackerIfNotExists();
                            mVelocityTracker.addMovement(ev);
                            mLastY = y;
                            return true;
                        }
                    } else if (mInnerScrollView instanceof ListView) {
                        if (isTopHidden || dy < 0 || isTopPartlyHidden) {
                            if (isTopHidden && dy < 0) {
                                return false;
                            }
                            initVelocityTrackerIfNotExists();
                            mVelocityTracker.addMovement(ev);
                            mLastY = y;
                            return true;
                        }
                    } else if (mInnerScrollView instanceof RecyclerView) {
                        RecyclerView lv = (RecyclerView) mInnerScrollView;
                        // RecyclerView differs: any drag is intercepted while the header is not
                        // fully hidden. With a fully hidden header, only a downward drag with the
                        // list already at its top is intercepted.
                        if (!isTopHidden || (!ViewCompat.canScrollVertically(lv, -1) && dy > 0)) {
                            initVelocityTrackerIfNotExists();
                            mVelocityTracker.addMovement(ev);
                            mLastY = y;
                            return true;
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            // The end of a gesture clears the drag flag and releases the tracker.
            case MotionEvent.ACTION_CANCEL: {
                mDragging = false;
                recycleVelocityTracker();
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The maximum scroll leaves a strip of the dimension's height visible; a 600 px header
        // with the dimension at 135 px allows 465 px of scroll.
        mTopViewHeight = (int) (mTop.getMeasuredHeight() - getResources().getDimension(R.dimen.ko_dimen_135px));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The container height is this layout's height minus a fixed dimension, e.g. 1800 - 436 =
        // 1364 px when the dimension resolves to 436 px.
        mFrameLayout.getLayoutParams().height = getMeasuredHeight() - (int) (getResources().getDimension(R.dimen.ko_dimen_436px));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event, down included, is fed to the tracker so that the up event can compute the
        // fling velocity.
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(ev);
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A down event stops any running fling, and returning true keeps the later events
                // of the gesture coming here.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dy = y - mLastY;

                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }

                if (mDragging) {
                    // scrollBy goes through scrollTo, so a drag past either end is clamped;
                    // dragging up (dy < 0) increases the scroll and hides more of the header.
                    scrollBy(0, (int) -dy);

                    //顶部已完全隐藏且继续上滑时，重新分发按下事件给内部视图
                    int topDistance = getScrollY();
                    // The replayed down reaches the inner view, and later moves go to the child
                    // because onInterceptTouchEvent returns false for isTopHidden with dy < 0.
                    // Clearing isInControl allows the next downward hand-off.
                    if (topDistance == mTopViewHeight && dy < 0) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(ev);
                        isInControl = false;
                    }
                }
                mLastY = y;
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                mDragging = false;
                recycleVelocityTracker();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                mDragging = false;
                // Velocity is in pixels per second, capped at the system maximum. It is negated
                // because a downward finger velocity must scroll toward 0; an upward flick at
                // -3000 px/s flings with 3000 toward mTopViewHeight.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    fling(-velocityY);
                }
                recycleVelocityTracker();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    public void fling(int velocityY) {
        // Y is limited to 0 to mTopViewHeight and X to 0; invalidate starts the computeScroll
        // loop.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mTopViewHeight);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy and computeScroll both end here, so drags and flings alike stay within 0 to
        // mTopViewHeight.
        if (y < 0) {
            y = 0;
        }
        if (y > mTopViewHeight) {
            y = mTopViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            //设置actionbar透明度,防止频繁setAlpha
            double fl = y / (mTopViewHeight * 1.0);
            if (null != mActionBarAlphaChangerLinstener) {
                mActionBarAlphaChangerLinstener.setActionBarAlpha(fl);
            }
        }
        // The flags are recomputed on every call, including clamped calls that did not move.
        isTopHidden = getScrollY() == mTopViewHeight;
        isTopPartlyHidden = (getScrollY() < mTopViewHeight && getScrollY() > 0);
    }
    /**
     * Takes effect at the next down event, when the inner view is looked up again.
     */
    public void setCurrentTabIndex(int currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }

    public void setOnBarAlphaChangerLinstener(ActionBarAlphaChangerLinstener actionBarAlphaChangerLinstener) {
        mActionBarAlphaChangerLinstener = actionBarAlphaChangerLinstener;
    }

    /**
     * Receives values from 0 when the header is fully shown to 1 when it is fully hidden.
     */
    public interface ActionBarAlphaChangerLinstener {
        void setActionBarAlpha(double alpha);
    }
}
