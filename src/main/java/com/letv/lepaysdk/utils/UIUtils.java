/*
 * Reads the default display's metrics through the application context to get density and screen
 * size, converts between dp and pixels with rounding, and rescales bitmaps with a matrix.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class UIUtils {

	/**
	 * 获取屏幕密度比例
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context) {
		// Each getter fills a fresh DisplayMetrics from the default display, so results reflect
		// the display at call time.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	/**
	 * 获取屏幕的像素密度
	 * @param context
	 * @return
	 */
	public static int getDensityDpi(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}
	
	public static int getScreenWidthPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenHeightPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * 根据屏幕密度比例，将dp转换为像素
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dip * getDensity(context) + 0.5f);
	}
	
	/**
	 * 根据屏幕密度比例，将像素转换为dp
	 * @param context
	 * @param px
	 * @return
	 */
	public static int pxToDip(Context context, int px) {
		// The same rounding in reverse: 7 px at density 2.0 gives 3.5 + 0.5 = 4 dip.
		return (int) (px / getDensity(context) + 0.5f);
	}

    /**
     * 调整bitmap大小
     * @param bitmap
     * @param width
     * @param height
     * @param recycle
     * @return
     */
    public static Bitmap scaleTo(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap == null) {
            return null;
        }

        Bitmap result = bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // When the sizes already match, the input is returned untouched, so no copy is made and
        // recycle has no effect.
        if (w != width || h != height) {
            // Scale factors are computed per axis, so aspect ratio is not kept: 200x100 to 100x100
            // gives sx 0.5 and sy 1.0.
            float sx = (float) width / w;
            float sy = (float) height / h;

            Matrix m = new Matrix();
            m.postScale(sx, sy);

            result = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
            // The source is recycled only when a different bitmap came back, so the returned
            // bitmap is never recycled.
            if (recycle && (bitmap != result)) {
                bitmap.recycle();
            }
        }

        return result;
    }
}
