package com.le.legamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.le.tools.utils.LeUIUtils;

/**
 * A message bar that slides down from the top of the activity, stays for a while and slides back
 * up. Outside an activity it falls back to a toast at the top of the screen.
 */
public class LeTopSlideToastHelper {

	private static final int SLIDE_MS = 300;
	private static final int DEFAULT_BACKGROUND = 0xE6333333;

	private Context mContext;
	private long mDuration;
	private TextView mBar;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param durationMs      how long the bar stays, in milliseconds
	 * @param text            the message
	 * @param icon            shown left of the message, or null
	 * @param onClickListener called when the bar is tapped, or null
	 * @param backgroundColor the bar's colour, or null for dark grey
	 * @param textColor       the message's colour, or null for white
	 * @return null without a context
	 */
	public static LeTopSlideToastHelper getToastHelper(Context context, long durationMs, String text,
			Drawable icon, View.OnClickListener onClickListener, Integer backgroundColor, Integer textColor) {
		if (context == null) {
			return null;
		}
		return new LeTopSlideToastHelper(context, durationMs, text, icon, onClickListener, backgroundColor,
				textColor);
	}

	private LeTopSlideToastHelper(Context context, long durationMs, String text, Drawable icon,
			View.OnClickListener onClickListener, Integer backgroundColor, Integer textColor) {
		mContext = context;
		mDuration = durationMs;
		int pad = LeUIUtils.dipToPx(context, 12);
		mBar = new TextView(context);
		mBar.setText(text);
		mBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mBar.setTextColor(textColor != null ? textColor : Color.WHITE);
		mBar.setBackgroundColor(backgroundColor != null ? backgroundColor : DEFAULT_BACKGROUND);
		mBar.setGravity(Gravity.CENTER);
		mBar.setPadding(pad, pad, pad, pad);
		if (icon != null) {
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			mBar.setCompoundDrawables(icon, null, null, null);
			mBar.setCompoundDrawablePadding(pad);
		}
		if (onClickListener != null) {
			mBar.setOnClickListener(onClickListener);
		}
	}

	public void show() {
		if (!(mContext instanceof Activity)) {
			Toast toast = new Toast(mContext.getApplicationContext());
			toast.setView(mBar);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
			toast.setDuration(mDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		final ViewGroup decor = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		decor.addView(mBar, params);
		mBar.startAnimation(slide(-1f, 0f));
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation out = slide(0f, -1f);
				out.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Removed after the frame, not while the animation is still drawing.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								decor.removeView(mBar);
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				mBar.startAnimation(out);
			}
		}, SLIDE_MS + mDuration);
	}

	private Animation slide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(SLIDE_MS);
		animation.setFillAfter(true);
		return animation;
	}
}
