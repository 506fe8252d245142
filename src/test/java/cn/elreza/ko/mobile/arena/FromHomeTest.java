package cn.elreza.ko.mobile.arena;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** A test that starts the app from its icon as a new user, who is logged in as a guest on Home, against the stand-in. */
public abstract class FromHomeTest {

    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    protected final List<String> seen = new ArrayList<>();
    protected StandInServer server;
    protected Application app;

    @Before
    public void startToHome() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        seen.addAll(AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5, stack));
    }

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    /** Runs the app, following the screens it opens and closes, until done or about seconds of app time. */
    protected void runUntil(AppHost.Until done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !done.done(); i++) {
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
    }

    protected Activity top() {
        return AppHost.top(stack);
    }
}
