/*
 * Handles a broadcast whose action reports that another client took this account offline. It sets
 * the global debug flag, and if no game is running and the account is not a guest one, it opens
 * the tips screen with tip type 3.
 */
package cn.elreza.ko.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.tv.extras.DebugFlags;
import cn.elreza.tv.gamebox.KoTipsActivity;

public class AccountChangedReceiver extends BroadcastReceiver {
    private final Logger log = Logger.getLogger(AccountChangedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.d("account change" + intent.getAction());
        // Other actions are only logged; the flag and the tip screen depend solely on this action.
        if ("com.privetix.android.OFFLINE_BY_OTHER_CLIENT".equals(intent.getAction())) {
            DebugFlags.enabled = true;
            if (!KoGameManager.getInstance().isGameRunning() && !UserAccountManager.getAccountDirectory().isGusetAccount()) {
                Intent tipIntent = new Intent(context, KoTipsActivity.class);
                tipIntent.putExtra("tipType", 3);
                // A receiver's context is not an activity, so the new-task flag is needed to start
                // one from here.
                tipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(tipIntent);
            }
        }
    }
}
