/*
 * Draws a level badge bitmap followed by the level's decimal digits as images, each scaled into a
 * fixed cell. setLevel stores the level and computes the content width that onMeasure uses when
 * the size is not exact. onDraw then paints the badge and the digits. The badge bitmap is recycled
 * and nulled on detach, and decoded again on attach.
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

public class LevelView extends View {
    private final static Logger LOG = Logger.getLogger(LevelView.class);
    private Bitmap mLevelBp;
    private Paint mPaint;//绘制画笔
    private Rect mBounds;//原始图片宽高
    private int[] mNumIDs; //数字的ID
    private int mLevel;//等级
    /**
     * Badge width plus one digit cell per digit, set by setLevel; it stays zero until then.
     */
    private float mContentWidth;//显示等级控件的长度


    public LevelView(Context context) {
        super(context);
        init(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 显示等级
     * @param canvas
     */
    private void drawLevel(Canvas canvas) {
        if (canvas != null) {
            // getDimensionPixelOffset truncates to whole pixels. The badge is drawn into a startX
            // × height box, and the digits begin at x = startX.
            int startX = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_39px);//图片开始绘画的位置，也是图片宽度
            int height = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_31px);//图片高度
            int numSpace = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_21px);//数字间隔
            //原始等级背景图片宽高
            Rect mBounds = new Rect(0, 0, mLevelBp.getWidth(), mLevelBp.getHeight());
            //自定义图片显示宽高
            Rect mRectDst = new Rect(0, 0, startX, height);
            //绘制等级背景图
            canvas.drawBitmap(mLevelBp, mBounds, mRectDst, mPaint);
            // Reversing the string and then taking % 10 yields the digits most significant first.
            // For 25, "52" parses to 52, so 2 is drawn first, then 5.
            String level = new StringBuilder(String.valueOf(mLevel)).reverse().toString();//等级反转
            int strLength = level.length();
            // A trailing zero survives the reversal. Level 10 reverses to "01", which parses as 1;
            // the loop draws 1, and then 1 / 10 = 0 gives the 0.
            int levelNum = Integer.parseInt(level);//反转后的等级数字
            for (int i = 0; i < strLength; i++) {
                // 显示等级数字
                Bitmap bitmaptmp = BitmapFactory.decodeResource(getResources(), mNumIDs[levelNum % 10]);
                //原始数字图片宽高
                Rect rectTmpSrc = new Rect(0,0,bitmaptmp.getWidth(),bitmaptmp.getHeight());
                // Digit i fills the cell from startX + i × numSpace to startX + (i + 1) ×
                // numSpace, at full height.
                Rect rectTmp = new Rect(numSpace * i + startX, 0, (i + 1) * numSpace + startX, height);

                canvas.drawBitmap(bitmaptmp, rectTmpSrc, rectTmp, mPaint);
                // Each digit bitmap is decoded per draw and recycled right after use, so none is
                // held between frames.
                bitmaptmp.recycle();
                levelNum /= 10;
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        mNumIDs = new int[]{R.drawable.num_zero, R.drawable.num_one, R.drawable.num_two,
                R.drawable.num_three, R.drawable.num_four, R.drawable.num_five,
                R.drawable.num_six, R.drawable.num_seven, R.drawable.num_eight,
                R.drawable.num_nine};
        mLevelBp = BitmapFactory.decodeResource(context.getResources(), R.drawable.lv);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLevelBp == null) {
            mLevelBp = BitmapFactory.decodeResource(getResources(), R.drawable.lv);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mLevelBp != null) {
            if (!mLevelBp.isRecycled()) {
                mLevelBp.recycle();
            }
            // Nulling the field tells onAttachedToWindow to decode the badge again.
            mLevelBp = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLevel(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int resultWidth, resultHeight;

        // Exact specs win. Otherwise the width is padding plus mContentWidth and the height is
        // padding plus the ko_dimen_31px digit height, regardless of any AT_MOST limit.
        if (widthMode == MeasureSpec.EXACTLY)
            resultWidth = width;
        else
            resultWidth = (int) (getPaddingLeft() + mContentWidth + getPaddingRight());

        if (heightMode == MeasureSpec.EXACTLY)
            resultHeight = height;
        else
            resultHeight = (int) (getPaddingTop() + getResources().getDimensionPixelOffset(R.dimen.ko_dimen_31px) + getPaddingBottom());
        setMeasuredDimension(resultWidth, resultHeight);
    }

    public void setLevel(int level) {
        mLevel = level;
        int levelLen = String.valueOf(mLevel).length();
        int drawable = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_39px);
        int numSpace = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_21px);//数字间隔
        // For example, level 123 gives ko_dimen_39px plus 3 × ko_dimen_21px; requestLayout then
        // re-runs onMeasure with the new width.
        mContentWidth =  drawable + levelLen * numSpace;
        requestLayout();
    }
}
