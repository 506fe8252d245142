/*
 * Stateless display helpers for dp and px conversion using the default display's density, raw
 * screen metrics, and bitmap resizing. Each metric call queries the window manager through the
 * application context again, so values follow the current display configuration.
 */
package com.le.accountoauth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * UIUtils类，含有一些操作ui的工具方法。如dp、px转化，获取屏幕宽高等。
 *
 */
public class UIUtils {

    public static int dipToPx(Context context, int value) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (value * getDensity(context) + 0.5f);
    }

    /**
     * 获取屏幕显示密度
     */
    public static float getDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * 获取屏幕每英寸点数值
     */
    public static int getDensityDpi(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    /**
     * 获取屏幕高度pixels值
     */
    public static int getScreenHeightPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度pixels值
     */
    public static int getScreenWidthPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int pxToDip(Context context, int value) {
        // The same rounding in reverse: 28 px at density 2.75 gives about 10.18 + 0.5, truncated
        // to 10 dp.
        return (int) (value / getDensity(context) + 0.5f);
    }

    /**
     * 缩放图片
     *
     * @return Bitmap
     */
    public static Bitmap scaleTo(Bitmap bmp, int toWidth, int toHeight, boolean disposeBitmap) {
        if (bmp == null) {
            return null;
        }
        int sourceWidth = bmp.getWidth();
        int sourceHeigt = bmp.getHeight();
        // An unchanged size returns the same bitmap, so disposeBitmap has no effect in this case.
        if (sourceWidth == toWidth && sourceHeigt == toHeight) {
            return bmp;
        }
        // Width and height scale independently, so the aspect ratio is not kept: 400x200 to
        // 100x100 uses factors 0.25 and 0.5.
        float scaleWidth = (float) toWidth / sourceWidth;
        float scaleHeight = (float) toHeight / sourceHeigt;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例

        // The true argument turns on bilinear filtering for a smoother result.
        Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, sourceWidth, sourceHeigt, matrix, true);
        if (disposeBitmap) {
            // createBitmap may return the source itself, so recycling is skipped then. Otherwise
            // the caller must not use bmp after a disposing call.
            if (bmp != resizeBmp) {
                bmp.recycle();
            }
        }
        return resizeBmp;
    }
}
