/*
 * Draws twenty star bitmaps that drift upward and wrap back to the bottom after leaving the top.
 * onMeasure gives each star a random radius and a random x on the bottom edge. onDraw scales,
 * draws and advances every star, then schedules the next frame itself, so the view keeps animating
 * while it is drawn. The shared star bitmap is recycled on detach and decoded again on attach.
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

/**
 * KO 签到大厅里的星星闪烁效果
 *
 */
public class KoSignStarView extends View {
    /** 星星的个数 */
    private int mCount = 20;

    private static final Logger LOG = Logger.getLogger(KoSignStarView.class);

    /** 星星最大的半径 */
    private int maxRadius = 20;
    /** 星星向上飞行的最小速度 */
    private int minSpeed = 30;

    /** 星星向上飞行的最大速度 */
    private int maxSpeed = 50;

    /** 控件宽度 */
    private int mWidth = 200;
    /** 控件高度 */
    private int mHeight = 200;

    /** 随机数对象 */
    private final Random mRandom = new Random();

    private Star mStars[] = new Star[mCount];

    private Bitmap mStarBP = null;

    private Paint mPaint = null;

    /**
     *
     * 星星对象
     */
    static class Star {
        /** 圆心横坐标 */
        float cx;
        /** 圆心纵坐标 */
        float cy;
        int radius;
        /** 竖直方向速度 */
        float vy;

        /** bitmap */
        Bitmap bitmap;

        /*
         * 计算上边界
         */
        int top() {
            return (int) (cy - radius);
        }

        /*
         * 计算下一个星星的位置信息
         */
        void up() {
            cy += vy;
        }
    }

    public KoSignStarView(Context context) {
        this(context, null);
    }

    public KoSignStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KoSignStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStarBP = BitmapFactory.decodeResource(getResources(), R.drawable.ko_sign_star_view_star);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < mCount; i++) {
            // The speed computed below comes from nextInt(21) + 5, giving 5 to 25; dividing by 10
            // gives 0.5 to 2.5 pixels per frame, which is negated so stars move up.
            mStars[i] = new Star();
            //随机生成速度
            float speed = (mRandom.nextInt(maxSpeed - minSpeed + 1) + 5) / 10F;
            //向上
            mStars[i].vy = -speed;
        }
    }

    /**
     * radius << 2 is radius times 4. A star of radius 5 therefore respawns once its top is at most
     * -20, that is, once cy is at most -15, well past the top edge.
     */
    public void collisionDetectingAndChangeSpeed(Star f) {//星星飞出顶部后重新设置位置信息

        // 边界检查
        if (f.top() <= -(f.radius<<2)) { //已经到达了最高处
            //重新分配位置
            f.cx = mRandom.nextInt(mWidth);
            f.cy = mHeight;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarBP == null || mStarBP.isRecycled()) {
            mStarBP = BitmapFactory.decodeResource(getResources(), R.drawable.ko_sign_star_view_star);
        }
    }

    /**
     * view 从窗口分离时执行（回收Bitmap）
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mStarBP != null && !mStarBP.isRecycled()) {
            // Both the shared bitmap and each star's last scaled copy are recycled here;
            // onAttachedToWindow decodes the shared bitmap again.
            mStarBP.recycle();
        }

        for (int i = 0; i < mStars.length; i++) {
            Star s = mStars[i];
            if (s.bitmap != null && !s.bitmap.isRecycled()) {
                s.bitmap.recycle();
            }
        }
    }

    /**
     * 绘制星星
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mCount; i++) {
            Star f = mStars[i];
            int r = f.radius * 2;
            // A fresh scaled copy with side 2 × radius is made every frame, and cx and cy serve as
            // the bitmap's top-left corner.
            f.bitmap = Bitmap.createScaledBitmap(mStarBP, r, r, true);
            canvas.drawBitmap(f.bitmap, f.cx, f.cy, mPaint);
            collisionDetectingAndChangeSpeed(f);
            // 给每个星星设置下一次的位置
            f.up();
        }
        // Requests the next frame about 32 ms later, which keeps the animation running without an
        // outside timer.
        postInvalidateDelayed(32);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = resolveSize(mWidth, widthMeasureSpec);
        mHeight = resolveSize(mHeight, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        for (int i = 0; i < mStars.length; i++) {
            // Each measure pass resets every star to the bottom edge with a new radius from 1 to
            // maxRadius, restarting the animation.
            mStars[i].radius = mRandom.nextInt(maxRadius) + 1;
            mStars[i].cx = mRandom.nextInt(mWidth);
            mStars[i].cy = mHeight;
        }
    }
}
