package cn.elreza.ko.mobile.helper;

import android.view.View;

public final class ViewFadeState$1 implements Runnable {
    final ViewFadeState state;

    public ViewFadeState$1(final ViewFadeState state) {
        this.state = state;
    }

    /**
     * Visibility is set before start so the animation shows from its first frame. Otherwise the
     * view's visibility is left as it is.
     */
    @Override
    public final void run() {
        if (state.visibleOnStart) {
            state.view.setVisibility(View.VISIBLE);
        }
        state.animator.start();
    }
}
