/*
 * Wraps the first child only and, with the reflection on, measures it taller by the reflection
 * plus the gap. dispatchDraw renders the child into a reusable off-screen bitmap, draws that
 * bitmap, then draws it again flipped below the item and fades the copy with a gradient. Each
 * setter requests a new layout only when its value changes, since all three feed the measured
 * height.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one FancyCoverFlow item. With the reflection on, it grows by the reflection's height and
 * draws a mirrored, fading copy of the item below it.
 */
public class FancyCoverFlowItemWrapper extends ViewGroup {

    private boolean reflectionEnabled = false;
    private float reflectionRatio;
    private int reflectionGap;

    private Bitmap itemBitmap;
    private Canvas itemCanvas;
    private final Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // DST_IN keeps what is already drawn, scaled by the paint's alpha, so the gradient
        // rectangle drawn later fades the mirrored copy instead of painting over it.
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setWillNotDraw(false);
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        if (this.reflectionEnabled != reflectionEnabled) {
            this.reflectionEnabled = reflectionEnabled;
            requestLayout();
        }
    }

    public void setReflectionRatio(float reflectionRatio) {
        if (this.reflectionRatio != reflectionRatio) {
            this.reflectionRatio = reflectionRatio;
            requestLayout();
        }
    }

    public void setReflectionGap(int reflectionGap) {
        if (this.reflectionGap != reflectionGap) {
            this.reflectionGap = reflectionGap;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        if (reflectionEnabled) {
            // For example, a 200 px child with ratio 0.4 and gap 20 measures 200 * 1.4 + 20 = 300
            // px.
            height = (int) (height * (1 + reflectionRatio) + reflectionGap);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            // The child keeps its own size at the top; the extra measured height below it stays
            // free for the reflection.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View child = getChildAt(0);
        if (!reflectionEnabled || child == null || child.getWidth() == 0 || child.getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int childWidth = child.getWidth();
        int childHeight = child.getHeight();
        // The bitmap is reused between frames and rebuilt only when the child's size changes.
        if (itemBitmap == null || itemBitmap.getWidth() != childWidth || itemBitmap.getHeight() != childHeight) {
            itemBitmap = Bitmap.createBitmap(childWidth, childHeight, Bitmap.Config.ARGB_8888);
            itemCanvas = new Canvas(itemBitmap);
        }
        // Cleared to transparent so the previous frame does not show through.
        itemBitmap.eraseColor(0);
        child.draw(itemCanvas);

        canvas.drawBitmap(itemBitmap, 0, 0, null);

        int reflectionHeight = (int) (childHeight * reflectionRatio);
        int reflectionTop = childHeight + reflectionGap;
        // The layer covers just the reflection area, so the DST_IN pass cannot fade the item above
        // it.
        int layer = canvas.saveLayer(0, reflectionTop, childWidth, reflectionTop + reflectionHeight, null,
                Canvas.ALL_SAVE_FLAG);
        // Saved separately so the flip is undone before the fade. With childHeight 200 and gap 20,
        // reflectionTop is 220 and row y maps to 420 - y, so the layer keeps the item's lowest 80
        // rows, upside down.
        canvas.save();
        // Mirror the item so that its bottom row meets the top edge of the reflection area.
        canvas.translate(0, reflectionTop + childHeight);
        canvas.scale(1, -1);
        canvas.drawBitmap(itemBitmap, 0, 0, null);
        canvas.restore();
        // Alpha runs from 0x70 at the top of the reflection to 0 at its bottom, clamped outside
        // that range.
        fadePaint.setShader(new LinearGradient(0, reflectionTop, 0, reflectionTop + reflectionHeight,
                0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, reflectionTop, childWidth, reflectionTop + reflectionHeight, fadePaint);
        // Restoring the layer composites the faded reflection onto the canvas.
        canvas.restoreToCount(layer);
    }
}
