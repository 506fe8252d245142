/*
 * Click listener that keeps its KoCoreBaseActivity but does nothing on click, so attaching it
 * makes a view clickable with no effect.
 */
package cn.elreza.ko.tv.app;

import android.view.View;

public final class KoCoreBaseActivity$2 implements View.OnClickListener {
    public KoCoreBaseActivity$2(KoCoreBaseActivity pkoCoreBaseActivity) {
        activity = pkoCoreBaseActivity;
    }

    final KoCoreBaseActivity activity;

    @Override
    public void onClick(View v) {
    }
}
