/*
 * Builds a fixed-height bar in code with three children: the back glyph aligned left, the title
 * centred in the bar, and the close glyph aligned right. Nothing reacts to taps until init wires
 * both buttons to the listener.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;

/**
 * Title bar of the SDK screens: a back button (left), the title (android:text in the layout,
 * centred) and a close button (right) that leaves the whole SDK.
 */
public class LeMainViewActionBar extends RelativeLayout {

	private TextView mBackButton;
	private TextView mTitleView;
	private TextView mCloseButton;

	public LeMainViewActionBar(Context context) {
		this(context, null);
	}

	public LeMainViewActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This one height sets the bar's minimum height, each child's height and each button's
		// minimum width.
		int height = LeUIUtils.dipToPx(context, 48);
		setMinimumHeight(height);

		// Stays null when the bar is built in code without attributes, so the title is empty.
		CharSequence title = null;
		if (attrs != null) {
			// Asks for the single attribute android.R.attr.text, so it sits at index 0. The
			// TypedArray must be recycled once it has been read.
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
			title = a.getText(0);
			a.recycle();
		}

		mBackButton = createButton(context, "\u2039", height);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mBackButton, backParams);

		mTitleView = new TextView(context);
		mTitleView.setText(title);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTextColor(Color.BLACK);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		// Centred against the whole bar, not the space between the buttons, so the title stays in
		// the middle however wide the buttons are.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mTitleView, titleParams);

		mCloseButton = createButton(context, "\u00D7", height);
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mCloseButton, closeParams);
	}

	/**
	 * The minimum width equals the bar's height, so each glyph gets at least a square tap area
	 * even though it is narrow.
	 */
	private TextView createButton(Context context, String glyph, int size) {
		TextView button = new TextView(context);
		button.setText(glyph);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		button.setTextColor(Color.DKGRAY);
		button.setGravity(Gravity.CENTER);
		button.setMinWidth(size);
		return button;
	}

	/**
	 * @param showBack whether the back button shows (the SDK's first screen has none)
	 * @param listener gets the back and close taps
	 */
	public void init(boolean showBack, final LeMainViewActionBarListener listener) {
		// INVISIBLE hides the button without removing it from the layout, and an invisible view
		// gets no taps. The listener set below only matters while the button shows.
		mBackButton.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, both buttons do nothing. Calling init again replaces both
				// click listeners.
				if (listener != null) {
					listener.onBack();
				}
			}
		});
		mCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose();
				}
			}
		});
	}

	public interface LeMainViewActionBarListener {
		void onBack();

		void onClose();
	}
}
