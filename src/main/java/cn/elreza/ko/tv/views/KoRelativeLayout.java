package cn.elreza.ko.tv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout used as a clickable block (for example the user panel of UserInfoOldView).
 */
public class KoRelativeLayout extends RelativeLayout {

    public KoRelativeLayout(Context context) {
        super(context);
    }

    public KoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
