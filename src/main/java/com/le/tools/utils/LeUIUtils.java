/*
 * Converts between dp, px and sp using display metrics, reports screen size and density, and
 * rescales bitmaps to an exact size.
 */
package com.le.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class LeUIUtils {
	/**
	 * 将dip或dp值转换为px值
	 */
	public static int dipToPx(Context context, int dipValue) {
		// Adding 0.5 before truncating rounds to the nearest integer; for example, 3 dp at density
		// 1.5 gives 4.5 + 0.5, which is 5 px.
		return (int) (dipValue * getDensity(context) + 0.5f);
	}

	/**
	 * 将px值转换为dip或dp值
	 */
	public static int pxToDip(Context context, int pxValue) {
		// Uses the same rounding in reverse; for example, 5 px at density 1.5 gives 3.33 + 0.5,
		// which truncates to 3 dp.
		return (int) (pxValue / getDensity(context) + 0.5f);
	}

	public static float getDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The metrics come from the default display, obtained through the application context's
		// WindowManager.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	public static int getDensityDpi(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	public static int getScreenHeightPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getScreenWidthPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 将px值转换为sp值
	 */
	public static int pxTosp(Context context, float spValue) {
		// scaledDensity includes the user's font scale, and the argument is divided by it, so the
		// argument is treated as a px value.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue / scale + 0.5f);
	}

	// ----------------------------------------- Bitmap对象处理 ----------------------------------------

	public static Bitmap scaleTo(Bitmap source, int toWidth, int toHeight, boolean isReleaseOldTarget) {
		if (source == null) return null;
		int width = source.getWidth();
		int height = source.getHeight();
		// When the size already matches, the source itself is returned and is never recycled.
		if (width == toWidth && height == toHeight) return source;
		float scaleW = ((float) toWidth) / width;
		// The scale is applied separately on each axis, so the aspect ratio is not kept; for
		// example, 100x50 to 200x200 gives scales 2 and 4.
		float scaleH = ((float) toHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		Bitmap result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		// The identity check stops the bitmap from being recycled if createBitmap hands back the
		// same object.
		if (isReleaseOldTarget && source != result) {
			source.recycle();
		}
		return result;
	}
}
