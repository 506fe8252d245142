/*
 * Draws expanding, fading rings by scaling one bitmap, chosen in XML, about the view centre. Each
 * ring is a radius slot in an array. A Timer thread requests a redraw every 40 ms. Each onDraw
 * then moves every slot one step: it grows, fades, wraps back to empty, or is seeded again. The
 * timer and the draw objects are built on attach and torn down on detach, so this cycle repeats
 * every time the view is attached.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示水波纹的View
 *
 */
public class RippleView extends View {

  private static final Logger LOG = Logger.getLogger(RippleView.class);

  private static final int MSG_INVALIDATE_VIEW = 1;

  private Paint mPaint;

  /**
   * 水波底部的图片
   */
  private Bitmap mShaderBitmap;

  private Paint mShaderPaint;

  private Matrix mShaderMatrix;

  /**
   * 最小的水波纹半径
   */
  private float mMinRippleRadius;
  /**
   * 最大的水波纹的半径
   */
  private float mMaxRippleRadius;
  /**
   * 水波纹的数量
   */
  private int mRippleNum;
  /**
   * 每条水波纹之间的距离
   */
  private float mRipplePadding;
  /**
   * 水波纹的数组
   */
  private float[] mRippleRadiusArray;
  /**
   * 水波纹的速度
   */
  private float mRippleSpeed;

  /**
   * Alpha lost per pixel of growth: 255 spread over the span from the minimum to the maximum
   * radius. For example, min 20, num 2 and padding 10 give 255 / 20 = 12.75.
   */
  private float mAlphaDifValue;

  private Timer mTimer;

  private TimerTask mTask;

  /**
   * Gate for seeding an empty slot. drawRipple clears it while the latest active ring is still
   * within mRipplePadding of the minimum radius, so rings start one padding apart.
   */
  private boolean mCanCreateNewLine = true;

  /**
   * View centre set in onMeasure, used as the pivot when scaling the bitmap.
   */
  private float mCircleX;

  private float mCircleY;

  private int mShaderResId;

  public RippleView(Context context) {
    super(context);
    init(context, null);
  }

  public RippleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public RippleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void drawRipple(Canvas canvas) {
    if (canvas == null) {
      return;
    }
    // A slot past the maximum radius is emptied. An empty slot is seeded at the minimum radius
    // only when the gate allows. Every active slot grows by mRippleSpeed and is drawn with an
    // alpha that falls as it grows.
    for (int i = 0; i < mRippleRadiusArray.length; i++) {
      if (mRippleRadiusArray[i] > mMaxRippleRadius) {
        mRippleRadiusArray[i] = 0;
      } else if (mRippleRadiusArray[i] == 0 && mCanCreateNewLine) {
        mRippleRadiusArray[i] = mMinRippleRadius;
      }
      if (mRippleRadiusArray[i] != 0) {
        mRippleRadiusArray[i] += mRippleSpeed;
        // With min 20 and 12.75 per pixel, radius 30 gives 255 - 10 * 12.75 = 127.5, cast to 127.
        // Radius 40 reaches 0, and larger radii are clamped to 0.
        float alphaValue = 255 - (mRippleRadiusArray[i] - mMinRippleRadius) * mAlphaDifValue;
        if (alphaValue <= 0) {
          alphaValue = 0;
        }
        mPaint.setAlpha((int) alphaValue);
        // 画底图
        if (mShaderBitmap != null) {
          mShaderMatrix.reset();
          float translateX = (canvas.getWidth() - mShaderBitmap.getWidth()) / 2;
          float translateY = (canvas.getHeight() - mShaderBitmap.getHeight()) / 2;
          mShaderMatrix.preTranslate(translateX, translateY);
          // The bitmap's half-width is made equal to the ring radius. A 100-pixel-wide bitmap at
          // radius 30 scales by 0.6, about the view centre.
          float postScale = mRippleRadiusArray[i] / (mShaderBitmap.getWidth() / 2.0F);
          mShaderMatrix.postScale(postScale, postScale, mCircleX, mCircleY);
          canvas.drawBitmap(mShaderBitmap, mShaderMatrix, mPaint);
        }
        // The gate follows the last active slot visited in array order, so a new ring waits until
        // that ring has passed min plus padding.
        if (mRippleRadiusArray[i] < (mMinRippleRadius + mRipplePadding)) {
          mCanCreateNewLine = false;
        } else {
          mCanCreateNewLine = true;
        }
      }
    }

  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
    mMinRippleRadius = typedArray
        .getDimensionPixelOffset(R.styleable.RippleView_minRippleRadius, 0);
    mRippleNum = typedArray.getInt(R.styleable.RippleView_rippleNum, 2);
    mRipplePadding = typedArray.getDimensionPixelOffset(R.styleable.RippleView_ripplePadding, 10);
    // Speed is read as a dimension and set to 1 when it is zero, so active rings always grow and
    // their slots are freed again.
    mRippleSpeed = typedArray.getDimensionPixelOffset(R.styleable.RippleView_rippleSpeed, 1);
    if (mRippleSpeed == 0) {
      mRippleSpeed = 1;
    }
    // For example, min 20, num 2 and padding 10 give a maximum of 40 and a three-slot array.
    mMaxRippleRadius = mMinRippleRadius + mRippleNum * mRipplePadding;
    mRippleRadiusArray = new float[mRippleNum + 1];
    mAlphaDifValue = 255 / (mMaxRippleRadius - mMinRippleRadius);
    mShaderResId = typedArray.getResourceId(R.styleable.RippleView_rippleShader, 0);
    // Must follow reading mShaderResId, because initDrawObjects decodes the bitmap from it.
    initDrawObjects();
    typedArray.recycle();
  }

