/*
 * Draws its own text instead of TextView's, stepping the font size down until the text's measured
 * bounds fit inside the padded area minus a ko_dimen_3px margin.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

public class AutoChangeSizeTextView extends TextView {
    private Paint mPaint;
    private Rect mRect;
    public AutoChangeSizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoChangeSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        mPaint = getPaint();
        mRect = new Rect();
        mPaint.setColor(getCurrentTextColor());
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // getText must return a String here; the cast fails for other CharSequence types.
        String testString = (String) getText();
        getPaint().getTextBounds(testString, 0, testString.length(), mRect);
        int w = (int) (getWidth() - getPaddingLeft() - getPaddingRight() - getResources().getDimension(R.dimen.ko_dimen_3px));
        int h = (int) (getHeight() - getPaddingTop() - getPaddingBottom() - getResources().getDimension(R.dimen.ko_dimen_3px));
        // Each pass lowers the size by 2 sp and remeasures, e.g. 30 px at scaledDensity 1.5 is 20
        // sp, then 18 sp, or 27 px; the loop ends once the text fits or when either available
        // dimension is not positive.
        while (w > 0 && h > 0 && (mRect.width() > w || mRect.height() > h)) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, px2Sp(getTextSize()) - 2);
            getPaint().getTextBounds(testString, 0, testString.length(), mRect);
        }

        // super.onDraw is not called; x centres the measured width, and y puts the text baseline
        // on the view's bottom edge.
        canvas.drawText(testString,getWidth()/2- mRect.width()/2,getHeight(), getPaint());
    }
    /**
     * Divides by scaledDensity and adds 0.5 before truncating, which rounds to the nearest whole
     * sp.
     */
    public int px2Sp(float pxValue) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

}
