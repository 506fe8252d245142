/*
 * A title bar holding one text view inflated from a layout. Its setters forward the name, bold
 * style, colour, side margins and pixel text size to that view.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 自定义标题
 */
public class LightTitleView extends RelativeLayout {

    private TextView mLightTitleName = null;

    public LightTitleView(Context context) {
        super(context);
        init(context);
    }

    public LightTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LightTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.view_light_title, this);
        mLightTitleName = (TextView)findViewById(R.id.light_title_name);
    }

    /**
     * 设置标题名字
     * @param name
     */
    public void setLightTitleName(String name)
    {
        // Sets the text directly; every constructor runs init first, so the text view is already
        // found.
        mLightTitleName.setText(name);
    }

    /**
     * 是否高亮文本（设置文本加粗）
     */
    public void setTextBold()
    {
        // Replaces any earlier typeface with the bold default typeface.
        mLightTitleName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * 设置文本颜色
     * @param textColor
     */
    public void setTextColor(int textColor){
        mLightTitleName.setTextColor(textColor);
    }

    /**
     * 当文本过长 两边显示省略号这个时候需要设置两边间距
     * @param margin
     */
    public void setTextMargin(int margin)
    {
        //两边设置一样
        RelativeLayout.LayoutParams lp = (LayoutParams) mLightTitleName.getLayoutParams();
        // The cast requires the text view to carry RelativeLayout params. The params object is
        // changed in place, and no setLayoutParams or requestLayout call is made here.
        lp.leftMargin = margin;
        lp.rightMargin = margin;
    }

    /**
     * 设置文本大小
     * @param size
     */
    public void setTextSize(float size)
    {
        // The size is taken in raw pixels, not scaled sp.
        mLightTitleName.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }
}