  /**
   * Also run from onAttachedToWindow after release has nulled these objects, so the bitmap is
   * decoded again on each reattach.
   */
  private void initDrawObjects() {
    // 水波的画笔
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setFilterBitmap(true);
    mPaint.setDither(true);
    mPaint.setAlpha(255);
    // 底部图片的画笔
    mShaderPaint = new Paint();
    mShaderPaint.setAntiAlias(true);
    mShaderPaint.setFilterBitmap(true);
    mShaderPaint.setDither(true);
    // 设置水波底部图片
    if (mShaderResId != 0) {
      mShaderBitmap = BitmapFactory.decodeResource(getResources(), mShaderResId);
    }
    mShaderMatrix = new Matrix();
  }

  /**
   * 回收对象
   */
  private void release() {
    mPaint = null;
    mShaderPaint = null;
    mTimer = null;
    mTask = null;
    mShaderMatrix = null;
    // Recycle frees the pixel data. A new bitmap comes from initDrawObjects on the next attach,
    // since mPaint is null by then.
    if (mShaderBitmap != null) {
      if (!mShaderBitmap.isRecycled()) {
        mShaderBitmap.recycle();
      }
      mShaderBitmap = null;
    }
  }

  /**
   * postInvalidate may be called from the Timer thread. Each call leads to one onDraw, which
   * advances the rings one step, about 25 steps per second.
   */
  private void startDrawRipple() {
    mTask = new TimerTask() {
      @Override
      public void run() {
        postInvalidate();
      }
    };
    mTimer = new Timer();
    mTimer.schedule(mTask, 0, 40);
  }

  /**
   * Attach creates a new Timer each time, so cancelling here keeps detached views from leaving
   * timer threads running.
   */
  private void stopDrawRipple() {
    if (mTimer != null) {
      if (mTask != null) {
        mTask.cancel();
      }
      mTimer.cancel();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // mPaint is null only after release, which marks that the draw objects must be rebuilt.
    if (mPaint == null) {
      initDrawObjects();
    }
    startDrawRipple();
  }

  @Override
  protected void onDetachedFromWindow() {
    stopDrawRipple();
    release();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawRipple(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    if (width > 0 && height > 0) {
      // Halved by shift. The centre is kept from the last positive measurement, so a zero-size
      // pass does not move the pivot.
      mCircleX = getMeasuredWidth() >> 1;
      mCircleY = getMeasuredHeight() >> 1;
    }
  }
}
