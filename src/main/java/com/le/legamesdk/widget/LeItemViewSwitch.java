package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;
import com.le.tools.widget.LeSwitchView;

/**
 * One settings row with a title and an on/off switch. A disabled row is greyed out and its switch
 * does not react.
 */
public class LeItemViewSwitch extends LinearLayout {

	private static final int LINE_COLOR = 0xFFE0E0E0;

	private TextView mTitleView;
	private LeSwitchView mSwitchView;
	private boolean mShowTopLine;
	private boolean mDisabled;
	private Paint mLinePaint = new Paint();

	public LeItemViewSwitch(Context context) {
		this(context, null);
	}

	public LeItemViewSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setWillNotDraw(false);
		int pad = LeUIUtils.dipToPx(context, 16);
		setPadding(pad, 0, pad, 0);
		setMinimumHeight(LeUIUtils.dipToPx(context, 52));
		mLinePaint.setColor(LINE_COLOR);

		mTitleView = new TextView(context);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTitleView.setTextColor(Color.BLACK);
		addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		mSwitchView = new LeSwitchView(context);
		addView(mSwitchView, new LayoutParams(LeUIUtils.dipToPx(context, 52), LeUIUtils.dipToPx(context, 32)));
	}

	/**
	 * @param title       the row's name
	 * @param isOn        the switch's state
	 * @param showTopLine true for the first row of a group
	 * @param isDisabled  true to grey the row out and ignore taps on the switch
	 * @param listener    gets the switch's new state after a tap
	 */
	public void init(String title, boolean isOn, boolean showTopLine, boolean isDisabled,
			LeSwitchView.LeSwitchChangedListener listener) {
		mTitleView.setText(title);
		mTitleView.setTextColor(isDisabled ? Color.GRAY : Color.BLACK);
		mSwitchView.setLeSwitchState(isOn);
		mDisabled = isDisabled;
		mSwitchView.setAlpha(isDisabled ? 0.4f : 1f);
		mSwitchView.setLeSwitchChangedListener(listener);
		mShowTopLine = showTopLine;
		invalidate();
	}

	/**
	 * The switch handles its own taps, so a disabled row keeps them from reaching it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDisabled || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDisabled || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowTopLine) {
			canvas.drawRect(0, 0, getWidth(), 1, mLinePaint);
		}
		canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), mLinePaint);
	}
}
