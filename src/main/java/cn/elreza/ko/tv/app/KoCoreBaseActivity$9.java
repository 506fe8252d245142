/*
 * Click listener for a guide overlay: it hides the given layout, has the activity detach its guide
 * view, and then passes the click to an optional GuideClickListener.
 */
package cn.elreza.ko.tv.app;

import android.view.View;
import android.widget.FrameLayout;

public final class KoCoreBaseActivity$9 implements View.OnClickListener {
    final KoCoreBaseActivity activity;

    public KoCoreBaseActivity$9(KoCoreBaseActivity pActivity, FrameLayout pLayout, KoCoreBaseActivity.GuideClickListener pListener) {
        this.activity = pActivity;
        this.val$layout = pLayout;
        this.val$listener = pListener;
    }

    final FrameLayout val$layout;

    final KoCoreBaseActivity.GuideClickListener val$listener;

    @Override
    public void onClick(View v) {
        val$layout.setVisibility(View.GONE);
        activity.removeGuideView();
        // A null listener is allowed, and the overlay still closes.
        if (val$listener != null) {
            val$listener.onClick(v);
        }
    }

}
