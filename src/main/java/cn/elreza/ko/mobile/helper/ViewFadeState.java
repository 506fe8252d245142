package cn.elreza.ko.mobile.helper;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Per-view fade data. The animator is bound to the view here, and callers fill in values and
 * visibleOnStart.
 */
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
}
