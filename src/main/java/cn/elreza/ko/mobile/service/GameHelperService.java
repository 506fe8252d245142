/*
 * Keeps the process in the foreground through two services. Each start command on the outer
 * service launches the inner one, which puts the outer instance into the foreground under
 * notification id 1990. On API levels from JELLY_BEAN_MR2 up, it also foregrounds itself with the
 * same id and then stops itself. The static instance field links the two and is set in onCreate,
 * so the inner service does nothing if no outer instance exists.
 */
package cn.elreza.ko.mobile.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.elreza.ko.log.Logger;

public class GameHelperService extends Service {
    private static final Logger log = Logger.getLogger(GameHelperService.class);

    /**
     * Set in onCreate and never cleared; the inner service reads it.
     */
    private static GameHelperService instance = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent in = new Intent(this, InnerService.class);
        this.startService(in);
        // START_STICKY asks the system to recreate the service after it is killed; a null intent
        // then is harmless because it is not read.
        return Service.START_STICKY;
    }

    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (instance != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    instance.startForeground(1990, new Notification());
                } else {
                    instance.startForeground(1990, new Notification());
                    if (this != null) {
                        this.startForeground(1990, new Notification());
                        this.stopSelf();
                    }
                }
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
