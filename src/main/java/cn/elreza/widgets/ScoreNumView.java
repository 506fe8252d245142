/*
 * Draws an integer score as a row of digit images, one drawable per digit 0 to 9. Each digit is
 * stretched into a cell whose width and height come from dimension resources. setScore stores the
 * score and the content width (digit count times cell width), then requests layout. onMeasure uses
 * that width unless the width spec is exact. onDraw decodes, draws and recycles one bitmap per
 * digit, left to right.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 显示分数的View
 *
 */
public class ScoreNumView extends View {

  private static final Logger LOG = Logger.getLogger(ScoreNumView.class);

  private Paint mPaint;

  private int mScore;

  /**
   * Indexed by digit value, so mNumIDs[d] is the image for digit d.
   */
  private int[] mNumIDs;

  /**
   * Zero until setScore runs, so a non-exact width measured before that is padding only.
   */
  private float mContentWidth;

  public ScoreNumView(Context context) {
    super(context);
    init(context, null);
  }

  public ScoreNumView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ScoreNumView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void drawScore(Canvas canvas) {
    if (canvas == null) {
      return;
    }
    int height = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_144px);
    int width = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_100px);
    // 反转后逐位取出，从左到右依次画出每一位数字
    String numStr = new StringBuilder(String.valueOf(mScore)).reverse().toString();
    int length = numStr.length();
    // For 120 the reversed string is "021", parsed as 21. num % 10 then gives 1, 2 and finally 0 %
    // 10 = 0, drawing 1, 2, 0 in cells 0, 1 and 2. Looping over the string length keeps the zero
    // that parsing dropped.
    int num = Integer.valueOf(numStr);
    for (int i = 0; i < length; i++) {
      // A fresh bitmap is decoded for each digit on every draw and recycled right after, so none
      // is held between frames.
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mNumIDs[num % 10]);
      canvas
          .drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
              new Rect(i * width, 0, (i + 1) * width, height), mPaint);
      bitmap.recycle();
      num = num / 10;
    }
  }

  private void init(Context context, AttributeSet attrs) {
    mNumIDs = new int[]{R.drawable.score_zero, R.drawable.score_one, R.drawable.score_two,
        R.drawable.score_three, R.drawable.score_four, R.drawable.score_five,
        R.drawable.score_six, R.drawable.score_seven, R.drawable.score_eight,
        R.drawable.score_nine};
    // 画笔
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setFilterBitmap(true);
    mPaint.setDither(true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawScore(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int width;
    int height;
    if (widthMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    } else {
      width = (int) (getPaddingLeft() + mContentWidth + getPaddingRight());
    }
    if (heightMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else {
      // When the height is not exact, it is the same cell height drawScore uses, plus vertical
      // padding.
      height = getPaddingTop() + getResources().getDimensionPixelOffset(R.dimen.ko_dimen_144px)
          + getPaddingBottom();
    }
    setMeasuredDimension(width, height);
  }

  public void setScore(int score) {
    // The digit count of the decimal string matches the number of cells drawScore fills.
    mContentWidth =
        String.valueOf(score).length() * getResources()
            .getDimensionPixelOffset(R.dimen.ko_dimen_100px);
    mScore = score;
    // Needed so onMeasure picks up the new mContentWidth.
    requestLayout();
  }
}
