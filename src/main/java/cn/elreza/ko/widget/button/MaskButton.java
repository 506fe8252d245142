/*
 * A Button that paints a rounded, inset rectangle in a mask color behind its content while a
 * finger is down. The constructor reads the corner radius, color and four inset paddings, and
 * starts with a transparent paint. onSizeChanged stores the view size that onDraw needs for the
 * rectangle. onTouchEvent sets the paint to the mask color on down and back to transparent on up
 * or cancel, and asks for a redraw each time. onDraw fills the rectangle first and then lets the
 * button draw its text over it.
 */
package cn.elreza.ko.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.widget.R;

/**
 * mask相当于一个背景色 pressed时出现
 *
 */
public class MaskButton extends Button {

    private static final Logger LOG = Logger.getLogger(MaskButton.class);
    /**
     * The width and height stay 0 until the first onSizeChanged, and onDraw reads them to place
     * the right and bottom edges.
     */
    private int mWidth;
    private int mHeight;

    private Paint mMaskPaint;
    private int maskColor;

    private int mBorderRadius;

    private int mMaskPaddingLeft;
    private int mMaskPaddingTop;
    private int mMaskPaddingRight;
    private int mMaskPaddingBottom;

    public MaskButton(Context context) {
        this(context, null);
    }

    public MaskButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskButton);
        mBorderRadius = a.getDimensionPixelSize(R.styleable.MaskButton_borderRadius, 0);
        // The default 0 is fully transparent, so a button without maskColor shows no change when
        // pressed.
        maskColor = a.getColor(R.styleable.MaskButton_maskColor, 0);

        mMaskPaddingLeft = a.getDimensionPixelSize(R.styleable.MaskButton_mask_paddingLeft, 0);
        mMaskPaddingTop = a.getDimensionPixelSize(R.styleable.MaskButton_mask_paddingTop, 0);
        mMaskPaddingRight = a.getDimensionPixelSize(R.styleable.MaskButton_mask_paddingRight, 0);
        mMaskPaddingBottom = a.getDimensionPixelSize(R.styleable.MaskButton_mask_paddingBottom, 0);
        a.recycle();

        mMaskPaint = new Paint();
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setAlpha(0);
        mMaskPaint.setColor(Color.TRANSPARENT);
        mMaskPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMaskPaint == null) {
            super.onDraw(canvas);
        } else {
            RectF rect = new RectF();
            // Example: a 200 by 80 view with all paddings set to 10 gives the rectangle (10, 10,
            // 190, 70).
            rect.set(mMaskPaddingLeft, mMaskPaddingTop, mWidth - mMaskPaddingRight, mHeight - mMaskPaddingBottom);
            // This runs before super.onDraw, so the mask sits behind the text and above the
            // background, which View draws before onDraw.
            canvas.drawRoundRect(rect, mBorderRadius, mBorderRadius, mMaskPaint);
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN shows the mask, so a move outside the view leaves it on until
                // up or cancel.
                mMaskPaint.setAlpha(Color.alpha(maskColor));
                mMaskPaint.setColor(maskColor);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMaskPaint.setAlpha(0);
                mMaskPaint.setColor(Color.TRANSPARENT);
                invalidate();
                break;
            default:
                break;
        }
        // The mask update does not consume the event, so click and press handling in Button still
        // run.
        return super.onTouchEvent(event);
    }

}
