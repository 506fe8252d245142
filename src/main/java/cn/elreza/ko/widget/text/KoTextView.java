/*
 * Text view built on MagicTextView that adds a default drop shadow, a vertical gradient fill for
 * the glyphs, and sized compound icons on the left and right, set from XML or from setters. The
 * constructors read the attributes once and updateUI applies them. Later setters change only the
 * paint shader or the compound drawables. Focus is kept in a separate flag: setFocused sets it and
 * isFocused reports it in place of framework focus.
 */
package cn.elreza.ko.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.widget.R;

/**
 * 1. 默认阴影层<br>
 * 2. 支持字体的线性渐变<br>
 * 3. 支持图标的左右方向放置
 * @see MagicTextView
 */
public class KoTextView extends MagicTextView {

    private static final Logger LOG = Logger.getLogger(KoTextView.class);
    private boolean mHasShadow = true;
    private boolean mHasFocus = false;
    private int mStartColor;
    private int mEndColor;
    /**
     * Icon bounds in pixels, used for every drawable set on this view. When the attribute is
     * absent they are 0, so the icons get zero-sized bounds.
     */
    private int mDrableWidth;
    private int mDrableHeight;
    private int mDrableLeft;
    private int mDrableRight;

    public KoTextView(Context context) {
        super(context);
        initUI(context, null, this);
    }

    public KoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs, this);
    }

    @SuppressLint("NewApi")
    public KoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context, attrs, this);
    }

    private void initUI(Context context, AttributeSet attrs, KoTextView koTextView) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.KoTextView);
            // The color attributes are read as resource ids and resolved in updateUI; 0 means not
            // set.
            mStartColor = a.getResourceId(R.styleable.KoTextView_koTextStartColor, 0);
            mEndColor = a.getResourceId(R.styleable.KoTextView_koTextEndColor, 0);
            mDrableWidth = a.getDimensionPixelSize(R.styleable.KoTextView_koDrawableWidth, 0);
            mDrableHeight = a.getDimensionPixelSize(R.styleable.KoTextView_koDrawableHeight, 0);
            mDrableLeft = a.getResourceId(R.styleable.KoTextView_drawableLeft, 0);
            mDrableRight = a.getResourceId(R.styleable.KoTextView_drawableRight, 0);
            mHasShadow = a.getBoolean(R.styleable.KoTextView_koHasShadow, true);
            a.recycle();
        }
        updateUI();
    }

    private void updateUI() {
        if (mHasShadow) {
            setShadowLayer(1F, 1F, 1F, 0xaa000000);
        }
        // A gradient is applied only when both colors are set. It runs from y=0 to y=20 in paint
        // coordinates, and CLAMP carries the end color past 20px, so the lower part of taller text
        // is drawn in the plain end color.
        if (mStartColor != 0 && mEndColor != 0) {
            int startColor = getResources().getColor(mStartColor);
            int endColor = getResources().getColor(mEndColor);
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, 20, startColor, endColor,
                    Shader.TileMode.CLAMP);
            getPaint().setShader(linearGradient);
        }
        Drawable left = null, right = null;
        if (mDrableLeft != 0) {
            left = getResources().getDrawable(mDrableLeft);
            left.setBounds(0, 0, mDrableWidth, mDrableHeight);
        }
        if (mDrableRight != 0) {
            right = getResources().getDrawable(mDrableRight);
            right.setBounds(0, 0, mDrableWidth, mDrableHeight);
        }
        // Compound drawables need explicit bounds, which is why each icon is bounded before it is
        // set. Top and bottom are always cleared here.
        setCompoundDrawables(left, null, right, null);
    }


    /**
     * Returns true if this view has focus
     */
    @Override
    public boolean isFocused() {
        // Reports only the flag set by setFocused, not whether the view actually holds framework
        // focus.
        return mHasFocus;
    }

    /**
     * 手动设置焦点状态，并触发焦点改变回调
     */
    public void setFocused(boolean focused, int direction, Rect previouslyFocusedRect) {
        mHasFocus = focused;
        // Calls the focus-change callback directly, so overrides of onFocusChanged run without a
        // request for framework focus.
        onFocusChanged(mHasFocus, direction, previouslyFocusedRect);
    }

    public void setLeftDrawable(int resid) {
        if (resid != 0) {
            Drawable left = getResources().getDrawable(resid);
            left.setBounds(0, 0, mDrableWidth, mDrableHeight);
            // Only one side is kept: setting a left icon clears any right icon, and resid 0 clears
            // both.
            setCompoundDrawables(left, null, null, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
    }

    public void setLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, mDrableWidth, mDrableHeight);
            setCompoundDrawables(drawable, null, null, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }

    }

    public void setRightDrawable(int resid) {
        if (resid != 0) {
            Drawable drawable = getResources().getDrawable(resid);
            drawable.setBounds(0, 0, mDrableWidth, mDrableHeight);
            // Replaces all compound drawables with just the right icon; an id of 0 changes
            // nothing.
            setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setRightDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, mDrableWidth, mDrableHeight);
            setCompoundDrawables(null, null, drawable, null);
        }

    }


    /**
     * @param startColor 0xffc7c4c4
     * @param endColor 0xffc7c4c4
     */
    public void setTextColor(int startColor, int endColor) {
        // A 0 for either color leaves the current shader in place. These are ARGB values, not the
        // resource ids that the XML attributes use.
        if (startColor != 0 && endColor != 0) {
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, 20, startColor, endColor,
                    Shader.TileMode.CLAMP);
            getPaint().setShader(linearGradient);
        }
    }
}
