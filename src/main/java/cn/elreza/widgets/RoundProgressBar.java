/*
 * Draws progress as a ring. The constructor sets up three paints: a faint full circle, a white arc
 * with round caps, and centred text. onMeasure asks for a 48dp square unless the parent's spec
 * decides otherwise. onDraw then paints the circle, the arc for progress over max, and, while
 * needDrawTextProgress holds, the truncated percentage.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 圆形进度条: a ring filled clockwise from the top as progress grows, with the percentage in the
 * middle unless that is switched off. Progress and max are the ProgressBar's own.
 */
public class RoundProgressBar extends ProgressBar {

    /**
     * Used by resolveSize: an EXACTLY spec wins, AT_MOST takes the smaller of the two, UNSPECIFIED
     * takes this, e.g. 96px at density 2.
     */
    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset on each draw instead of allocating a new rectangle.
     */
    private final RectF arcBounds = new RectF();
    private boolean needDrawTextProgress = true;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is determinate, so setProgress is honoured.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        float strokeWidth = dp(4);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Whether the percentage is written in the middle of the ring.
     */
    public void setNeedDrawTextProgress(boolean needDrawTextProgress) {
        this.needDrawTextProgress = needDrawTextProgress;
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) dp(DEFAULT_SIZE_DP);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the path, so taking off one stroke width keeps both halves
        // inside. A 96px square with an 8px stroke gives diameter 88 and radius 44, whose outer
        // edge reaches 48.
        float diameter = Math.min(width, height) - ringPaint.getStrokeWidth();
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = diameter / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);

        int max = getMax();
        // A max of 0 gives 0 rather than dividing by zero, and progress above max is capped at a
        // full ring. For example, 30 of 120 gives 0.25.
        float fraction = max > 0 ? Math.min(1f, (float) getProgress() / max) : 0f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // An angle of -90 starts at twelve o'clock, and a positive sweep runs clockwise; 0.25
        // sweeps 90 degrees.
        canvas.drawArc(arcBounds, -90, 360 * fraction, false, progressPaint);

        if (needDrawTextProgress) {
            // The cast truncates, so 0.999 shows 99% and only a full fraction shows 100%.
            String text = (int) (fraction * 100) + "%";
            // Ascent is negative, so this moves the baseline down by half the text height; the
            // glyph box then sits centred on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
