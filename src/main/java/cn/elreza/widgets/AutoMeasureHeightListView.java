/*
 * A ListView that replaces the height constraint it is given with a very large AT_MOST limit, so
 * it measures tall enough to hold all its rows instead of limiting itself to the parent's height.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.elreza.ko.log.Logger;

public class AutoMeasureHeightListView extends ListView {
    private static final Logger LOG = Logger.getLogger(AutoMeasureHeightListView.class);

    public AutoMeasureHeightListView(Context context) {
        super(context);
    }

    public AutoMeasureHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoMeasureHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to fit
        // the remaining bits without clashing with the mode.
        int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, mExpandSpec);
    }
}
