package com.le.legamesdk.activity.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class LeSDKMainGridView extends GridView{
	public LeSDKMainGridView(Context context) {
		super(context);
	}

	public LeSDKMainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeSDKMainGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Let the grid take its full content height instead of scrolling on its own
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec size has 30 bits because the top two bits hold the mode. MAX_VALUE >> 2 is the
		// largest size that fits, so every row is measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
