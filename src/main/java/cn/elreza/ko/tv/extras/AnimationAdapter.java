package cn.elreza.ko.tv.extras;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing; override only the ones needed.
 */
public class AnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
