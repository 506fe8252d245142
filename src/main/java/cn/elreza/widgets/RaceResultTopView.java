/*
 * Shows one top-ranked player on a race result screen: avatar, name and a vertical list of reward
 * lines. init inflates the layout, reads the raceRanking attribute and caches the child views. It
 * also adds top padding to the reward list, which is smaller when the device has a navigation bar.
 * Click listeners set on this view go to the avatar, and setRewardList rebuilds the reward text
 * views on every call.
 */
package cn.elreza.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.DeviceUtils;
import cn.elreza.ko.util.ImageUtils;

import java.util.List;

public class RaceResultTopView extends LinearLayout {
    private CircularImageView mUserIcon;
    private TextView mUserNameTv;
    private LinearLayout mRewardLyt;

    public RaceResultTopView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RaceResultTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RaceResultTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.race_resule_top3_view, this);
        // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.RaceResultTopView, defStyleAttr, 0);

        typedArray.getString(R.styleable.RaceResultTopView_raceRanking);
        // TypedArray must be recycled after use so Android can reuse it.
        typedArray.recycle();

        mUserNameTv = (TextView) findViewById(R.id.user_name_tv);
        mUserIcon = (CircularImageView) findViewById(R.id.user_icon);
        mRewardLyt = (LinearLayout) findViewById(R.id.reward_lyt);

        // The cast needs the context to be an Activity; inflating this view with any other context
        // throws ClassCastException.
        boolean hasNbar = DeviceUtils.checkDeviceHasNavigationBar((Activity) context);
        Log.e("RaceResultTopView", String.valueOf(hasNbar));

        context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_56px);

        // Uses the 56px dimension when a navigation bar is present and the 162px one otherwise, as
        // the reward list's top padding.
        int gap = hasNbar ? context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_56px)
                : context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_162px);

        mRewardLyt.setPadding(0, gap, 0, 0);
    }

    /**
     * Converts dp to px, rounding to the nearest pixel. Density 1.5 and 15 dip give 22.5 + 0.5 =
     * 23.0, so 23.
     */
    public int dip2Px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (density * dip + 0.5);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mUserIcon.setOnClickListener(listener);
    }

    public void setRewardList(List<String> stringList) {
        // Clearing first keeps repeated calls from stacking lines; a null list leaves the list
        // empty.
        mRewardLyt.removeAllViews();
        if (stringList != null) {
            for (String str : stringList) {
                TextView tv = new TextView(getContext());
                tv.setText(str);
                tv.setTextColor(Color.WHITE);
                // LayoutParams here is LinearLayout.LayoutParams, inherited by this class, which
                // matches mRewardLyt's type.
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mRewardLyt.addView(tv, lp);
            }
        }
    }

    public void setUserIconUrl(String iconUrl) {
        ImageUtils.getInstance().showImage(iconUrl, mUserIcon);
    }

    public void setUserName(String name) {
        this.mUserNameTv.setText(name);
    }
}
