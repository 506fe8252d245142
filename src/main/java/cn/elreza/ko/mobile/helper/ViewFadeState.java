/*
 * Bundles a view with an ObjectAnimator already targeted at it, plus a flag for showing the view
 * when the animation starts. FadeStarter performs that start step as a Runnable, so it can be
 * posted to run later.
 */
package cn.elreza.ko.mobile.helper;

import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewFadeState {
    public final View view;
    public float[] values;
    public ObjectAnimator animator;
    public boolean visibleOnStart;

    public ViewFadeState(final View view) {
        this.view = view;
        animator = new ObjectAnimator();
        animator.setTarget(view);
    }

    public static final class FadeStarter implements Runnable {
        final ViewFadeState state;

        public FadeStarter(final ViewFadeState state) {
            this.state = state;
        }

        @Override
        public final void run() {
            // Making the view visible before start lets a fade-in be seen from its first frame;
            // when the flag is false, visibility is left unchanged.
            if (state.visibleOnStart) {
                state.view.setVisibility(View.VISIBLE);
            }
            state.animator.start();
        }
    }
}
