/*
 * Click listener that dismisses a PromptDialog and then finishes a host activity, which may differ
 * from the KoCoreBaseActivity it also stores.
 */
package cn.elreza.ko.tv.app;

import android.app.Activity;
import android.view.View;

import cn.elreza.ko.tv.dialogs.PromptDialog;

public final class KoCoreBaseActivity$3 implements View.OnClickListener {
    final KoCoreBaseActivity activity;

    public KoCoreBaseActivity$3(KoCoreBaseActivity pActivity, PromptDialog pDialog, Activity pHost) {
        this.activity = pActivity;
        this.dialog = pDialog;
        // Set to true whatever the arguments are, so every click finishes the host after the
        // dialog is dismissed.
        this.finishOnClick = true;
        this.host = pHost;
    }

    final PromptDialog dialog;
    final boolean finishOnClick;
    final Activity host;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        if (this.finishOnClick) {
            this.host.finish();
        }
    }
}
