/*
 * Installs or uninstalls an app inside the virtual environment when the service is started, then
 * announces the outcome with a broadcast. onStartCommand reads the intent action, strips a fixed
 * scheme prefix from the data string and passes the rest to installVirtualApp or
 * unInstallVirtualApp. Both hand the work to VirtualCore and send a success or failure action
 * carrying the package name. The scheme fields are public and static, so changing them changes how
 * every later start command parses its URI.
 */
package com.cx.pluginlib.client.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cx.pluginlib.client.core.VirtualCore;
import com.cx.pluginlib.client.env.Constants;
import com.cx.pluginlib.helper.proto.InstallResult;
import com.cx.pluginlib.helper.utils.ComponentUtils;

import java.net.URLDecoder;

public class InstallService extends Service {
    /**
     * Both prefixes are removed by length only; the code never checks that the data string
     * actually starts with them.
     */
    public static String installScheme = "file://";
    public static String uninstallScheme = "package:";

    public InstallService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so callers must use startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("QINICY", "InstallService onStartCommand intent = " + intent + " pid = " + android.os.Process.myPid());
        // Intents lacking an action or data do nothing and fall through to the default return.
        if (intent != null && intent.getAction() != null && intent.getDataString() != null) {
            String action = intent.getAction();
            String uriString = intent.getDataString();
            if (Constants.ACTION_INSTALL_PACKAGE.equals(action)) {
                try {
                    String apkPath = uriString.substring(installScheme.length());
                    apkPath = URLDecoder.decode(apkPath, "utf-8");
                    installVirtualApp(apkPath);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else if (Constants.ACTION_UNINSTALL_PACKAGE.equals(action)) {
                // For "package:com.example.app", this yields "com.example.app".
                String packageName = intent.getDataString().substring(uninstallScheme.length());
                unInstallVirtualApp(packageName);
            }
        }
        int startId2 = super.onStartCommand(intent, flags, startId);
        return startId2;
    }

    public void installVirtualApp(String apkPath) {
        // The result's isSuccess picks which action is broadcast; on failure its error text
        // travels in the "error_msg" extra.
        InstallResult installResult = VirtualCore.get().installApp(apkPath, 36);
        if(installResult.isSuccess){
            Intent intent = new Intent("cn.elreza.ko.plugin.PLUGIN_ADDED");
            intent.putExtra("package", installResult.packageName);
            // Install results pass through the host-to-plugin redirect before sending.
            Intent newIntent=ComponentUtils.redirectBroadcastIntentForHost2Plugin(intent);
            sendBroadcast(newIntent);
            Log.e("QINICY", "BC installResult success in progress " + android.os.Process.myPid()+" newIntent:"+newIntent.toString());
        }else{
            Intent intent = new Intent("cn.elreza.ko.plugin.PLUGIN_ADDED_FAILED");
            intent.putExtra("package", installResult.packageName);
            intent.putExtra("error_msg", installResult.error);
            Intent newIntent=ComponentUtils.redirectBroadcastIntentForHost2Plugin(intent);
            sendBroadcast(newIntent);
            Log.e("QINICY", "BC installResult fail in progress " + android.os.Process.myPid()+" newIntent:"+newIntent.toString());
        }

    }

    public void unInstallVirtualApp(String packageName) {
        Intent intent;
        boolean unInstallSuccess = VirtualCore.get().uninstallApp(packageName);
        if (unInstallSuccess == true) {
            intent = new Intent("cn.elreza.ko.plugin.PLUGIN_REMOVED");
            intent.putExtra("package", packageName);
        } else {
            intent = new Intent("cn.elreza.ko.plugin.PLUGIN_REMOVED_FAILED");
            intent.putExtra("package", packageName);
        }
        // The uninstall result is sent as built, without that redirect.
        sendBroadcast(intent);
    }
}
