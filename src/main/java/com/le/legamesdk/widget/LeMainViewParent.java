package com.le.legamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.le.tools.utils.LeUIUtils;

/**
 * Root panel of the SDK screens. The screens are laid out for a portrait phone, so the panel is
 * as wide as the screen's short side (all of a portrait screen, a centred column of a landscape
 * one); notices use a smaller rectangle. The screens call refreshView or refreshRectView again
 * after a rotation.
 */
public class LeMainViewParent extends FrameLayout {

	/** Width of a notice rectangle, as a share of the screen's short side. */
	private static final float RECT_WIDTH_RATIO = 0.85f;
	/** Height of a notice rectangle, as a share of the screen's short side. */
	private static final float RECT_HEIGHT_RATIO = 0.75f;

	public LeMainViewParent(Context context) {
		super(context);
	}

	public LeMainViewParent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Full screen height, and the width of the screen's short side.
	 */
	public void refreshView() {
		int shortSide = getShortSide();
		applySize(shortSide, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * A centred rectangle for notices and dialogs, sized from the screen's short side.
	 */
	public void refreshRectView() {
		int shortSide = getShortSide();
		applySize((int) (shortSide * RECT_WIDTH_RATIO), (int) (shortSide * RECT_HEIGHT_RATIO));
	}

	private int getShortSide() {
		Context context = getContext();
		return Math.min(LeUIUtils.getScreenWidthPixels(context), LeUIUtils.getScreenHeightPixels(context));
	}

	private void applySize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = android.view.Gravity.CENTER;
		}
		setLayoutParams(params);
	}
}
