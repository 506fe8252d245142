/*
 * A horizontal, non-reversed LinearLayoutManager that sizes itself from its first item: the width
 * is that item's width times the item count, capped at the available width.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向排列的LayoutManager，宽度按第一个Item估算，不超过可用宽度
 */
public final class HorizontalWrapLayoutManager extends LinearLayoutManager {

    public HorizontalWrapLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        int w = 0;
        if (state.getItemCount() > 0) {
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                /**
                 * 测量Item的大小信息
                 */
                measureChild(view, widthSpec, heightSpec);
                // Example: 5 items 120 px wide with 480 px available give min(600, 480) = 480.
                // Only the spec's size is used, never its mode, and the height is the height
                // spec's size.
                w = Math.min(view.getMeasuredWidth() * state.getItemCount(), widthSize);

                setMeasuredDimension(w, View.MeasureSpec.getSize(heightSpec));

            }
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

}
