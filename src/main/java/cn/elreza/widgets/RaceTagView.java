/*
 * Builds a small tag in code: an image view followed by a text label with a rounded background,
 * laid out horizontally. The whole view starts hidden and becomes visible on the first setText
 * call; nothing in this class hides it again. The image view is sized here but given no image.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class RaceTagView extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(RaceTagView.class);

    private ImageView mAnimIv;
    private TextView mTagTv;

    public RaceTagView(Context context) {
        super(context);
        init(context);
    }

    public RaceTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RaceTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);


        // The image is square at this size, and the label uses the same height so both line up.
        int animSize = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_58px);

        int spaceSize = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_8px);


        int tv_size = context.getResources().getDimensionPixelSize(R.dimen.ko_font_33px);


        LinearLayout.LayoutParams animLayoutParam1 = new LayoutParams(animSize, animSize);

        LinearLayout.LayoutParams tvLayoutParam2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, animSize);
        // Gap between the image and the label.
        tvLayoutParam2.leftMargin = spaceSize;


        mAnimIv = new ImageView(context);

        addView(mAnimIv, animLayoutParam1);

        mTagTv = new TextView(context);
        mTagTv.setBackgroundResource(R.drawable.ko_home_race_tag_vg);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        mTagTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_size);
        mTagTv.setTextColor(getResources().getColor(R.color.ko_white));
        addView(mTagTv, tvLayoutParam2);


        // GONE takes no layout space, so the tag takes up no room until setText is called.
        this.setVisibility(View.GONE);
    }


    public void setText(String text) {
        this.mTagTv.setText(text);
        // Any text, even an empty string, makes the tag visible.
        this.setVisibility(View.VISIBLE);
    }
}
