/*
 * Each run refreshes the notices through the manager, then reposts itself on the manager's handler
 * after refreshInterval, so the refresh repeats until it is removed from that handler.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;

public final
class MailRefreshTask implements Runnable {
   final MailManager manager;
   final Context context;
   final MailManager.MailListListener listener;

   public MailRefreshTask(MailManager manager, Context context, MailManager.MailListListener listener) {
      this.manager = manager;
      this.context = context;
      this.listener = listener;
   }

   public void run() {
      manager.loadNotices(this.context, this.listener);
      manager.handler.postDelayed(this, manager.refreshInterval);
   }
}
