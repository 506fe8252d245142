/*
 * Stand-in for xUtils3 (org.xutils; not served here): org.xutils.common.task.PriorityExecutor, a
 * thread pool of a fixed size whose waiting tasks run first-in-first-out (fifo) or newest first.
 * Only the members the project calls.
 */
package org.xutils.common.task;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityExecutor implements Executor {
    private static final AtomicInteger POOL_COUNT = new AtomicInteger();

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor pool;

    public PriorityExecutor(int poolSize, final boolean fifo) {
        final int poolId = POOL_COUNT.incrementAndGet();
        // Waiting tasks are ordered only by submission sequence; the xUtils3 executor ranks them
        // by task priority first, which this stub gives no way to set.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(16, new java.util.Comparator<Runnable>() {
            @Override
            public int compare(Runnable a, Runnable b) {
                long sa = ((Ordered) a).seq;
                long sb = ((Ordered) b).seq;
                int order = sa < sb ? -1 : (sa == sb ? 0 : 1);
                return fifo ? order : -order;
            }
        });
        pool = new ThreadPoolExecutor(poolSize, poolSize, 30L, TimeUnit.SECONDS, queue, new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "xTID-" + poolId + "-" + threadCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        pool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(new Ordered(command, sequence.getAndIncrement()));
    }

    private static final class Ordered implements Runnable {
        final Runnable task;
        final long seq;

        Ordered(Runnable task, long seq) {
            this.task = task;
            this.seq = seq;
        }

        @Override
        public void run() {
            task.run();
        }
    }
}
