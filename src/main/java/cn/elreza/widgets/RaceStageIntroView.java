/*
 * Displays an icon stacked above a description text. init inflates the layout, sets a vertical
 * orientation, caches both children and reads a fixed icon size from resources. setCrownViewsize
 * applies that size to the icon and right-aligns the text; the other setters change the icon
 * background and the text.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ApiVersionUtils;

public class RaceStageIntroView extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(RaceStageIntroView.class);

    private ImageView mIconIv;
    private TextView mDescTv;

    /**
     * Icon width and height in pixels, used by setCrownViewsize. They are 0 until init loads them.
     */
    private int mIvWidth = 0;
    private int mIvHeight = 0;


    public RaceStageIntroView(Context context) {
        super(context);
        init(context);
    }

    public RaceStageIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RaceStageIntroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.race_stage_intro_view, this);
        setOrientation(LinearLayout.VERTICAL);

        mIconIv = (ImageView) findViewById(R.id.ko_race_stage_desc_iv);
        mDescTv = (TextView) findViewById(R.id.ko_race_stage_desc_tv);

        mIvWidth = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_114px);
        mIvHeight = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_92px);
    }

    public void setCrownViewsize() {
        // The cast assumes the icon's parent is a LinearLayout, so its params are LinearLayout
        // params; any other parent type throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mIconIv.getLayoutParams();

        layoutParams.width = mIvWidth;
        layoutParams.height = mIvHeight;

        // Setting the params back requests a new layout; changing their fields alone does not.
        mIconIv.setLayoutParams(layoutParams);

        // Only this call moves the text to the right and centres it vertically; views that never
        // call it keep the layout's gravity.
        mDescTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }


    public void setIconBackground(int resId) {
        mIconIv.setBackgroundResource(resId);
    }

    @SuppressWarnings("deprecation")
    public void setIconBackground(Drawable drawable) {

        ApiVersionUtils.setBackground(mIconIv, drawable);
    }

    public void setText(int resId) {
        // The int overload takes a string resource id, not a number to display.
        mDescTv.setText(resId);
    }

    public void setText(String ss) {
        mDescTv.setText(ss);
    }
}
