/*
 * Keeps a nested pager's horizontal drags from being taken by its parent view group while the
 * pager still has a page to move to in the drag direction. Both touch callbacks pass first-pointer
 * events to updateBlockState. That method records the starting x on the first event and blocks
 * parent interception. On each move it re-decides from canSwitchLeft or canSwitchRight, and on up
 * or cancel it frees the parent and clears the stored x. The noScroll flag, true by default, gates
 * only the interception path.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class SubViewPager extends ViewPager{
	
	public SubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public SubViewPager(Context context) {
		super(context);
	}

	/**
	 * Holds -1 between gestures; any other value is the x of the gesture's first tracked event.
	 */
	private float mDownX = -1;
	private boolean noScroll = true;

	/**
	 * 向左滑动
	 * @return true 可以滑 false 不能滑
	 */
	private boolean canSwitchLeft() {
		return getCurrentItem() > 0;
	}

	/**
	 * 向右滑动
	 * @return true 可以滑 false 不能滑
	 */
	private boolean canSwitchRight() {
		// With three pages and current index 2, 2 < 2 is false, so a leftward drag lets the parent
		// intercept.
		return getCurrentItem() < (getAdapter().getCount() - 1);
	}

	private void updateBlockState(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		if(mDownX == -1) {
			mDownX = x;
			ViewGroup parent = (ViewGroup) getParent();
			parent.requestDisallowInterceptTouchEvent(true);
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// A zero dx changes nothing, so the blocking set on the first event stays until
				// the finger moves.
				float dx = x - mDownX;
				if (dx < 0) {
					ViewGroup parent = (ViewGroup) getParent();
					parent.requestDisallowInterceptTouchEvent(canSwitchRight());
				}
				if (dx > 0) {
					ViewGroup parent = (ViewGroup) getParent();
					parent.requestDisallowInterceptTouchEvent(canSwitchLeft());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				ViewGroup parent = (ViewGroup) getParent();
				parent.requestDisallowInterceptTouchEvent(false);
				mDownX = -1;
				break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		if(noScroll) {
			try {
				int pointIndex = ev.getActionIndex();
				int pointerId = ev.getPointerId(pointIndex);
				// Events from pointers with id above 0 reach the pager without changing the parent
				// blocking state.
				if (pointerId > 0) { // 判断滑动的手指是不是第二根手指
					result = super.onInterceptTouchEvent(ev);
				} else {
					result = super.onInterceptTouchEvent(ev);
					updateBlockState(ev);
				}
			}catch (IllegalArgumentException e) {
			}

		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		try {
			int pointIndex = ev.getActionIndex();
			int pointerId = ev.getPointerId(pointIndex);
			if (pointerId > 0) { // 判断滑动的手指是不是第二根手指
				result = super.onTouchEvent(ev);
			} else {
				updateBlockState(ev);
				result = super.onTouchEvent(ev);
			}
		}catch (IllegalArgumentException e) {
		}
		return result;
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}
}
