/*
 * A RadioButton that resizes its compound drawables to a fixed width and height read from the
 * koRadioDrawableWidth and koRadioDrawableHeight attributes. init reads both sizes, then passes
 * the current drawables back through the overridden setCompoundDrawables, which sets the same
 * bounds on each non-null drawable before handing them to RadioButton.
 */
package cn.elreza.ko.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.elreza.ko.widget.R;

public class KoRadioButton extends RadioButton {
    //radio图标的长宽
    private int mRadioDrableWidth = 0;
    /**
     * Both sizes are in pixels and stay 0 unless set in XML; a 0 in either one turns resizing off.
     */
    private int mRadioDrableHeight = 0;

    public KoRadioButton(Context context) {
        super(context);
        // With null attributes init does nothing, so the sizes stay 0 and the drawables keep their
        // own bounds.
        init(context, null);
    }

    public KoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KoRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            //当这个方法不再需要TypedArray时，你必须调用recycle。
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KoRadioButton);
            //getDimensionPixelSize 的功能和getDimension功能是一样，不同点在于getDimension最终返回的是float类型，用于View位置相关的，而getDimensionPixelSize 最终返回的是int类型， 用于View大小相关
            mRadioDrableWidth = typedArray.getDimensionPixelSize(R.styleable.KoRadioButton_koRadioDrawableWidth, 0);
            // A value of 24dp on a screen with density 2 gives 48 here; a missing attribute gives
            // the default 0.
            mRadioDrableHeight = typedArray.getDimensionPixelSize(R.styleable.KoRadioButton_koRadioDrawableHeight, 0);
            typedArray.recycle();
            // The array is in left, top, right, bottom order, which matches the argument order of
            // the call below.
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Resizing happens only when both sizes are nonzero. Any call made from the super
        // constructor runs before init, so it sees both sizes as 0; init calls this again. Bounds
        // are set before super so the parent lays out with them.
        if ((mRadioDrableHeight != 0) && (mRadioDrableWidth != 0)) {
            if (left != null) {
                left.setBounds(0, 0, mRadioDrableWidth, mRadioDrableHeight);
            }
            if (top != null) {
                top.setBounds(0, 0, mRadioDrableWidth, mRadioDrableHeight);
            }
            if (right != null) {
                right.setBounds(0, 0, mRadioDrableWidth, mRadioDrableHeight);
            }
            if (bottom != null) {
                bottom.setBounds(0, 0, mRadioDrableWidth, mRadioDrableHeight);
            }
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
}
