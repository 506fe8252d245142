/*
 * A ViewPager that never intercepts touch events during dispatch, so swipes reach its child views
 * before the pager itself.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.elreza.ko.log.Logger;
import android.support.v4.view.ViewPager;

public class InterceptTouchViewPager extends ViewPager {
    private static final Logger LOG = Logger.getLogger(InterceptTouchViewPager.class);

    public InterceptTouchViewPager(Context context) {
        super(context);
    }

    public InterceptTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 不允许拦截事件，同时将事件交给子控件处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because this never returns true, the pager gets a gesture in its own onTouchEvent only
        // when no child consumes it.
        return false;
    }

}
