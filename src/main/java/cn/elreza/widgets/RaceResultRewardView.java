/*
 * Shows a reward as an icon plus a count. init inflates the layout into this view and caches the
 * two child views. The setters then change them directly: the icon is loaded from a url through
 * ImageUtils, and the count is set from an int or from a ready-made string.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

public class RaceResultRewardView extends LinearLayout {
    private TextView mGiftNum;
    private ImageView mGiftIcon;

    public RaceResultRewardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RaceResultRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RaceResultRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);

    }

    /**
     * attrs and defStyleAttr are accepted but not read here.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.race_resule_reward_view, this);
        mGiftNum = (TextView) findViewById(R.id.race_result_gift_num);
        mGiftIcon = (ImageView) findViewById(R.id.race_result_gift_icon);
    }


    public void setGiftIconUrl(String url, ImageManager.ImageCallback callback) {
        // The image is set as the icon view's background; the callback is handed to ImageUtils
        // together with the url.
        ImageUtils.getInstance().showImageAsBackground(url, this.mGiftIcon, 0, false, callback);
    }

    public void setGiftNum(int num) {
        // String.valueOf keeps TextView.setText(int) from treating the count as a string resource
        // id.
        this.mGiftNum.setText(String.valueOf(num));
    }

    public void setGiftNum(String num) {
        this.mGiftNum.setText(num);
    }

    public void setTextSize(float textSize) {
        // The size is in raw pixels, not sp, so callers pass pixel values such as those from
        // getDimensionPixelSize.
        this.mGiftNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
