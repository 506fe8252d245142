/*
 * Draws a flat bar: a translucent rounded track over the padded area, then an amber rounded fill
 * covering progress/max of its width. setMax and setProgress keep progress within 0..max and
 * request a redraw. onDraw reads both under the same lock.
 */
package cn.elreza.ko.tv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 经验条: a flat bar with rounded ends whose filled part shows progress out of max.
 */
public class CustomProgressBar extends View {

    private static final int DEFAULT_HEIGHT_DP = 6;

    private int max = 100;
    private int progress = 0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFFC107);
    }

    /**
     * Values below 1 are taken as 1.
     */
    public synchronized void setMax(int max) {
        // Lowering max pulls progress down so the fill never passes the track; progress 80
        // followed by setMax(50) leaves 50.
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    /**
     * Clamped to 0..max.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2.0 with 4 px top and bottom padding this is 12 + 8 = 20 px, kept unless the
        // height spec is exact or smaller.
        int defaultHeight = (int) (getResources().getDisplayMetrics().density * DEFAULT_HEIGHT_DP)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Padding can leave no area to draw.
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the height as corner radius makes both ends semicircular.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (progress > 0) {
            // max is at least 1, so there is no division by zero; width 200, progress 30, max 100
            // gives 60 px of fill.
            rect.right = left + (right - left) * progress / max;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
