/*
 * Rebuilds one TextView tab per adapter page whenever the pager or the expand setting changes. Two
 * kinds of state are kept apart: mCurrentPosition and mCurrentPositionOffset follow the swipe and
 * drive the indicator, while mSelectedPosition picks which tab gets the checked colour.
 * setViewPager must come first; until then rebuilding does nothing and page events only move
 * state. onDraw paints the underline, then the indicator, over the tabs.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;

/**
 * Tabs over a ViewPager, one per page, titled with the pages' titles. An indicator line under the
 * current tab follows the swipe; a thin underline runs along the whole strip. The strip does not
 * listen to the pager itself: its owner passes the pager's page events to onPageScrolled,
 * onPageSelected and onPageScrollStateChanged. Tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;

	/**
	 * The page to the left of the swipe. The offset is the fraction, from 0 to 1, moved toward the
	 * next page.
	 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	private int mSelectedPosition;

	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mCheckedTextColor = Color.BLACK;
	private int mUnCheckedTextColor = Color.GRAY;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mTabPadding;
	/**
	 * Applied to both ends of the indicator, so a value of 10 makes it 20 px narrower than its
	 * tab.
	 */
	private int mOffsetpx;
	/**
	 * Only tabs built after a change use it, which is why setShouldExpand rebuilds them.
	 */
	private boolean mShouldExpand;

	private Paint mRectPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to the strip's full width when the tabs are narrower, which
		// equal-width tabs need.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = LeUIUtils.dipToPx(context, 3);
		// Half a dp by integer division, but never under 1 px. For example, if one dp is 3 px, 3 /
		// 2 gives 1 px.
		mUnderlineHeight = Math.max(1, LeUIUtils.dipToPx(context, 1) / 2);
		mTabPadding = LeUIUtils.dipToPx(context, 16);
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * How far the indicator is inset from each side of its tab, in pixels.
	 */
	public void setOffsetpx(int offsetpx) {
		mOffsetpx = offsetpx;
		invalidate();
	}

	/**
	 * True to share the strip's width equally among the tabs.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		notifyDataSetChanged();
	}

	public void setIndicatorColorResource(int resId) {
		// Takes a resource id and resolves it here; a raw colour passed in would be looked up as
		// an id.
		mIndicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		mUnderlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setCheckedTextColorResource(int resId) {
		mCheckedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/**
	 * @param color a colour value, not a resource id
	 */
	public void setUnCheckedTextColor(int color) {
		mUnCheckedTextColor = color;
		updateTabStyles();
	}

	/**
	 * Builds the tabs from the pager's adapter, which must be set already.
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mSelectedPosition = pager.getCurrentItem();
		// Starts the indicator under the pager's current page before any scroll event arrives.
		mCurrentPosition = mSelectedPosition;
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// Before setViewPager there is nothing to build from, so setShouldExpand only stores its
		// flag.
		if (mPager == null) {
			return;
		}
		// All tabs are dropped and rebuilt, so the tab count always matches the adapter's current
		// count.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A page without a title gets an empty tab rather than none, keeping tab indexes equal
			// to page indexes.
			addTab(i, title == null ? "" : title.toString());
		}
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager. The owner must pass the pager's resulting events back for
				// the indicator and colours to follow.
				mPager.setCurrentItem(position);
			}
		});
		LinearLayout.LayoutParams params = mShouldExpand
				? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		mTabsContainer.addView(tab, position, params);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// Only colours change here, which is why the colour setters call this instead of
			// rebuilding.
			tab.setTextColor(i == mSelectedPosition ? mCheckedTextColor : mUnCheckedTextColor);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPosition = position;
		mCurrentPositionOffset = positionOffset;
		// Skips scrolling when no tab exists at that position yet, for example before the tabs are
		// built.
		if (mTabsContainer.getChildCount() > position) {
			View tab = mTabsContainer.getChildAt(position);
			// Scrolls the strip so the tab moves with the swipe. With a tab left of 200, a width
			// of 100 and an offset of 0.5, it scrolls to 250.
			int offset = (int) (positionOffset * tab.getWidth());
			scrollTo(tab.getLeft() + offset, 0);
		}
		invalidate();
	}

	public void onPageSelected(int position) {
		mSelectedPosition = position;
		// Moves the pager only when it differs, so passing on the pager's own event does not set
		// it again.
		if (mPager != null && mPager.getCurrentItem() != position) {
			mPager.setCurrentItem(position);
		}
		updateTabStyles();
		invalidate();
	}

	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
			// Once the swipe settles, resyncs to the pager so the indicator sits exactly under the
			// current tab.
			mCurrentPosition = mPager.getCurrentItem();
			mCurrentPositionOffset = 0f;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = mTabsContainer.getChildCount();
		// In the layout editor, or with no tabs, only the children are drawn.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();

		mRectPaint.setColor(mUnderlineColor);
		// Spans the container's width, which can be wider than the strip when the tabs scroll.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		// The indicator slides between the current tab and the next one as the page scrolls.
		View currentTab = mTabsContainer.getChildAt(Math.min(mCurrentPosition, tabCount - 1));
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (mCurrentPositionOffset > 0f && mCurrentPosition < tabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Blends between the two tabs' edges. With the current tab at 0 to 100, the next at
			// 100 to 180 and an offset of 0.25, the left edge is 25 and the right edge is 120.
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		mRectPaint.setColor(mIndicatorColor);
		// Drawn after the underline, so the indicator covers it where they overlap.
		canvas.drawRect(lineLeft + mOffsetpx, height - mIndicatorHeight, lineRight - mOffsetpx, height, mRectPaint);
	}
}
