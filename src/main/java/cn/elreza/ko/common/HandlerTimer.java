/*
 * Runs the task on the main thread through a main-looper Handler, reposting one tick Runnable for
 * as long as the volatile running flag stays true.
 */
package cn.elreza.ko.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上周期执行任务的定时器：start() 后立即执行一次，之后每隔 interval 毫秒执行一次，直到 stop()。
 */
public class HandlerTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final long interval;

    private final Runnable task;

    public volatile boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                // Checked a second time because the task itself may call stop(); without this
                // check the tick would be posted again after stopping.
                if (running) {
                    handler.postDelayed(this, interval);
                }
            }
        }
    };

    public HandlerTimer(long interval, Runnable task) {
        this.interval = interval;
        this.task = task;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        // Removes a tick that is already queued, so no further run happens after stop.
        handler.removeCallbacks(tick);
    }
}
