package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-to-refresh at the top and load-more at the bottom. Pulling the header past
 * its height and letting go (or autoRefresh) calls onRefresh; tapping the footer, or scrolling to
 * it with auto-load on, calls onLoadMore. The owner ends each with stopRefresh / stopLoadMore.
 * currentPage and totalPage are kept here for the owner's paging.
 */
public class LeListView extends ListView implements AbsListView.OnScrollListener {

	/** Drag distance per pixel of header, so the pull feels heavy. */
	private static final float OFFSET_RATIO = 1.8f;

	public int currentPage = 1;
	public int totalPage;

	private LeListViewListener mListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderTriggerHeight;
	private TextView mFooterView;

	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = false;
	private boolean mAutoLoadEnable = false;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;

	public LeListView(Context context) {
		super(context);
		init(context);
	}

	public LeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderTriggerHeight = LeUIUtils.dipToPx(context, 60);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderTime);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mFooterView.setGravity(Gravity.CENTER);
		int pad = LeUIUtils.dipToPx(context, 14);
		mFooterView.setPadding(0, pad, 0, pad);
		mFooterView.setText("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);

		super.setOnScrollListener(this);
	}

	public void setLeListViewListener(LeListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/**
	 * Shows or hides the load-more footer; hide it when there is no next page.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			mLoading = false;
		}
	}

	/**
	 * With auto-load on, reaching the footer loads the next page without a tap.
	 */
	public void setAutoLoadEnable(boolean enable) {
		mAutoLoadEnable = enable;
	}

	/**
	 * Shows the refreshing header and calls onRefresh, as if the user had pulled.
	 */
	public void autoRefresh() {
		setHeaderHeight(mHeaderTriggerHeight);
		startRefresh();
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
	}

	/**
	 * Shows the current time as the last refresh time in the header.
	 */
	public void setRefreshTimeNow() {
		String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
		mHeaderTime.setText("\u6700\u8fd1\u66f4\u65b0: " + time);
	}

	private void startRefresh() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderHint.setText("\u6b63\u5728\u5237\u65b0...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooterView.setText("\u6b63\u5728\u52a0\u8f7d...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		params.height = Math.max(0, height);
		mHeaderView.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RATIO));
				mHeaderHint.setText(getHeaderHeight() >= mHeaderTriggerHeight
						? "\u677e\u5f00\u5237\u65b0" : "\u4e0b\u62c9\u5237\u65b0");
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0) {
				if (getHeaderHeight() >= mHeaderTriggerHeight) {
					setHeaderHeight(mHeaderTriggerHeight);
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last item; reaching it starts the next page when auto-load is on.
		if (mAutoLoadEnable && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && !mRefreshing) {
			startLoadMore();
		}
	}

	public interface LeListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
