/*
 * Shows one guide image inside a frame: the FrameLayout gets a shader background, and one
 * ImageView fills it, stretched with FIT_XY and showing a default drawable. setImage then loads a
 * URL into that ImageView through ImageUtils.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

public class NoviceGuideItemView extends FrameLayout {

    private ImageView mContentIv;

    public NoviceGuideItemView(Context context) {
        super(context);

        init(context);
    }

    public NoviceGuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public NoviceGuideItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {

        setBackgroundResource(R.drawable.novice_guide_shader);

        mContentIv = new ImageView(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.ko_dimen_46px);
        mContentIv.setImageResource(R.drawable.novice_guide_default_bg);
        mContentIv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Insets the image equally on every side so the shader background stays visible as a
        // border around it.
        mContentIv.setPadding(padding, padding, padding, padding);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mContentIv, lp);
    }

    public void setImage(String url) {
        // Passes the same drawable that init set as this call's default image.
        ImageUtils.getInstance().showImage(url, mContentIv, R.drawable.novice_guide_default_bg);
    }
}
