package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.le.tools.utils.LeUIUtils;

/**
 * A toast in the middle of the screen with a title line and a message line, on a dark rounded
 * panel.
 */
public class CustomMiddleToast {

	private static final int BACKGROUND_COLOR = 0xCC000000;

	public static CustomMiddleToast createToastConfig() {
		return new CustomMiddleToast();
	}

	/**
	 * Shows the toast for the long duration. An empty title or message line is left out.
	 */
	public void ToastShow(Context context, String title, String msg) {
		int pad = LeUIUtils.dipToPx(context, 16);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(BACKGROUND_COLOR);
		background.setCornerRadius(LeUIUtils.dipToPx(context, 8));
		panel.setBackgroundDrawable(background);

		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			titleView.setGravity(Gravity.CENTER);
			panel.addView(titleView);
		}
		if (!TextUtils.isEmpty(msg)) {
			TextView msgView = new TextView(context);
			msgView.setText(msg);
			msgView.setTextColor(Color.WHITE);
			msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			msgView.setGravity(Gravity.CENTER);
			panel.addView(msgView);
		}

		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(panel);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
