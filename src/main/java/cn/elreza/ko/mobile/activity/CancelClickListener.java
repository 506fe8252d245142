/*
 * Closes the avatar screen's shared failure dialog on cancel and leaves its stored upload state as
 * it is for a later retry.
 */
package cn.elreza.ko.mobile.activity;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final UserIconShowActivity activity;

    CancelClickListener(UserIconShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.promptDialog4.dismiss();
    }
}
