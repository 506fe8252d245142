package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;

/**
 * One settings row: a title on the left, a value and an arrow on the right. The whole row is
 * tappable; rows are separated by a bottom line, and the first row of a group draws a top line
 * too.
 */
public class LeItemViewArrow extends LinearLayout {

	private static final int LINE_COLOR = 0xFFE0E0E0;
	private static final int ACTIVE_VALUE_COLOR = 0xFFFF8A00;

	private TextView mTitleView;
	private TextView mValueView;
	private TextView mArrowView;
	private boolean mShowTopLine;
	private Paint mLinePaint = new Paint();

	public LeItemViewArrow(Context context) {
		this(context, null);
	}

	public LeItemViewArrow(Context context, AttributeSet attrs) {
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

		mValueView = new TextView(context);
		mValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mValueView.setTextColor(Color.GRAY);
		addView(mValueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mArrowView = new TextView(context);
		mArrowView.setText("\u203A");
		mArrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		mArrowView.setTextColor(Color.GRAY);
		mArrowView.setPadding(LeUIUtils.dipToPx(context, 8), 0, 0, 0);
		addView(mArrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param title       the row's name
	 * @param value       the current value, or null for none
	 * @param isTapEnabled true when the row leads on to a screen to fill in the value: the value is
	 *                    highlighted and the arrow shows
	 * @param showTopLine true for the first row of a group
	 * @param listener    gets taps on the row, with the row as the view
	 */
	public void init(String title, String value, boolean isTapEnabled, boolean showTopLine,
			View.OnClickListener listener) {
		mTitleView.setText(title);
		mValueView.setText(value);
		mValueView.setTextColor(isTapEnabled ? ACTIVE_VALUE_COLOR : Color.GRAY);
		mArrowView.setVisibility(isTapEnabled ? View.VISIBLE : View.INVISIBLE);
		mShowTopLine = showTopLine;
		setOnClickListener(listener);
		invalidate();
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
