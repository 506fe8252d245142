/*
 * Seventh-day variant of the sign-in item. It inflates its own layout and spins its light with its
 * own animation object, while reusing all of the parent's state logic.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 签到的Item（第七天）
 *
 */

public class KoSignItemView7 extends KoSignItemView {


    public KoSignItemView7(Context context) {
        super(context);
    }

    public KoSignItemView7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KoSignItemView7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置item初始化参数
     * @param context
     */
    @Override
    protected void init(Context context) {
        // Runs from the parent constructor's init call, so this layout replaces the standard day
        // layout before initView looks up the same IDs.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.ko_sign_day_item_7, this);
        initView(view);
    }


    /**
     * 播放动画
     */
    @Override
    protected void playAvailableAnim() {
        // Uses the same rotation parameters as the parent, but the animation is kept in
        // rotateAnim7 and created only once.
        if (rotateAnim7 ==null) {
            rotateAnim7 = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim7.setInterpolator(new LinearInterpolator());
            rotateAnim7.setRepeatCount(Animation.INFINITE);
            rotateAnim7.setFillAfter(true);
            rotateAnim7.setDuration(4000);
        }

        mAnimLightIv.startAnimation(rotateAnim7);
    }
}
