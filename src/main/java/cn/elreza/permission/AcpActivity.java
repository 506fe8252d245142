/*
 * A host activity, marked untouchable, that lends itself to the shared PermissionRequester so the
 * requester can ask for permissions and show dialogs from it. PermissionRequester starts it, and
 * it attaches itself on creation or when started again. It then forwards permission and settings
 * results back to the requester, which finishes it when the request ends.
 */
package cn.elreza.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

public class AcpActivity extends Activity {


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A saved state means the activity was recreated, so it does not attach again or start a
        // new request.
        if (savedInstanceState == null) {
            AcpManager.getInstance(this).requester.attachActivity(this);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new start while this activity is on top attaches it again, so the pending permissions
        // are asked for once more.
        AcpManager.getInstance(this).requester.attachActivity(this);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AcpManager.getInstance(this).requester.handlePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is passed on; result code and data are ignored because the
        // requester rechecks the permissions itself.
        AcpManager.getInstance(this).requester.handleActivityResult(requestCode);
    }
}
