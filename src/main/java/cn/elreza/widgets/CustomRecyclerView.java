/*
 * RecyclerView that measures tall enough to lay out all its items. While noScroll is true it
 * neither intercepts nor handles touches, so scrolling is left to an outer container.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecyclerView extends RecyclerView {

    private boolean noScroll = true;//来判断是否滚动

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets touches pass to child views and the parent instead of scrolling
        // this list.
        return noScroll ? false : super.onInterceptTouchEvent(ev);
    }


    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // 高度不受限，完全展开所有条目
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return noScroll ? false : super.onTouchEvent(e);
    }
}
