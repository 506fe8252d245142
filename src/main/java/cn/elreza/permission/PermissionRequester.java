/*
 * Runs one runtime permission request. start stores the options and listener, and checkPermissions
 * gathers the permissions that are declared in the manifest and still denied. If none are left, it
 * reports onGranted at once; otherwise it launches AcpActivity, which calls attachActivity to
 * request directly or after a rationale dialog. Results return through handlePermissionsResult
 * (code 56) and, after the settings screen, handleActivityResult (code 57), which either report to
 * the listener and finish the activity or recheck. Every entry point is synchronized on this
 * instance.
 */
package cn.elreza.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

//  申请授权内部类
final class PermissionRequester {
    /**
     * Read once at construction; a requested permission missing from the manifest is never asked
     * for and does not stop onGranted.
     */
    private final Set<String> declaredPermissions;
    Activity activity;
    PermissionListener listener;
    private Context context;
    private AcpOptions options;
    /**
     * Rebuilt on every checkPermissions call; holds the permissions still to be asked for.
     */
    private final List<String> pendingPermissions = new LinkedList<String>();
    private PermissionUtils utils;

    PermissionRequester(Context context) {
        this.declaredPermissions = new HashSet<String>(1);
        this.context = context;
        this.utils = new PermissionUtils();
        loadDeclaredPermissions();
    }

