package cn.elreza.ko.mobile.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.widgets.FancyCoverFlow;
import cn.elreza.ko.mobile.widgets.FancyCoverFlowItemWrapper;

import java.lang.ref.SoftReference;

/**
 * Adapter for FancyCoverFlow. Each item view is wrapped in a FancyCoverFlowItemWrapper,
 * cached softly per real position; subclasses implement getCoverFlowItem() instead of getView().
 */
public abstract class CoverFlowAdapter extends BaseAdapter {
    private static final Logger log = Logger.getLogger(CoverFlowAdapter.class);

    private int realPosition;
    private SparseArray<SoftReference<FancyCoverFlowItemWrapper>> wrapperCache;
    /**
     * Creates the view for the given position. Called only when the cached wrapper of the
     * position is empty. Must not return <code>null</code>.
     *
     * @param position The position of the item within the adapter's data set.
     * @param parent   The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    public abstract View getCoverFlowItem(int position, ViewGroup parent);

    /**
     * Number of distinct items; positions are taken modulo this count.
     */
    public abstract int getRealCount();

    /**
     * Returns the cached wrapper of the position, filling it with the item view if it is empty.
     */

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // parent must be a FancyCoverFlow, or the cast throws ClassCastException.
        FancyCoverFlow coverFlow = (FancyCoverFlow) parent;

        // getRealCount() must be above 0, since zero throws ArithmeticException. With a count of
        // 5, positions 2, 7 and 12 all map to 2 and share one wrapper.
        realPosition = position % getRealCount();
        if (wrapperCache == null) {
            wrapperCache = new SparseArray<SoftReference<FancyCoverFlowItemWrapper>>();
        }
        SoftReference<FancyCoverFlowItemWrapper> softFyt = wrapperCache.get(realPosition);
        if (softFyt == null) {
            softFyt = new SoftReference<FancyCoverFlowItemWrapper>(new FancyCoverFlowItemWrapper(
                    parent.getContext()));
            wrapperCache.put(realPosition, softFyt);
        }
        FancyCoverFlowItemWrapper itemWrapper = softFyt.get();

        // The soft reference may be cleared under memory pressure. A new empty wrapper then
        // replaces the entry and is filled below.
        if (itemWrapper == null) {
            itemWrapper = new FancyCoverFlowItemWrapper(parent.getContext());
            wrapperCache.put(realPosition, new SoftReference<FancyCoverFlowItemWrapper>(itemWrapper));
        }

        // Content is built once per wrapper, and convertView is ignored. getCoverFlowItem receives
        // the raw position, not realPosition.
        if (itemWrapper.getChildCount() == 0) {
            View contentView = getCoverFlowItem(position, parent);

            if (contentView == null) {
                throw new NullPointerException(
                        "getCoverFlowItem() was expected to return a view, but null was returned.");
            }

            // Reflection settings are copied only on first fill. Later changes on the cover flow
            // do not reach wrappers that already hold content.
            boolean reflectionEnabled = coverFlow.isReflectionEnabled();
            itemWrapper.setReflectionEnabled(reflectionEnabled);

            if (reflectionEnabled) {
                itemWrapper.setReflectionGap(coverFlow.getReflectionGap());
                itemWrapper.setReflectionRatio(coverFlow.getReflectionRatio());
            }

            itemWrapper.addView(contentView);
            itemWrapper.setLayoutParams(contentView.getLayoutParams());
        }

        convertView = itemWrapper;
        return convertView;
    }
}
