/*
 * An edit text that draws a single-colour line along its bottom pixel row after its normal
 * drawing.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 带有底线的EditText
 *
 */
public class LineEditText extends ZanyEditText{

    private Paint mPaint  = null;

    /**
     * Only the attribute constructor exists, so this view is always built with an AttributeSet.
     */
    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint  = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);//设置只绘制线段即空心,两种模式STROKE和FILL
        mPaint.setColor(context.getResources().getColor(R.color.ko_black_per80));//80%黑色
    }

    /**
     * 画线
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The line is drawn after super.onDraw, so it sits over the content; with the default zero
        // stroke width it is a hairline.
        super.onDraw(canvas);
        //在控件底部画一条线
        canvas.drawLine(0,getHeight()-1,getWidth()*100,getHeight()-1,mPaint);
    }
}
