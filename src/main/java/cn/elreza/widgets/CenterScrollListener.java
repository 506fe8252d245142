/*
 * Snaps a RecyclerView to the item nearest its centre when scrolling stops, then reports that item
 * to a listener. The mAutoSet flag allows one snap after each drag or fling.
 */
package cn.elreza.widgets;

import android.support.v7.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    private OnItemSelectedListener mListener;
    private boolean mAutoSet = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Runs only when no settle has run since the last drag or fling; the flag is raised for
        // any state seen here and cleared again below for dragging and settling.
        if (!mAutoSet) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 将中心最近的条目滚动到中间
                int scrollX = ((ScrollZoomLayoutManager) layoutManager).getOffsetCenterView();

                recyclerView.smoothScrollBy(scrollX, 0);
                if(null!=mListener){
                    // The listener gets the layout manager's current position straight away, while
                    // the snap scroll started above may still be running.
                    mListener.onItemSelected(((ScrollZoomLayoutManager) layoutManager).getCurrentPosition());
                }
            }
            mAutoSet = true;
        }
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            mAutoSet = false;
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
