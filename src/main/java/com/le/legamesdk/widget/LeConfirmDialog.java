/*
 * Builds a plain dialog in code: the message on top, and a row with two buttons under it. The
 * listener is optional, and the texts are only read when the dialog is first created.
 */
package com.le.legamesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.tools.utils.LeUIUtils;

/**
 * A question with two buttons. The dialog closes on either button and then tells the listener
 * which one was pressed.
 */
public class LeConfirmDialog extends Dialog {

	private String mMessage;
	private String mLeftText;
	private String mRightText;
	private LeConfirmListener mListener;

	public LeConfirmDialog(Context context, String message, String leftText, String rightText,
			LeConfirmListener listener) {
		super(context);
		mMessage = message;
		mLeftText = leftText;
		mRightText = rightText;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set; Android rejects window features requested after
		// that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		// Twenty dp, converted to pixels, pads the message on every side.
		int pad = LeUIUtils.dipToPx(context, 20);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView message = new TextView(context);
		message.setText(mMessage);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		message.setTextColor(Color.BLACK);
		message.setGravity(Gravity.CENTER);
		message.setPadding(pad, pad, pad, pad);
		root.addView(message);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button left = new Button(context);
		left.setText(mLeftText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already closing when the listener runs, so the listener may open
				// another dialog from here.
				dismiss();
				// With a null listener, either button just closes the dialog.
				if (mListener != null) {
					mListener.onLeftButtonClick();
				}
			}
		});
		Button right = new Button(context);
		right.setText(mRightText);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onRightButtonClick();
				}
			}
		});
		// Zero width with weight 1 for both buttons splits the row into two equal halves, whatever
		// the texts' lengths.
		buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		setContentView(root);
	}

	public interface LeConfirmListener {
		void onLeftButtonClick();

		void onRightButtonClick();
	}
}
