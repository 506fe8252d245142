/*
 * Draws small bitmaps that glide from the view's left edge toward its centre, shrinking as they
 * go, with each one also drawn point-mirrored into the opposite half. A Timer fires every 16 ms
 * and posts a message to a Handler that invalidates the view, so each onDraw advances and paints
 * one frame. Three Flow records form a chain: one starts visible, and each switches on the next
 * once it has moved far enough. The timer runs only while the view is attached to a window.
 * Per-frame step sizes come from the measured size and the styled min/max flow dimensions.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class FlowCenterView extends View {

    private static final Logger LOG = Logger.getLogger(FlowCenterView.class);

    private static final int MSG_INVALIDATE_VIEW = 1;

    private Paint mPaint;
    private Handler mHandler;
    private TimerTask mTask;
    private Timer mTimer;
    private Flow[] mLeftFlow;
    private Flow[] mRightFlow;
    private Bitmap mLeftFlowBitmap;
    private Bitmap mRightFlowBitmap;

    private int mPadding;
    private float mXSpeed;
    private float mYSpeed;

    private int mCircleX;
    private int mCircleY;

    private float mWidthSpeed;
    private float mHeightSpeed;
    private int mMaxFlowWidth;
    private int mMaxFlowHeight;
    private int mMinFlowWidth;
    private int mMinFlowHeight;

    private int mCenterPadding;

    public FlowCenterView(Context context) {
        super(context);
        init(context, null);
    }

    public FlowCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FlowCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Stretches the whole bitmap into a box whose top-left corner is the flow's position, whose
     * width is flow.width, and whose bottom edge sits at half the flow's height below the vertical
     * centre.
     */
    private void drawFlow(Canvas canvas, Flow flow, Bitmap bitmap) {
        // 图片Bitmap的宽和高
        int boundXRight = bitmap.getWidth();
        int boundYRight = bitmap.getHeight();
        Rect rect1 = new Rect(0, 0, boundXRight, boundYRight);

        int boundYLeft = (int) (mCircleY + flow.height / 2);
        int boundXLeft = (int) (flow.disX + flow.width);
        int startXLeft = (int) flow.disX;
        int startYLeft = (int) (flow.disY);
        Rect rect2 = new Rect(startXLeft, startYLeft, boundXLeft, boundYLeft);
        canvas.drawBitmap(bitmap, rect1, rect2, mPaint);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowCenterView);
        mMaxFlowWidth = a.getDimensionPixelOffset(R.styleable.FlowCenterView_maxFlowWidth, 0);
        mMaxFlowHeight = a.getDimensionPixelOffset(R.styleable.FlowCenterView_maxFlowHeight, 0);
        mMinFlowWidth = a.getDimensionPixelOffset(R.styleable.FlowCenterView_minFlowWidth, 0);
        mMinFlowHeight = a.getDimensionPixelOffset(R.styleable.FlowCenterView_minFlowHeight, 0);
        a.recycle();
        // Each size shrinks from max to min over 75 frames; at 16 ms per frame that is about 1.2
        // s.
        mWidthSpeed = (float)(mMaxFlowWidth - mMinFlowWidth) / (75);
        mHeightSpeed = (float)(mMaxFlowHeight - mMinFlowHeight) / (75);
        // The top edge moves down by half the height step while the bottom edge (mCircleY +
        // height/2) moves up by the other half.
        mYSpeed = mHeightSpeed / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mLeftFlowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.left_flow);
        mRightFlowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.right_flow);
        mHandler = new InvalidateHandler(this);
        mPadding = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_4px);
        mLeftFlow = new Flow[3];
        for (int i = 0; i < mLeftFlow.length; i++) {
            mLeftFlow[i] = new Flow();
            mLeftFlow[i].position = Flow.LEFT;
            mLeftFlow[i].width = mMaxFlowWidth;
            mLeftFlow[i].height = mMaxFlowHeight;
        }
        // Only the first flow of each chain starts moving; moveFlow switches on the others one by
        // one.
        mLeftFlow[0].canShow = true;
        mRightFlow = new Flow[3];
        for (int i = 0; i < mRightFlow.length; i++) {
            mRightFlow[i] = new Flow();
            mRightFlow[i].position = Flow.RIGHT;
            mRightFlow[i].width = mMaxFlowWidth;
            mRightFlow[i].height = mMaxFlowHeight;
        }
        mRightFlow[0].canShow = true;
        mCenterPadding = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_40px);
    }

    private void moveFlow(Canvas canvas) {
        if (canvas != null) {
            for (int i = 0; i < mLeftFlow.length; i++) {
                Flow leftFlow = mLeftFlow[i];
                // Once a flow passes the centre minus mCenterPadding, it is reset to the left edge
                // at full size and hidden until the flow before it in the chain switches it on
                // again.
                if (leftFlow.disX > mCircleX - mCenterPadding) {
                    leftFlow.disX = 0;
                    leftFlow.disY = 0;
                    leftFlow.width = mMaxFlowWidth;
                    leftFlow.height = mMaxFlowHeight;
                    leftFlow.canShow = false;
                }
                if (leftFlow.canShow) {
                    leftFlow.disX += mXSpeed;
                    leftFlow.disY += mYSpeed;
                    leftFlow.width -= mWidthSpeed;
                    leftFlow.height -= mHeightSpeed;
                    drawFlow(canvas, leftFlow, mLeftFlowBitmap);
                    // Rotating 180° about the origin and then translating by (-w, -h) maps (x, y)
                    // to (w - x, h - y), so the second draw is the first reflected through the
                    // view centre; the two calls after it undo this.
                    canvas.rotate(180.f);
                    canvas.translate(-getMeasuredWidth(), -getMeasuredHeight());
                    drawFlow(canvas, leftFlow, mLeftFlowBitmap);
                    canvas.translate(getMeasuredWidth(), getMeasuredHeight());
                    canvas.rotate(-180.f);
                    // Once a flow has travelled its own current width, it switches on the next
                    // flow, and the last one wraps around to the first, so gaps stay about one
                    // flow wide.
                    if (leftFlow.disX >= leftFlow.width) {
                        if (i + 1 < mLeftFlow.length) {
                            mLeftFlow[i + 1].canShow = true;
                        } else {
                            mLeftFlow[0].canShow = true;
                        }
                    }
                }
            }
        }
    }

    private void startFlow() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_INVALIDATE_VIEW);
                }
            }
        };
        mTimer = new Timer();
        // Runs on the Timer's own thread, so it only posts a message; the invalidate happens on
        // the Handler's thread.
        mTimer.schedule(mTask, 0, 16);
    }

    private void stopFlow() {
        // Pending messages are dropped first so no stray invalidate arrives after detaching.
        mHandler.removeMessages(MSG_INVALIDATE_VIEW);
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
        // A cancelled Timer cannot be scheduled again, so startFlow builds a new Timer and task on
        // every attach.
        startFlow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFlow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        moveFlow(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // Centre of the measured view; mXSpeed makes a flow cover the left half in 75 frames,
            // and it stays 0 until the view has been measured with a non-zero size.
            mCircleX = getMeasuredWidth() >> 1;
            mCircleY = getMeasuredHeight() >> 1;
            mXSpeed = (float) mCircleX / 75;
        }
    }

    private static class InvalidateHandler extends Handler {
        /**
         * The view is held only weakly, so queued messages do not keep a detached view reachable.
         */
        private WeakReference<View> mRef;

        public InvalidateHandler(View view) {
            mRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mRef != null && mRef.get() != null) {
                mRef.get().invalidate();
            }
        }
    }

    /**
     * Mutable per-flow state: the top-left position and the current drawn size, which moveFlow
     * changes every frame, plus whether the flow is currently moving.
     */
    private static class Flow {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public float disX;
        public float disY;
        public float width;
        public float height;
        public boolean canShow = false;
        public int position;
    }
}
