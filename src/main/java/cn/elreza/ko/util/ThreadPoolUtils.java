/*
 * Holds one lazily created, process-wide cached thread pool for background Runnables. The pool
 * reuses idle threads and creates new ones when none are free. Its threads are named ko-pool-1,
 * ko-pool-2 and so on, and are daemons.
 */
package cn.elreza.ko.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享线程池 for short background jobs.
 */
public class ThreadPoolUtils {

    /**
     * Created on the first getInstance call. The synchronized getter keeps two threads from
     * creating two pools.
     */
    private static ThreadPoolUtils instance;

    private final ExecutorService executor;

    private ThreadPoolUtils() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ko-pool-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive when only pool threads remain.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized ThreadPoolUtils getInstance() {
        if (instance == null) {
            instance = new ThreadPoolUtils();
        }
        return instance;
    }

    /**
     * 在线程池中执行
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
