package cn.elreza.ko.tv.dispatch;

import android.content.Context;

import cn.elreza.ko.log.Logger;

/**
 * Works out the height of the system status bar once and keeps it for later layout code.
 * init may run on a background thread; getStatusBarHeight works it out itself when init has not
 * run yet.
 */
public class StatusBarHelper {

    private static final Logger logger = Logger.getLogger(StatusBarHelper.class);

    /**
     * -1 until the height is known.
     */
    private static volatile int statusBarHeight = -1;

    public static void init(Context context) {
        if (statusBarHeight < 0 && context != null) {
            statusBarHeight = readStatusBarHeight(context);
            logger.d("status bar height " + statusBarHeight);
        }
    }

    /**
     * @return the status bar height in pixels, 0 when the system does not declare one
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight < 0) {
            init(context);
        }
        return Math.max(statusBarHeight, 0);
    }

    private static int readStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
