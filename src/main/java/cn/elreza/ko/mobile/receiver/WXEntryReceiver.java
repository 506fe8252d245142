/*
 * When the app runs as a plugin, turns any broadcast it receives into an activity start. It copies
 * the incoming intent with its extras, replaces the action, and launches it in a new task.
 */
package cn.elreza.ko.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.AppUtils;

public class WXEntryReceiver extends BroadcastReceiver {
    private static final Logger log = Logger.getLogger(WXEntryReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!AppUtils.isAsPlugin(context)) {
            return;
        }
        Intent i = new Intent(intent);
        i.setAction("cn.elreza.ko.mobile.arena.wxactivity");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
