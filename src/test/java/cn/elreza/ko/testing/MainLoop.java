package cn.elreza.ko.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app's paused main loop while background work (downloads, HTTP calls) goes on in real time. */
public final class MainLoop {

    private MainLoop() {
    }

    /** Idles the main looper in steps of stepMs app time until done holds; fails after about maxSeconds of real time. */
    public static void until(BooleanSupplier done, long stepMs, int maxSeconds) throws InterruptedException {
        for (int i = 0; i < maxSeconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("condition not reached in " + maxSeconds + " s");
        }
    }
}
