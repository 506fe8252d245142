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
        final Handler[] loop = new Handler[1];
        final CountDownLatch ready = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                loop[0] = new Handler(Looper.myLooper());
                ready.countDown();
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
        ready.await(5, TimeUnit.SECONDS);

        // the app ignores this message from its start (KoMobileApplicationLike)
        final RuntimeException ignored = new IllegalStateException("in com.duoku.platform.util.q.a");
        final RuntimeException other = new IllegalStateException("a real crash");
        loop[0].post(new Runnable() {
            @Override
            public void run() {
                throw ignored;
            }
        });
        loop[0].post(new Runnable() {
            @Override
            public void run() {
                throw other;
            }
        });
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
