/*
 * Builds a fixed-height title bar entirely in code: the constructor creates a back-button TextView
 * and a title TextView and adds them to this RelativeLayout. After construction the public setters
 * only change the visibility, clickability, click listener and text of those two views.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.UIUtils;

/**
 * Title bar of the pay screens: a back button on the left and a centred title.
 */
public class LePayActionBar extends RelativeLayout {

	private TextView mLeftButton;
	private TextView mTitle;

	public LePayActionBar(Context context) {
		this(context, null);
	}

	public LePayActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 48 dp height is converted to pixels once and reused as the bar's minimum height, the
		// button's minimum width and both children's height, so the button is at least a square
		// touch area.
		int height = UIUtils.dipToPx(context, 48);
		setMinimumHeight(height);

		mLeftButton = new TextView(context);
		// A single left angle quotation mark drawn as large text serves as the back arrow, so no
		// drawable resource is needed.
		mLeftButton.setText("\u2039");
		mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		mLeftButton.setTextColor(Color.DKGRAY);
		mLeftButton.setGravity(Gravity.CENTER);
		mLeftButton.setMinWidth(height);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mLeftButton, leftParams);

		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		// CENTER_IN_PARENT centres the title on the whole bar, not on the space right of the
		// button, and the single-line setting keeps it to one row.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mTitle, titleParams);
	}

	/**
	 * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
	 */
	public void setLeftButtonVisable(int visibility) {
		mLeftButton.setVisibility(visibility);
	}

	public void setLeftButtonClickable(boolean clickable) {
		mLeftButton.setClickable(clickable);
	}

	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		// The listener goes on the button only; taps on the title or the empty bar are not
		// forwarded to it.
		mLeftButton.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
}
