/*
 * Passes the vertical scroll offset of a ScrollView to one registered listener whenever the
 * framework reports a scroll change, after the base class has handled it.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.elreza.ko.log.Logger;

public class StickyScrollView extends ScrollView{

    private static final Logger LOG = Logger.getLogger(StickyScrollView.class);
    private OnScrollListener onScrollListener;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public interface OnScrollListener{
         void onScroll(int scrollY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new top scroll offset in pixels; the horizontal values are not passed on.
        if (onScrollListener != null)
            onScrollListener.onScroll(t);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
}