    /**
     * If the package lookup fails the set stays empty, so every later request reports granted
     * without asking.
     */
    private synchronized void loadDeclaredPermissions() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            String[] pPermissions = packageInfo.requestedPermissions;
            if (pPermissions != null) {
                for (String pPermission : pPermissions) {
                    declaredPermissions.add(pPermission);
                }
            }
        }
    }

    /**
     * Clearing the listener means later dialog callbacks in the same flow report nothing; options
     * are kept.
     */
    final void dismissActivity() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        listener = null;
    }

    // 57: request code used when returning from the system settings screen
    final synchronized void handleActivityResult(int requestCode) {
        // A return from settings rechecks only while a request is active and the code is 57;
        // otherwise the host activity is finished.
        if (this.listener == null || this.options == null || requestCode != 57) {
            this.dismissActivity();
        } else {
            checkPermissions();
        }
    }

    // 56: request code used for the runtime permission request
    final synchronized void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than 56 are ignored, leaving the activity open.
        switch (requestCode) {
            case 56:
                List<String> grant = new LinkedList<String>();
                List<String> deny = new LinkedList<String>();
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    // grantResults is read by the same index as permissions.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grant.add(permission);
                    } else {
                        deny.add(permission);
                    }
                }
                // Granted only when at least one permission was granted and none was denied.
                if (!grant.isEmpty() && deny.isEmpty()) {
                    if (this.listener != null) {
                        this.listener.onGranted();
                    }
                    this.dismissActivity();
                } else if (!deny.isEmpty()) {
                    // Any denial, even alongside grants, shows the dialog offering the settings
                    // screen instead of reporting at once.
                    this.showRationaleDialog(deny);
                } else {
                    // Reached only when both lists are empty, that is, when the result arrived
                    // with no permissions in it.
                    if (this.listener != null) {
                        this.listener.onDenied();
                    }
                    this.dismissActivity();
                }
                break;
        }
    }

    /**
     * Shows options.rationaleMessage. The positive button asks the system again with the same
     * permissions, and backing out of the dialog reports onDenied and finishes the activity.
     */
    private synchronized void showSettingsDialog(final String[] permissions) {
        new AlertDialog.Builder(this.activity).setMessage(options.rationaleMessage)
            .setPositiveButton(options.rationaleButton, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    requestSystemPermissions(permissions);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDenied();
                    }
                    PermissionRequester.this.dismissActivity();
                }
            })
            .show();
    }

    /**
     * Shows options.deniedMessage and cannot be dismissed by back, so the user must close
     * (onDenied) or open settings; in the settings case the result comes back to AcpActivity as
     * code 57.
     */
    private synchronized void showRationaleDialog(final List<String> deny) {
        new AlertDialog.Builder(this.activity).setMessage(options.deniedMessage)
            .setCancelable(false)
            .setNegativeButton(options.deniedCloseButton, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDenied();
                    }
                    PermissionRequester.this.dismissActivity();
                }
            })
            .setPositiveButton(options.deniedSettingsButton, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    PermissionRequester permissionRequester =
                        PermissionRequester.this;
                    // On Xiaomi devices the MIUI permission editor is tried first, but only for
                    // MIUI version 6 or later and only if the intent resolves.
                    boolean isMiui = Build.MANUFACTURER.equals("Xiaomi");
                    if (isMiui) {
                        Context context = permissionRequester.activity;
                        Intent editorIntent = null;
                        if (MiuiVersionUtils.getMiuiVersion() >= 6) {
                            editorIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            editorIntent.setClassName("com.miui.securitycenter",
                                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                            editorIntent.putExtra("extra_pkgname", context.getPackageName());
                        }
                        boolean hasActivity = false;
                        if (editorIntent != null) {
                            PackageManager packageManager = permissionRequester.activity.getPackageManager();
                            // Resolving the intent first avoids starting an activity that does not
                            // exist on this device.
                            List<ResolveInfo> list = packageManager.queryIntentActivities(editorIntent, 0);
                            if (list.size() > 0) {
                                hasActivity = true;
                            }
                        }

                        if (hasActivity) {
                            permissionRequester.activity.startActivityForResult(editorIntent, 57);
                            return;
                        }

                    }
                    // Generic app details screen for this package; on return, handleActivityResult
                    // rechecks the permissions.
                    try {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse(
                            "package:" + permissionRequester.activity.getPackageName()));
                        permissionRequester.activity.startActivityForResult(intent, 57);
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Last fallback when the app details screen is missing: the general
                    // application list, started with the same code 57.
                    try {
                        Intent manageIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        permissionRequester.activity.startActivityForResult(manageIntent, 57);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            })
            .show();
    }

    /**
     * If the system says a rationale should be shown for any pending permission, the rationale
     * dialog comes before the system prompt; otherwise the prompt is shown directly.
     */
    final synchronized void attachActivity(Activity activity) {
      this.activity = activity;
      boolean mustRationale = false;
      Iterator<String> iterator = pendingPermissions.iterator();
      while (iterator.hasNext()) {
        mustRationale = mustRationale
            || ActivityCompat.shouldShowRequestPermissionRationale(this.activity, iterator.next());
      }
      String[] request = pendingPermissions.toArray(new String[pendingPermissions.size()]);
      if (mustRationale) {
        showSettingsDialog(request);
      } else {
        requestSystemPermissions(request);
      }
    }

    /**
     * A new start replaces any earlier listener and options.
     */
    final synchronized void start(AcpOptions options, PermissionListener permissionListener) {
        this.listener = permissionListener;
        this.options = options;
        checkPermissions();
    }

    private synchronized void checkPermissions() {
        this.pendingPermissions.clear();
        // Below Android M permissions are granted at install time, so success is reported without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (this.listener != null) {
                this.listener.onGranted();
            }
            this.dismissActivity();
        } else {
            String[] permissions = this.options.permissions;
            String[] newPermissions = permissions;
            for (String newPermission : newPermissions) {
                // For options [CAMERA, X] where CAMERA is declared and denied and X is not
                // declared, pendingPermissions becomes [CAMERA].
                if (declaredPermissions.contains(newPermission)
                    && PermissionUtils.checkPermission(this.context, newPermission) == PackageManager.PERMISSION_DENIED) {
                    this.pendingPermissions.add(newPermission);
                }
            }
            // After a return from settings, this path finishes the attached activity as well as
            // reporting success.
            if (this.pendingPermissions.isEmpty()) {
                if (this.listener != null) {
                    this.listener.onGranted();
                }
                this.dismissActivity();
            } else {
                this.startAcpActivity();
            }
        }
    }

    private synchronized void startAcpActivity() {
        Intent intent = new Intent(this.context, AcpActivity.class);
        // The context is the application context, so a new task is required to start an activity
        // from it. An AcpActivity already on top (back from the settings) takes the request again
        // through onNewIntent, so one request has one AcpActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.context.startActivity(intent);
    }

    /**
     * Code 56 ties the result delivered to AcpActivity back to handlePermissionsResult.
     */
    final synchronized void requestSystemPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this.activity, permissions, 56);
    }
}
