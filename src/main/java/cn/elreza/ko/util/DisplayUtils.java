/*
 * Scales view layouts to the device and offers small pixel, bitmap and click helpers.
 * setDiplayBenchmark loads DeviceUtils' shared screen cache and stores a ratio in mAdjustRatio.
 * adjustView then walks a view tree and multiplies its positive sizes and margins by that ratio.
 * Until the benchmark is set the ratio is 1 and adjustView changes nothing. isDoubleClick keeps
 * the time of the last accepted click in shared static state.
 */
package cn.elreza.ko.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.elreza.ko.log.Logger;

import java.nio.ByteBuffer;

public class DisplayUtils {

    // 记录上一次点击的时间
    private static long lastClickTime;

    private static int mWidthBechmark;

    private static int mHeightBechmark;

    private static final Logger LOG = Logger.getLogger(DisplayUtils.class);

    /**
     * Starts at 1, so adjustView does nothing until setDiplayBenchmark changes it.
     */
    private static float mAdjustRatio = 1;

    /**
     * Scales children before their parent, recursively. Only positive values change, so
     * MATCH_PARENT, WRAP_CONTENT and zero stay as they are. Each call multiplies again, so running
     * it twice on one tree scales it twice. Example: ratio 1.5 turns width 200 into 300 and margin
     * 101 into 151, the cast dropping the fraction.
     */
    public static void adjustView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vgView = (ViewGroup) view;
            int childCount = vgView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vgView.getChildAt(i);
                if (child != null) {
                    adjustView(child);
                }
            }
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (mAdjustRatio != 1.0f) {
                boolean isNeedAdjust = false;

                if (params.width > 0) {
                    params.width = (int) (params.width * mAdjustRatio);
                    isNeedAdjust = true;
                }

                if (params.height > 0) {
                    params.height = (int) (params.height * mAdjustRatio);
                    isNeedAdjust = true;
                }

                // 类型检测
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;

                    if (margins.topMargin > 0) {
                        margins.topMargin = (int) (margins.topMargin * mAdjustRatio);
                        isNeedAdjust = true;
                    }

                    if (margins.leftMargin > 0) {
                        margins.leftMargin = (int) (margins.leftMargin * mAdjustRatio);
                        isNeedAdjust = true;
                    }

                    if (margins.rightMargin > 0) {
                        margins.rightMargin = (int) (margins.rightMargin * mAdjustRatio);
                        isNeedAdjust = true;
                    }

                    if (margins.bottomMargin > 0) {
                        margins.bottomMargin = (int) (margins.bottomMargin * mAdjustRatio);
                        isNeedAdjust = true;
                    }
                }
                // setLayoutParams is called only when a value changed, so untouched views do not
                // request a new layout.
                if (isNeedAdjust) {
                    view.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Uses the same half-up rounding as DeviceUtils.dip2px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The buffer must hold width*height 16-bit RGB_565 pixels from its current position, or
     * copyPixelsFromBuffer throws.
     */
    public static Bitmap generateScreenshot(ByteBuffer pixels, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmp.copyPixelsFromBuffer(pixels);
        return bmp;
    }

    /**
     * Reads fresh usable-area metrics on each call, unlike DeviceUtils, which caches its metrics
     * and may hold the real size.
     */
    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * A new Drawable's bounds are empty, so they are set to its minimum size before it is
     * returned.
     */
    public static Drawable getDrawable(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Uses the same fallback as DeviceUtils.getScreenOrientation, and it may fill DeviceUtils'
     * shared cache.
     */
    public static int getScrOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            if (DeviceUtils.getScreenWidth(activity) <= DeviceUtils
                    .getScreenHeight(activity)) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * The array must hold width*height colors, read row by row with stride width. Passing hasAlpha
     * as false makes every pixel draw opaque.
     */
    public static Bitmap getSurfaceViewshot(int mPixels[], int width, int height) {
        Bitmap bmp;
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(mPixels, 0, width, 0, 0, width, height, false, null);
        return bmp;
    }

    // 判断是否是快速点击
    public static synchronized boolean isDoubleClick() {
        // Synchronized on the class, so concurrent callers read and update one consistent
        // lastClickTime.
        boolean isDoubleClick = false;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A click within 1000 ms of the last accepted one counts as a repeat and does not move
        // lastClickTime. Example: clicks at 0, 600 and 1100 ms give false, true and false. The
        // first call ever, or a gap of exactly 0 ms, gives false and records the time.
        if (0 < timeD && timeD < 1000) {
            isDoubleClick = true;
        } else {
            DisplayUtils.lastClickTime = currentTime;
        }
        return isDoubleClick;
    }

    /**
     * Reads fresh usable-area metrics, so its numbers can differ from DeviceUtils.logScreenInfo.
     */
    public static String logScreenInfo(Activity activity) {
        String screenInfo = "";
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenInfo = "ScreenInfo [width=" + dm.widthPixels + ", height=" + dm.heightPixels + ", density="
                    + dm.density + ", densityDpi=" + dm.densityDpi + ", xDpi=" + dm.xdpi + ", yDpi=" + dm.ydpi
                    + ", scaledDensity=" + dm.scaledDensity + "]";
        }
        return screenInfo;
    }

    public static int px2dip(Context context, float phpxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (phpxValue / scale + 0.5f);
    }

    /**
     * Each edge is cast toward zero. Example: left 5 at scale 1.5 becomes 7.
     */
    public static Rect scaleRect(Rect srcRect, float scaleW, float scaleH) {
        Rect clipRect = new Rect((int) (srcRect.left * scaleW),
                (int) (srcRect.top * scaleH),
                (int) (srcRect.right * scaleW),
                (int) (srcRect.bottom * scaleH));
        return clipRect;
    }

    /**
     * The float version keeps fractions. Example: left 5 at scale 1.5 stays 7.5.
     */
    public static RectF scaleRect(RectF srcRect, float scaleW, float scaleH) {
        RectF clipRect = new RectF(srcRect.left * scaleW,
                srcRect.top * scaleH,
                srcRect.right * scaleW,
                srcRect.bottom * scaleH);
        return clipRect;
    }

    /**
     * 设置Display基准值（基于分辨率）
     */
    public static void setDiplayBenchmark(Activity activity, int widthBechmark, int heightBechmark) {
        // This must run first so the argument-free getScreenWidth does not throw. Only the width
        // sets the ratio; 1920 / 1280 gives 1.5. When the widths match, the ratio is 1, and a
        // zero benchmark gives Infinity.
        DeviceUtils.loadScreenInfo(activity);
        DisplayUtils.mWidthBechmark = widthBechmark;
        DisplayUtils.mHeightBechmark = heightBechmark;

        if (DeviceUtils.getScreenWidth() != mWidthBechmark) {
            mAdjustRatio = ((float) DeviceUtils.getScreenWidth()) / mWidthBechmark;
        } else {
            mAdjustRatio = 1;
        }
    }
}
