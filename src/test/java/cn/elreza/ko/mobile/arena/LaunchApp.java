package cn.elreza.ko.mobile.arena;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.StandInServer;

/**
 * The app's start, with Robolectric as the host: run it with {@code mvn test -Dtest=LaunchApp}.
 * <p>
 * Starts the stand-in server and writes the server setting as a device would have it, lets Robolectric create the
 * Application that the manifest names, starts the activity of the MAIN/LAUNCHER filter found through the
 * PackageManager, runs the main looper for some seconds of app time while following the screens that the app opens by
 * itself, prints each activity that comes to the top, and draws each screen into target/screenshots/. Then the user
 * leaves and starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /** App time to run, in seconds; -Dlaunch.seconds overrides it. */
    private static final int SECONDS = Integer.getInteger("launch.seconds", 12);

    /**
     * Starts from the icon: the first one as a new user, the second one (same process, the user logged in) through
     * the launcher's ad; -Dlaunch.starts overrides it.
     */
    private static final int STARTS = Integer.getInteger("launch.starts", 2);

    private StandInServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHost.screenshots = new File("target/screenshots");
        for (int start = 1; start <= STARTS; start++) {
            if (start > 1) {
                AppHost.closeAll(stack);
                System.out.println("The user leaves the app and starts it again from its icon");
            }
            List<String> seen = AppHost.run(app, new Intent(main), SECONDS, stack);
            System.out.println("Start " + start + ", activities that came to the top: " + seen);
        }
        Activity top = AppHost.top(stack);
        if (top == null) {
            System.out.println("No activity left: the app has closed");
        } else {
            File png = AppHost.screenshot(top, new File(AppHost.screenshots, top.getClass().getSimpleName() + ".png"));
            System.out.println("Screenshot: " + png.getAbsolutePath() + " (each screen as last seen beside it)");
        }
    }
}
