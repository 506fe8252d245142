/*
 * Animates a fixed number of star bitmaps that rise from the bottom edge of the view and come back
 * there once they leave the top. init gives each star an upward speed, and onMeasure gives each a
 * random size and start column and scales one shared source bitmap to that size. onDraw draws,
 * wraps and advances every star, then schedules the next frame about 16 ms later. Detaching
 * recycles the bitmaps and attaching rebuilds them.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import java.util.Random;

public class StarView extends View {

    private final static Logger LOG = Logger.getLogger(StarView.class);
    private int mCount = 50;              //总数量
    private int maxRadius = 50;
    private int minSpeed = 30;
    private int maxSpeed = 50;
    private Star[] mStars;
    private Bitmap mStarBP;
    private int mWidth = 200;
    private int mHeight = 200;
    private Paint mPaint;
    private final Random mRandom = new Random();

    public StarView(Context context) {
        super(context);
        init();
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mStars = new Star[mCount];
        mStarBP = BitmapFactory.decodeResource(getResources(), R.drawable.star_view_little_star);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < mCount; i++) {
            mStars[i] = new Star();
            // nextInt(maxSpeed - minSpeed + 1) returns 0 to 20, so r is 5 to 25 and vy is -0.5 to
            // -2.5 pixels per frame; negative means upward.
            int r = mRandom.nextInt(maxSpeed - minSpeed + 1) + 5;
            mStars[i].vy = -(float) r / 10;
        }
    }

    /**
     * 超出顶部后回到底部的随机位置
     */
    public void collisionDetectingAndChangeSpeed(Star star) {
        // A star is moved back only once its top is four radii above the view, so it is fully off
        // screen. With radius 10 that means a top at or below -40, which is cy at or below -30.
        if (star.top() <= -(star.radius << 2)) {
            star.cx = mRandom.nextInt(mWidth);
            star.cy = mHeight;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarBP == null || mStarBP.isRecycled()) {
            mStarBP = BitmapFactory.decodeResource(getResources(), R.drawable.star_view_little_star);
            // Only star bitmaps already recycled by onDetachedFromWindow are rebuilt; a star with
            // no bitmap yet is left to onMeasure.
            for (int i = 0; i < mStars.length; i++) {
                Star bean = mStars[i];
                if (bean.bitmap != null && bean.bitmap.isRecycled()) {
                    bean.bitmap = Bitmap.createScaledBitmap(mStarBP, bean.radius * 2, bean.radius * 2, true);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mStarBP != null && !mStarBP.isRecycled()) {
            mStarBP.recycle();
        }
        for (int i = 0; i < mStars.length; i++) {
            Star bean = mStars[i];
            if (bean.bitmap != null && !bean.bitmap.isRecycled()) {
                bean.bitmap.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mCount; i++) {
            Star bean = mStars[i];
            // drawBitmap puts the bitmap's top-left corner at cx, cy. The bitmaps come from
            // onMeasure, which the framework runs before the first draw.
            canvas.drawBitmap(bean.bitmap, bean.cx, bean.cy, mPaint);
            collisionDetectingAndChangeSpeed(bean);
            bean.up();
        }
        // Each frame schedules the next, so the animation continues for as long as the view keeps
        // drawing.
        postInvalidateDelayed(16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = resolveSize(mWidth, widthMeasureSpec);
        mHeight = resolveSize(mHeight, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        // Every measure pass re-rolls each star's radius (1 to maxRadius) and column and puts the
        // star back at the bottom edge, which restarts the animation.
        for (int i = 0; i < mStars.length; i++) {
            mStars[i].radius = mRandom.nextInt(maxRadius) + 1;
            // Random.nextInt needs a positive bound, so a zero width falls back to 200.
            if (mWidth <= 0) {
                mWidth = 200;
            }
            mStars[i].cx = mRandom.nextInt(mWidth);
            mStars[i].cy = mHeight;
            mStars[i].bitmap = Bitmap.createScaledBitmap(mStarBP, mStars[i].radius * 2, mStars[i].radius * 2, true);
        }
    }

    /**
     * 星星属性
     *
     */
    static class Star {
        float cx; //中心点x
        float cy; //中心点y
        float vy; //垂直速度
        int radius;  //半径
        Bitmap bitmap;

        int top() {
            return (int) (cy - radius);
        } // 计算其顶部

        void up() {
            cy += vy;
        }
    }
}
