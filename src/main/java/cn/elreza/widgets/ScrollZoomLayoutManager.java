package cn.elreza.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向缩放列表: lays items out in one horizontal row of equal slots, the first item centred at
 * scroll offset 0. The item nearest the centre is drawn at full size and the others shrink with
 * their distance from it. CenterScrollListener snaps the nearest item to the centre when a
 * scroll ends.
 */
public class ScrollZoomLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Smallest scale, reached one slot away from the centre.
     */
    private static final float MIN_SCALE = 0.8f;

    private final int itemSpace;
    private int childWidth;
    private int childHeight;
    /**
     * Horizontal distance scrolled from the first item being centred.
     */
    private float offset;

    public ScrollZoomLayoutManager(Context context, int itemSpace) {
        this.itemSpace = itemSpace;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // Every item takes the size of the first one.
        View scrap = recycler.getViewForPosition(0);
        addView(scrap);
        measureChildWithMargins(scrap, 0, 0);
        childWidth = getDecoratedMeasuredWidth(scrap);
        childHeight = getDecoratedMeasuredHeight(scrap);
        detachAndScrapView(scrap, recycler);

        offset = Math.max(0, Math.min(offset, getMaxOffset()));
        layoutItems(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        float target = offset + dx;
        if (target < 0) {
            target = 0;
        } else if (target > getMaxOffset()) {
            target = getMaxOffset();
        }
        int consumed = (int) (target - offset);
        offset += consumed;
        layoutItems(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        offset = position * getInterval();
        requestLayout();
    }

    /**
     * Places the items whose slots overlap the visible width; the others are recycled.
     */
    private void layoutItems(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int interval = getInterval();
        if (interval <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int startLeft = getPaddingLeft() + (width - childWidth) / 2;
        int top = getPaddingTop() + (height - childHeight) / 2;
        for (int i = 0; i < getItemCount(); i++) {
            float x = i * interval - offset;
            int left = (int) (startLeft + x);
            if (left + childWidth < 0 || left > getWidth()) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            layoutDecorated(child, left, top, left + childWidth, top + childHeight);
            float scale = calculateScale(x, interval);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        // Views left in the scrap list are off screen now.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private float calculateScale(float x, int interval) {
        float distance = Math.min(1f, Math.abs(x) / interval);
        return 1f - (1f - MIN_SCALE) * distance;
    }

    private int getInterval() {
        return childWidth + itemSpace;
    }

    private float getMaxOffset() {
        return (getItemCount() - 1) * getInterval();
    }

    /**
     * @return the position of the item nearest the centre
     */
    public int getCurrentPosition() {
        int interval = getInterval();
        if (interval <= 0) {
            return 0;
        }
        return Math.round(offset / interval);
    }

    /**
     * @return the horizontal distance that scrolls the item nearest the centre into the centre
     */
    public int getOffsetCenterView() {
        return (int) (getCurrentPosition() * getInterval() - offset);
    }
}
