/*
 * Shows an hours:minutes:seconds countdown as six single-digit text views and calls a listener
 * when the countdown runs out. setCountDownTime stores the three values in fields and starts a
 * handler loop. Each handler message subtracts one second from those fields, and updateTimeView
 * writes the digits and queues the next message one second later. The loop stops when all three
 * fields are already zero; endCountDown then notifies the listener instead of updating the digits.
 * The handler reaches the view only through a weak reference, so the loop also ends once the view
 * has been collected.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

import java.lang.ref.WeakReference;

/**
 * 创建QualifyingCountDownView
 */

public class QualifyingCountDownView extends LinearLayout {
    /* 小时 */
    private int mHour;

    /* 分钟 */
    private int mMinute;

    /* 秒 */
    private int mSecond;

    /* 小时十位 */
    private TextView mCountDownHour1;

    /* 小时个位 */
    private TextView mCountDownHour2;

    /* 分十位 */
    private TextView mCountDownMinute1;

    /* 分个位 */
    private TextView mCountDownMinute2;

    /* 秒十位 */
    private TextView mCountDownSecond1;

    /* 秒个位 */
    private TextView mCountDownSecond2;

    /**
     * Created anew by each setCountDownTime. updateTimeView reads it to queue the next tick, so it
     * must be non-null before any digit update runs.
     */
    private CountDownHandler mCountDownHandler = null;

    private CountDownEndListener mCountDownEndListener = null;

    /**
     * 初始化对象
     * @param context
     */
    public QualifyingCountDownView(Context context) {
        super(context);
        initView(context);
    }

    public QualifyingCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QualifyingCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 设置倒计时结束回调
     * @param mCountDownEndListener
     */
    public void setCountDownEndListener(CountDownEndListener mCountDownEndListener) {
        this.mCountDownEndListener = mCountDownEndListener;
    }

    /**
     * 设置倒计时时间
     */
    public void setCountDownTime(int hour, int minute, int second) {
        // The values are not normalized: a second of 75 counts down from 75 and is shown as the
        // digits 7 and 4 on the first tick.
        mHour = hour;
        mMinute = minute;
        mSecond = second;
        //开始倒计时
        if (null != mCountDownHandler) {
            // Dropping the pending ticks of the previous handler stops two loops from decrementing
            // the same fields, which would make the clock run twice as fast.
            mCountDownHandler.removeCallbacksAndMessages(null);
        }
        mCountDownHandler = new CountDownHandler(this);
        // The first tick runs at once and already subtracts a second, so the starting value itself
        // is never shown: (0,1,0) first appears as 00:00:59.
        mCountDownHandler.sendEmptyMessageDelayed(0, 0);
    }

    /**
     * 倒计时结束回调
     */
    public interface CountDownEndListener {
        void endCountDown();
    }

    /**
     * 倒计时结束执行方法
     */
    private void endCountDown() {
        if (null != mCountDownEndListener) {
            mCountDownEndListener.endCountDown();
        }
    }

    /**
     * 刷新UI
     * @param hour
     * @param minute
     * @param second
     */
    private void updateTimeView(int hour, int minute, int second) {
        // Each field is split into tens and units. A value above 99, such as 123 hours, puts the
        // two characters 12 into the tens view.
        mCountDownHour1.setText(String.format("%s", hour / 10));
        mCountDownHour2.setText(String.format("%s", hour % 10));
        mCountDownMinute1.setText(String.format("%s", minute / 10));
        mCountDownMinute2.setText(String.format("%s", minute % 10));
        mCountDownSecond1.setText(String.format("%s", second / 10));
        mCountDownSecond2.setText(String.format("%s", second % 10));
        // Queuing the next tick here is what keeps the loop going. The tick that ends the
        // countdown returns before this call, so the loop stops there.
        mCountDownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 初始化view
     * @param context
     */
    public void initView(Context context) {
        // load UI
        LayoutInflater.from(context).inflate(R.layout.view_qualifying_count_down, this);

        // Each digit slot is a sub-layout holding a view with the same num id, so the lookup goes
        // through the slot first to pick the right one.
        mCountDownHour1 = (TextView) findViewById(R.id.qualifying_count_down_hour1).findViewById(R.id.qualifying_count_down_num);
        mCountDownHour2 = (TextView) findViewById(R.id.qualifying_count_down_hour2).findViewById(R.id.qualifying_count_down_num);
        mCountDownMinute1 = (TextView) findViewById(R.id.qualifying_count_down_minute1).findViewById(R.id.qualifying_count_down_num);
        mCountDownMinute2 = (TextView) findViewById(R.id.qualifying_count_down_minute2).findViewById(R.id.qualifying_count_down_num);
        mCountDownSecond1 = (TextView) findViewById(R.id.qualifying_count_down_second1).findViewById(R.id.qualifying_count_down_num);
        mCountDownSecond2 = (TextView) findViewById(R.id.qualifying_count_down_second2).findViewById(R.id.qualifying_count_down_num);
    }

    /**
     * 倒计时handler
     */
    private static class CountDownHandler extends Handler {
        /**
         * The reference is weak so that queued messages do not keep the view alive. If the view
         * has been collected, the message is dropped and no further tick is queued.
         */
        private WeakReference<QualifyingCountDownView> pWef;

        CountDownHandler(QualifyingCountDownView v) {
            pWef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message pMsg) {
            QualifyingCountDownView v = pWef.get();
            if (null != v) {
                // Borrowing works like a clock: (1,0,0) becomes (0,59,59). Starting from (0,0,1),
                // the digits show 00:00:00 and the listener fires on the next tick, one second
                // later. Starting from (0,0,0), the listener fires on the first tick and the
                // digits are never written.
                if (v.mSecond > 0) {
                    v.mSecond--;
                } else {
                    if (v.mMinute > 0) {
                        v.mMinute--;
                        v.mSecond = 59;
                    } else {
                        if (v.mHour > 0) {
                            v.mHour--;
                            v.mMinute = 59;
                            v.mSecond = 59;
                        } else {
                            //倒计时到了0的情况
                            v.endCountDown();
                            return;
                        }
                    }
                }
                //重置ui
                v.updateTimeView(v.mHour, v.mMinute, v.mSecond);
            }
        }
    }
}
