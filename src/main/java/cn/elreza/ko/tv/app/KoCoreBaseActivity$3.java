package cn.elreza.ko.tv.app;

import android.app.Activity;
import android.view.View;

import cn.elreza.ko.tv.dialogs.PromptDialog;

public final class KoCoreBaseActivity$3 implements View.OnClickListener {
    final KoCoreBaseActivity activity;

    public KoCoreBaseActivity$3(KoCoreBaseActivity pActivity, PromptDialog pDialog, Activity pHost) {
        this.activity = pActivity;
        this.val$dialog = pDialog;
        // Always true from this constructor, so every click dismisses the dialog and finishes the
        // host.
        this.val$finishOnClick = true;
        this.val$host = pHost;
    }

    final PromptDialog val$dialog;
    final boolean val$finishOnClick;
    final Activity val$host;

    @Override
    public void onClick(View v) {
        this.val$dialog.dismiss();
        if (this.val$finishOnClick) {
            this.val$host.finish();
        }
    }
}
