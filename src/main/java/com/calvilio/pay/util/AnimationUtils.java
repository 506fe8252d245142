/*
 * Helpers that start view animations. One loads an animation resource, two fade a view between
 * opaque and clear, and four slide a view in from or out to the top or bottom edge of its parent.
 * Every helper returns at once on a null view and clears any running animation before starting the
 * new one. The slide helpers set visibility themselves, VISIBLE when a slide in starts and GONE
 * when a slide out ends, then forward each event to an optional caller listener. None of the
 * animations built in code sets fill-after, so a view's end state comes from its layout and
 * visibility.
 */
package com.calvilio.pay.util;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import cn.elreza.ko.log.Logger;

public class AnimationUtils {
    private static final Logger LOG = Logger.getLogger(AnimationUtils.class);

    /**
     * anim is an animation resource id; an id that is not found is caught and printed, and the
     * view is left with no animation.
     */
    public static void applyAnimation(final View view, final int anim) {
        if (view == null) return;
        view.clearAnimation();
        try {
            final Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), anim);
            view.startAnimation(animation);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 渐显渐隐
     *
     * @param view     view
     * @param fromA    从
     * @param toA      到
     * @param duration 时间 ms
     */
    private static void fade(View view, float fromA, float toA, int duration) {
        if (view == null) return;
        view.clearAnimation();
        // Alpha runs from 0 (clear) to 1 (opaque); the decelerate interpolator makes the change
        // slow toward the end.
        final AlphaAnimation animation = new AlphaAnimation(fromA, toA);
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }

    /**
     * Goes from fully clear to fully opaque over duration milliseconds.
     */
    public static void fadeIn(View view, int duration) {
        fade(view, 0.0f, 1.0f, duration);
    }

    public static void fadeOut(View view, int duration) {
        fade(view, 1.0f, 0.0f, duration);
    }

    public static void topIn(final View pView, int duration, final Animation.AnimationListener pListener) {
        if (pView == null) return;
        pView.clearAnimation();

        // Start Y is minus one parent height and the end is the view's own layout spot; with a
        // parent 800 px tall the view starts 800 px above where it ends.
        Animation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0f);
        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so a hidden view shows while it slides in.
                pView.setVisibility(View.VISIBLE);
                if (pListener != null) pListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pListener != null) pListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (pListener != null) pListener.onAnimationRepeat(animation);
            }
        });
        pView.startAnimation(slideAnimation);
    }

    public static void topOut(final View pView, int duration, final Animation.AnimationListener pListener) {
        if (pView == null) return;
        pView.clearAnimation();

        // Moves up from the view's place by one parent height, so a view lying inside its parent
        // ends wholly above the parent top.
        Animation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -1f);
        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                if (pListener != null) pListener.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set at the end because, without fill-after, the view would otherwise
                // snap back into its layout spot.
                pView.setVisibility(View.GONE);
                if (pListener != null) pListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (pListener != null) pListener.onAnimationStart(animation);
            }
        });
        pView.startAnimation(slideAnimation);
    }

    public static void downIn(final View pView, int duration, final Animation.AnimationListener pListener) {
        if (pView == null) return;
        pView.clearAnimation();

        // Starts one parent height below its layout position, e.g. 800 px down in an 800 px
        // parent, and ends at offset 0.
        Animation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pView.setVisibility(View.VISIBLE);
                if (pListener != null) pListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pListener != null) pListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (pListener != null) pListener.onAnimationRepeat(animation);
            }
        });
        pView.startAnimation(slideAnimation);
    }

    public static void downOut(final View pView, int duration, final Animation.AnimationListener pListener) {
        if (pView == null) return;
        pView.clearAnimation();

        // Moves down by one parent height, the mirror of topOut.
        Animation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                if (pListener != null) pListener.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at the end for the same reason as in topOut.
                pView.setVisibility(View.GONE);
                if (pListener != null) pListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (pListener != null) pListener.onAnimationStart(animation);
            }
        });
        pView.startAnimation(slideAnimation);
    }
}
