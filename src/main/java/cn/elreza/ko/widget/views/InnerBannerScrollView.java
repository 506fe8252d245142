/*
 * Vertical scroll view that lets a horizontally scrolling child keep its gesture. It sums
 * horizontal and vertical movement since the last down event and stops intercepting while
 * horizontal travel leads. Otherwise the normal ScrollView interception decides.
 */
package cn.elreza.ko.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import cn.elreza.ko.log.Logger;

public class InnerBannerScrollView extends ScrollView {
    private static final Logger LOG = Logger.getLogger(InnerBannerScrollView.class);
    private float xDistance, xLast;
    private float yDistance, yLast;


    public InnerBannerScrollView(Context context) {
        super(context);
    }

    public InnerBannerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerBannerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InnerBannerScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the totals and the last position.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // 横向滑动为主时不拦截，交给内部的banner处理
                if (xDistance > yDistance) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

}
