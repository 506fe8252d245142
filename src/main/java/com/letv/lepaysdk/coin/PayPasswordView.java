/*
 * Builds the coin-pay screen's views in code and keeps the typed password in a StringBuilder, with
 * six dot cells that follow its length. Every keypad button goes through parseActionType, which
 * edits the buffer, redraws the dots and calls the OnPayListener. The sixth digit calls onSurePay
 * at once, without waiting for sure. Instances come from getInstance, and the host shows
 * getView(). The buffer is not cleared after onSurePay, so further digits are ignored until del or
 * longdel.
 */
package com.letv.lepaysdk.coin;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.UIUtils;
import com.letv.lepaysdk.view.LePayActionBar;

/**
 * The coin pay screen's content: an action bar (id lepay_actionbar1), the amount, six password
 * dots and a numeric keypad. Six digits complete the password and hand it to onSurePay.
 */
public class PayPasswordView {

	private static final int PASSWORD_LENGTH = 6;

	private Context mContext;
	private OnPayListener mListener;
	private View mView;
	private TextView[] mDots = new TextView[PASSWORD_LENGTH];
	/**
	 * Holds only the digits typed so far; its length, at most six, decides both the dots shown and
	 * when onSurePay fires.
	 */
	private StringBuilder mPassword = new StringBuilder();

	public static PayPasswordView getInstance(String price, Context context, OnPayListener listener) {
		return new PayPasswordView(price, context, listener);
	}

	private PayPasswordView(String price, Context context, OnPayListener listener) {
		mContext = context;
		mListener = listener;
		mView = createView(price);
	}

	public View getView() {
		return mView;
	}

	/**
	 * Applies one key: a digit is added (up to six), del removes the last digit, longdel clears
	 * all, cancel calls onCancelPay, sure hands a complete password to onSurePay.
	 */
	public void parseActionType(KeyboardEnum type) {
		// isDigit is true only for one-character key values, which are the ten digit keys.
		if (type.isDigit()) {
			if (mPassword.length() < PASSWORD_LENGTH) {
				mPassword.append(type.getValue());
				updateDots();
				// Fires once, on the digit that makes six; a later sure press fires onSurePay
				// again with the same password.
				if (mPassword.length() == PASSWORD_LENGTH && mListener != null) {
					mListener.onSurePay(mPassword.toString());
				}
			}
		} else if (type == KeyboardEnum.del) {
			if (mPassword.length() > 0) {
				mPassword.deleteCharAt(mPassword.length() - 1);
				updateDots();
			}
		} else if (type == KeyboardEnum.longdel) {
			// longdel comes only from a long press on the del button and empties the buffer in one
			// step.
			mPassword.setLength(0);
			updateDots();
		} else if (type == KeyboardEnum.cancel) {
			if (mListener != null) {
				mListener.onCancelPay();
			}
		} else if (type == KeyboardEnum.sure) {
			if (mPassword.length() == PASSWORD_LENGTH && mListener != null) {
				mListener.onSurePay(mPassword.toString());
			}
		}
	}

	private void updateDots() {
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			// Example: with "123" typed, cells 0 to 2 get the dot and cells 3 to 5 are emptied, so
			// deletions clear cells as well.
			mDots[i].setText(i < mPassword.length() ? "\u25CF" : "");
		}
	}

	private View createView(String price) {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LePayActionBar actionBar = new LePayActionBar(mContext);
		actionBar.setId(ResourceUtil.getIdResource(mContext, "lepay_actionbar1"));
		root.addView(actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView amount = new TextView(mContext);
		amount.setText("\u00A5" + price);
		amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		amount.setTextColor(Color.BLACK);
		amount.setGravity(Gravity.CENTER);
		int pad = UIUtils.dipToPx(mContext, 16);
		amount.setPadding(pad, pad, pad, pad);
		root.addView(amount);

		LinearLayout dots = new LinearLayout(mContext);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		dots.setGravity(Gravity.CENTER);
		int cell = UIUtils.dipToPx(mContext, 44);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			TextView dot = new TextView(mContext);
			dot.setGravity(Gravity.CENTER);
			dot.setTextColor(Color.BLACK);
			dot.setBackgroundColor(0xFFEEEEEE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cell, cell);
			params.setMargins(2, 0, 2, 0);
			dots.addView(dot, params);
			mDots[i] = dot;
		}
		root.addView(dots);

		LinearLayout.LayoutParams keypadParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
		keypadParams.topMargin = pad;
		root.addView(createKeypad(), keypadParams);
		return root;
	}

	private View createKeypad() {
		// Laid out row by row, three keys per row: digits 1 to 9, then cancel, 0 and del. sure and
		// longdel have no button of their own.
		KeyboardEnum[] keys = {KeyboardEnum.one, KeyboardEnum.two, KeyboardEnum.three,
				KeyboardEnum.four, KeyboardEnum.five, KeyboardEnum.six,
				KeyboardEnum.seven, KeyboardEnum.eight, KeyboardEnum.nine,
				KeyboardEnum.cancel, KeyboardEnum.zero, KeyboardEnum.del};
		GridLayout grid = new GridLayout(mContext);
		grid.setColumnCount(3);
		for (int i = 0; i < keys.length; i++) {
			final KeyboardEnum key = keys[i];
			Button button = new Button(mContext);
			// Digits show their own value; del gets one symbol, and every other key, here only
			// cancel, gets another.
			button.setText(key.isDigit() ? key.getValue() : (key == KeyboardEnum.del ? "\u232B" : "\u00D7"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parseActionType(key);
				}
			});
			if (key == KeyboardEnum.del) {
				button.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						parseActionType(KeyboardEnum.longdel);
						// Returning true consumes the long press, so the plain click does not also
						// delete one more digit.
						return true;
					}
				});
			}
			// Example: index 10, the zero key, goes to row 10/3 = 3 and column 10%3 = 1, the
			// middle of the bottom row. Weight 1 on both specs, with width and height 0, shares
			// the grid evenly.
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(
					GridLayout.spec(i / 3, 1f), GridLayout.spec(i % 3, 1f));
			params.width = 0;
			params.height = 0;
			grid.addView(button, params);
		}
		return grid;
	}

	public interface OnPayListener {
		void onSurePay(String password);

		void onCancelPay();
	}
}
