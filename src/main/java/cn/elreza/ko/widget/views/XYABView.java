/*
 * A RelativeLayout subclass that adds no behaviour; each constructor passes its arguments to a
 * superclass constructor.
 */
package cn.elreza.ko.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.elreza.ko.log.Logger;

public class XYABView extends RelativeLayout {
    private static final Logger LOG = Logger.getLogger(XYABView.class);

    public XYABView(Context context) {
        super(context);
    }

    public XYABView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XYABView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * defStyleRes is not passed on, because the three-argument superclass constructor is the one
     * called.
     */
    public XYABView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }
}
