/*
 * Handles the retry button of the avatar failure dialog by repeating only the step that failed.
 */
package cn.elreza.ko.mobile.activity;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final UserIconShowActivity activity;

    RetryClickListener(UserIconShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no successful upload or no stored resource, the image is uploaded again; otherwise
        // only the stored resource is applied as the avatar again.
        if (!activity.uploadSucceeded || activity.avatarInfo == null) {
            activity.uploadAvatar();
        } else {
            UserIconShowActivity.changeAvatar(activity, activity.avatarInfo);
        }
    }
}
