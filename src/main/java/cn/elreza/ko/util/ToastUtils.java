/*
 * Shows short or long toasts from any thread, posting the call to the main thread when needed.
 * Before a new toast is shown, the one recorded in lastToast is cancelled, so the newest message
 * replaces the older one instead of queueing behind it. The string-resource overloads resolve
 * their text on the calling thread before handing off.
 */
package cn.elreza.ko.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.elreza.ko.log.Logger;

/**
 * Toast 工具类. A new toast replaces the one still showing, and calls from other threads are
 * posted to the main thread.
 */
public class ToastUtils {

    private static final Logger LOG = Logger.getLogger(ToastUtils.class);

    /**
     * Bound to the main looper, so runnables posted here run on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Only the most recent toast is kept. It is cleared when cancelled and replaced on every show.
     */
    private static Toast lastToast;

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * Shows the string resource formatted with formatArgs.
     */
    public static void showToast(Context context, int resId, Object... formatArgs) {
        showToast(context, context.getString(resId, formatArgs), Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static void showToast(final Context context, final String message, final int duration) {
        // A null context is only logged, and no toast is shown.
        if (context == null) {
            LOG.w("showToast without context: " + message);
            return;
        }
        // Already on the main thread the toast is shown at once. Otherwise it is posted and
        // appears after earlier posted work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(context, message, duration);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(context, message, duration);
                }
            });
        }
    }

    /**
     * 取消最近一次显示的 Toast
     */
    public static void cancelLastToast() {
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }
    }

    private static void show(Context context, String message, int duration) {
        // Cancelling first makes the new toast replace the previous one.
        cancelLastToast();
        // The toast is built from the application context, not from the context passed in.
        lastToast = Toast.makeText(context.getApplicationContext(), message, duration);
        lastToast.show();
    }
}
