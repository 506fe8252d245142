package cn.elreza.ko.crash;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;

/** A crash in the loop the crash manager runs reaches the earlier default handler unless its trace names an ignored message. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashManagerTest {

    @Test
    public void crashesNamingAnIgnoredMessageAreNotPassedOn() throws Exception {
        AppHost.app();
        final CrashManager crashes = CrashManager.getInstance();
        final List<Throwable> passedOn = new CopyOnWriteArrayList<Throwable>();
        final CountDownLatch done = new CountDownLatch(1);
        crashes.defaultHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
                done.countDown();
                throw new ThreadDeath(); // ends the loop thread
            }
        };
        // the app ignores this message from its start (KoMobileApplicationLike)
        final RuntimeException ignored = new IllegalStateException("in com.duoku.platform.util.q.a");
        final RuntimeException other = new IllegalStateException("a real crash");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Handler loop = new Handler(Looper.myLooper());
                // both are queued before the loop runs, so the second is not posted to a loop the first ended
                loop.post(new Runnable() {
                    @Override
                    public void run() {
                        throw ignored;
                    }
                });
                loop.post(new Runnable() {
                    @Override
                    public void run() {
                        throw other;
                    }
                });
                crashes.loopSafely(); // as on the main thread of a device, where the host does not run the loop
            }
        });
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
            }
        });
        allowLoopAgain();
        thread.start();
        done.await(10, TimeUnit.SECONDS);
        thread.join(5000);

        assertEquals(1, passedOn.size());
        assertEquals(other, passedOn.get(0));
    }

    /** The host marked the one loop as started (AppHost.app); this test runs it on a thread of its own. */
    private static void allowLoopAgain() throws ReflectiveOperationException {
        Field started = CrashManager.class.getDeclaredField("isStart");
        started.setAccessible(true);
        started.setBoolean(CrashManager.getInstance(), false);
    }
}
