/*
 * Draws a number and can count it up to a target frame by frame. setTextWithAnim stores the target
 * and the gap, then sets a flag. Each onDraw paints the integer part of the current value and,
 * while the flag is set, sends message 0 to the handler. The handler adds one step, clamps at the
 * target and invalidates, so the next draw repeats the cycle until the target is reached.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class JumpNumTextView extends TextView {
    private double mCount=0,mTarget=0,mDuring=1000;
    private boolean isNeedAnim=false;
    private Paint mPaint;
    private Rect mRect;
    private Handler mHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
               double linear_speed;
                // Step size comes from the gap saved at start, chosen by the gap still left:
                // counting 0 to 5000 gives steps of 500 until 4500, where 500 remains, then steps
                // of 100.
                if(mTarget-mCount >= 1000){
                    linear_speed=mDuring/10;
                }else{
                    linear_speed=mDuring/50;
                }
                if(mCount<=mTarget){
                    mCount=mCount+linear_speed;
                    mCount=Math.abs(mCount);
                    if(mCount>=mTarget){
                        mCount=mTarget;
                        isNeedAnim=false;
                    }
                    invalidate();
                }else{
                    mCount=mTarget;
                    isNeedAnim=false;
                    invalidate();
                }

            }
        }
    };



    public JumpNumTextView(Context context) {
        super(context);
        init();
    }

    public JumpNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        mPaint = this.getPaint();
        mRect = new Rect();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        String msg=String.valueOf((int) mCount);
        mPaint.getTextBounds(msg, 0, msg.length(), mRect);
        // Centered horizontally by the measured text width; the text height is used as the
        // baseline y.
        canvas.drawText(msg,getWidth()/2-mRect.width()/2,mRect.height(),mPaint);
        if(isNeedAnim){
            mHandle.sendEmptyMessage(0);//定时器执行
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.init();
    }

    /**
     * 设置显示的数字
     */
    public void setText(String text) {
        // Throws NumberFormatException for non-numeric text; the value is shown at once without
        // animating.
        mCount = Double.valueOf(text);
        invalidate();
    }

    /**
     * 显示数字,并启动动画
     */
    public void setTextWithAnim(String text) {
        mTarget = Double.valueOf(text);
        // The gap is fixed here and reused as the base for every step; a target below the current
        // value makes it negative.
        mDuring=mTarget-mCount;
        isNeedAnim=true;
        this.invalidate();
    }


    @Override
    public void setTextColor(int coinnumtextcolor) {
    }



}
