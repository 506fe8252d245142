/*
 * Draws a circular progress indicator: a fixed ring in one color, plus a wedge in a second color
 * that grows clockwise from the top as progress rises. The constructor reads the radius, ring
 * width and both colors from layout attributes and turns them into two stroke paints. onDraw
 * recomputes the center from the view size on every frame, and setProgress stores a new value and
 * asks for a redraw.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 圆形进度显示View
 */

public class CircleProcessView extends View {

    /**
     * Stroked with a width equal to mRadius around an oval of radius mRadius/2, so the arc reaches
     * from the center out to mRadius and looks like a filled wedge.
     */
    private Paint mCirclePaint;

    private Paint mRingPaint;

    // 圆形颜色
    private int mCircleColor;

    // 圆环颜色
    private int mRingColor;

    // 半径
    private float mRadius;

    // 圆环半径
    private float mRingRadius;

    // 笔刷宽度
    private float mStrokeWidth;

    // 圆心x坐标
    private int mXCenter;

    // 圆心y坐标
    private int mYCenter;

    // 总进度
    private int mTotalProgress = 100;

    // 当前进度
    private int mProgress;

    private RectF mRectF;

    public CircleProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProcessView, 0, 0);
        mRadius = typedArray.getDimension(R.styleable.CircleProcessView_circle_process_view_radius, 80f);
        mStrokeWidth = typedArray.getDimension(R.styleable.CircleProcessView_circle_process_strokeWidth, 10f);
        mCircleColor = typedArray.getColor(R.styleable.CircleProcessView_circleColor, 0xFFFFFFFF);
        mRingColor = typedArray.getColor(R.styleable.CircleProcessView_ringColor, 0xFFFFFFFF);
        // The ring path sits half a stroke outside mRadius. With the defaults 80 and 10 the ring
        // spans 80 to 90 px, so it wraps the wedge without overlapping it.
        mRingRadius = mRadius + mStrokeWidth / 2;
    }

    private void initVariable() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mRadius);
        mCirclePaint.setAntiAlias(true);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mCirclePaint.setAntiAlias(true);
        mRectF = new RectF();

        int side = getResources().getDimensionPixelSize(R.dimen.ko_dimen_175px);
        mRectF.left = mXCenter - side;
        mRectF.top = mYCenter - side;
        mRectF.right = mXCenter + side;
        mRectF.bottom = mYCenter + side;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;
        canvas.drawCircle(mXCenter, mYCenter, mRingRadius, mRingPaint);
        // Zero or negative progress draws only the ring.
        if (mProgress > 0) {
            RectF oval = new RectF();
            oval.left = (mXCenter - mRadius / 2);
            oval.top = (mYCenter - mRadius / 2); // 上边
            oval.right = mXCenter + mRadius / 2; // 右边
            oval.bottom = mYCenter + mRadius / 2; // 下边
            // The fraction of the fixed total of 100 becomes a sweep angle; progress 25 gives 90
            // degrees, drawn clockwise from -90, which is twelve o'clock.
            float angle = 360 * ((float) mProgress / mTotalProgress);
            canvas.drawArc(oval, -90, angle, false, mCirclePaint);
        }
    }

    /**
     * postInvalidate lets this be called from a non-UI thread; the actual redraw happens later on
     * the UI thread.
     */
    public synchronized void setProgress(int progress) {
        mProgress = progress;
        this.postInvalidate();
    }

}
