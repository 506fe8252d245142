/*
 * Draws the crop frame laid over the image. In rectangle mode it shades everything outside a
 * centered rectangle with translucent black and outlines it in lineColor; in round mode it draws
 * the public bitmap field instead. The rectangle has 100 px side margins and a
 * lineHeight:lineWidth ratio, the same formula ClipImageView uses to bound its image. Ratio, color
 * and mode come from styled attributes and can be replaced by setters.
 */
package cn.elreza.clip.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class ClipView extends View {
    /**
     * 画布宽度
     */
    public int clipWidth;
    /**
     * 画布高度
     */
    public int clipHeight;
    /**
     * 边框的宽度
     */
    private int lineWidth;
    /**
     * 边框的高度
     */
    private int lineHeight;

    private static final Logger logger = Logger.getLogger(ClipView.class);
    public Bitmap bitmap;
    public Canvas canvas;
    public int lineColor;
    private boolean round;
    public Paint paint;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Absent attributes default to a 1:1 ratio, a white border and rectangle mode.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ClipView, defStyle, 0);
        lineWidth = attributes.getInteger(R.styleable.ClipView_clip_view_width, 1);
        lineHeight = attributes.getInteger(R.styleable.ClipView_clip_view_height, 1);
        lineColor = attributes.getColor(R.styleable.ClipView_clip_view_color, Color.WHITE);
        round = attributes.getBoolean(R.styleable.ClipView_clip_view_round, false);
        attributes.recycle();
        paint = new Paint();
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int wi = getWidth();
        int hi = getHeight();
        paint.reset();
        // 去掉锯齿
        paint.setAntiAlias(true);
        if (round) {
            // Round mode draws only the bitmap field, which this class never assigns, so the owner
            // must set it before the view is drawn.
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            clipWidth = wi - 2 * 100;//画布最大宽度
            // Integer math: a 1080 x 1920 view with ratio 4:3 gives an 880 x 660 rectangle from y
            // = 630 to 1290.
            clipHeight = clipWidth * lineHeight / lineWidth;
            //设置画布颜色
            paint.setColor(0x66000000);
            //设置画布填充效果
            paint.setStyle(Paint.Style.FILL);
            //绘制剪裁框周围蒙层效果
            canvas.drawRect(0, 0, wi, (hi - clipHeight) / 2, paint);
            // With the top band above, this bottom band and the two side strips shade exactly the
            // area outside the rectangle, without overlap.
            canvas.drawRect(0, (clipHeight + hi) / 2, wi, hi, paint);
            canvas.drawRect(0, (hi - clipHeight) / 2, 100, (clipHeight + hi) / 2, paint);
            canvas.drawRect(clipWidth + 100, (hi - clipHeight) / 2, wi, (clipHeight + hi) / 2, paint);
            //设置线条颜色
            paint.setColor(lineColor);
            //设置画线宽度
            paint.setStrokeWidth(2);
            //设置画线效果
            paint.setStyle(Paint.Style.STROKE);
            //绘制边框
            canvas.drawRect(100, (hi - clipHeight) / 2, wi - 100, (clipHeight + hi) / 2, paint);
        }
    }

    /**
     * Setters only store the value; a redraw is needed before it shows.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRound(boolean isRound) {
        this.round = isRound;
    }
}
