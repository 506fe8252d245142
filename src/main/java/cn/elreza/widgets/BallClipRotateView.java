/*
 * Draws an animated matching indicator: two pairs of white arcs turn in opposite directions around
 * a default avatar bitmap framed by a circle, and all of it pulses in size together. Two looping
 * ValueAnimators write scaleFloat and degrees and request a redraw. onDraw reads those fields
 * through drawTrack, using the centre stored by onMeasure. Animation starts when the view is
 * attached or made visible and stops when it is hidden or detached. Detaching also recycles the
 * bitmap, which onAttachedToWindow decodes again.
 */
package cn.elreza.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.elreza.ko.mobile.arenalibrary.R;

import java.util.ArrayList;

/**
 * 匹配控件
 */
public class BallClipRotateView extends View {
    private static final String TAG = "BallClipRotateView";
    private Paint mPaint;
    private PaintFlagsDrawFilter mPainFlagDrawFilter;
    /**
     * Reused rectangles for the outer arc ring, the inner arc ring and the avatar bitmap, set anew
     * on each draw.
     */
    private RectF mDirRect, mOuterRect, mInnerRect;
    /**
     * Half the measured width and height, set in onMeasure; every ring is drawn around this
     * centre.
     */
    private float x, y;
    private float[] mOuterStartAngles, mInnerStartAngles;
    private Bitmap mDefaultAvatarBp;
    /**
     * Inset in pixels from a dimension resource, subtracted from every ring radius.
     */
    private float mCircleSpace;

    private ArrayList<ValueAnimator> animators;
    /**
     * Current animated values, written by the animator listeners and read on every draw; they
     * start at no scaling and no rotation.
     */
    private float scaleFloat = 1.0f;
    private float degrees = 0.0f;

    private void drawTrack(Canvas canvas) {
        canvas.setDrawFilter(mPainFlagDrawFilter);

        canvas.save();
        // Each ring is drawn around the view centre with the shared scale; the outer ring turns by
        // +degrees while the inner one below turns by -degrees, which gives the counter-rotation.
        canvas.translate(x, y);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.rotate(degrees);
        mOuterRect.set(-x + mCircleSpace, -y + mCircleSpace, x - mCircleSpace, y - mCircleSpace);
        // Two 70 degree arcs start at -120 and 60 degrees, so they sit half a turn apart. With a
        // 200 px square view and a 20 px inset, the ring's bounds run from -80 to 80.
        for (int i = 0; i < 2; i++) {
            canvas.drawArc(mOuterRect, mOuterStartAngles[i], 70, false, mPaint);
        }
        canvas.restore();

        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.rotate(-degrees);
        // Dividing by 1.1 makes this ring smaller; its two 50 degree arcs start at 10 and -170
        // degrees, again half a turn apart.
        mInnerRect.set(-x / 1.1f + mCircleSpace, -y / 1.1f + mCircleSpace, x / 1.1f - mCircleSpace, y / 1.1f - mCircleSpace);
        for (int i = 0; i < 2; i++) {
            canvas.drawArc(mInnerRect, mInnerStartAngles[i], 50, false, mPaint);
        }
        canvas.restore();

        canvas.translate(x, y);
        canvas.scale(scaleFloat, scaleFloat);
        // The bitmap is scaled into a square of half-size x / 1.3 minus the inset and is not
        // rotated. For a square view, the circle drawn after it uses the same radius and so
        // outlines the bitmap.
        mDirRect.set(-x / 1.3f + mCircleSpace, -y / 1.3f + mCircleSpace, x / 1.3f - mCircleSpace, y / 1.3f - mCircleSpace);
        canvas.drawBitmap(mDefaultAvatarBp, null, mDirRect, mPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.drawCircle(0, 0, x / 1.3f - mCircleSpace, mPaint);
    }

    public BallClipRotateView(Context context) {
        super(context);
        init(context);
    }

    public BallClipRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BallClipRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mDirRect = new RectF();
        mOuterRect = new RectF();
        mInnerRect = new RectF();

        mOuterStartAngles = new float[]{-120, 60};//起始角度，每个圆不一定一样
        mInnerStartAngles = new float[]{10, -170};//起始角度，每个圆不一定一样

        // One paint serves arcs, bitmap and circle: a 5 px white stroke, so the arcs and the
        // circle are drawn unfilled.
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);

        // Adds anti-aliasing and bitmap filtering to every draw on the canvas, so the scaled
        // avatar stays smooth.
        mPainFlagDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mDefaultAvatarBp = BitmapFactory.decodeResource(getResources(), R.drawable.match_default_avatar);
        mCircleSpace = getResources().getDimensionPixelSize(R.dimen.ko_dimen_20px);
    }

    private void release() {
        if (mDefaultAvatarBp != null) {
            mDefaultAvatarBp.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int heightSize;

        // The view asks only for its padding. With wrap_content or an unspecified spec the result
        // is just the padding, so the view needs an exact or match_parent size to be seen.
        int width = getPaddingLeft() + getPaddingRight() + 0;
        int height = getPaddingTop() + getPaddingBottom() + 0;
        widthSize = resolveSizeAndState(width, widthMeasureSpec, 0);
        heightSize = resolveSizeAndState(height, heightMeasureSpec, 0);
        setMeasuredDimension(widthSize, heightSize);

        // The centre comes from the size just measured.
        // Integer division also drops half a pixel for odd sizes.
        x = getMeasuredWidth() / 2;
        y = getMeasuredHeight() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding stops both animators; any other visibility starts them afresh.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopAnimation();
        } else {
            startMatchAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // release recycles the bitmap on detach, so it is decoded again before drawing can resume.
        if (mDefaultAvatarBp == null || mDefaultAvatarBp.isRecycled()) {
            mDefaultAvatarBp = BitmapFactory.decodeResource(getResources(), R.drawable.match_default_avatar);
        }
        startMatchAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animators first, then recycles the bitmap; onAttachedToWindow undoes both.
        stopAnimation();
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saving here and restoring to this count undoes every translate, scale and rotate that
        // drawTrack leaves on the canvas.
        int saveCount = canvas.save();

        drawTrack(canvas);

        canvas.restoreToCount(saveCount);
    }

    private void startMatchAnimation() {
        // Ends any running animators before building new ones, so repeated calls do not stack
        // animations.
        stopAnimators();
        animators = new ArrayList<>();
        // Scale goes from 1.0 to 0.6 and back in 1.5 s, and rotation from 0 to 180 and back in the
        // same time, both looping forever. Both listeners ask for a redraw through postInvalidate,
        // which may be called from any thread.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.6f, 1.0f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0f, 180f, 0f);
        rotateAnimator.setDuration(1500);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        animators.add(animator);
        animators.add(rotateAnimator);

        animator.start();
        rotateAnimator.start();
    }


    private void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator valueAnimator : animators) {
                if (valueAnimator != null && valueAnimator.isStarted()) {
                    // Listeners are removed before end(), because end() jumps to the final value
                    // and would otherwise report it; the fields keep the last drawn values.
                    valueAnimator.removeAllUpdateListeners();
                    valueAnimator.end();
                }
            }
        }
    }

    /**
     * Package-visible: stops the animators and requests one more draw with the values they left.
     */
    void stopAnimation() {
        stopAnimators();
        this.postInvalidate();
    }
}
