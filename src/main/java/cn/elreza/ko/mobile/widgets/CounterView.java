package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动数字: counts from a start value to an end value in steps of increment, one step every few
 * milliseconds, showing prefix + whole number + suffix (for example "奖池12000兑换券"). The number
 * carries no grouping separators, so callers can read it back from the text.
 */
public class CounterView extends TextView {

    /**
     * Milliseconds between two steps.
     */
    private static final long TIME_INTERVAL = 5;

    private String prefix = "";
    private String suffix = "";
    private float startValue;
    private float endValue;
    private float increment = 1;
    private float currentValue;
    private boolean autoStart;

    private final Runnable counter = new Runnable() {
        @Override
        public void run() {
            boolean countingUp = endValue >= startValue;
            currentValue = countingUp ? Math.min(endValue, currentValue + increment)
                    : Math.max(endValue, currentValue - increment);
            showValue(currentValue);
            if (currentValue != endValue) {
                postDelayed(this, TIME_INTERVAL);
            }
        }
    };

    public CounterView(Context context) {
        super(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    /**
     * Amount added at each step; values of 0 or below count one at a time.
     */
    public void setIncrement(float increment) {
        this.increment = increment > 0 ? increment : 1;
    }

    /**
     * With true the count starts at once from the start value (and again whenever the view is
     * attached to a window).
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        if (autoStart) {
            start();
        }
    }

    /**
     * Restarts the count from the start value; a count already running is dropped.
     */
    public void start() {
        removeCallbacks(counter);
        currentValue = startValue;
        showValue(currentValue);
        if (currentValue != endValue) {
            postDelayed(counter, TIME_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(counter);
        super.onDetachedFromWindow();
    }

    private void showValue(float value) {
        setText(prefix + (long) value + suffix);
    }
}
