package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 弹性列表: a ListView that can be pulled past its first and last rows by up to 100 dp and
 * springs back when released.
 */
public class FlexibleListView extends ListView {

    private static final int MAX_OVERSCROLL_DP = 100;

    private int maxOverScrollDistance;

    public FlexibleListView(Context context) {
        super(context);
        init();
    }

    public FlexibleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxOverScrollDistance = (int) (getResources().getDisplayMetrics().density * MAX_OVERSCROLL_DP);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollDistance, isTouchEvent);
    }
}
