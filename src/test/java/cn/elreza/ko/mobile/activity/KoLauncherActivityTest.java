/*
 * Starts the app from its launch intent against a StandInServer and checks where the launcher
 * sends the user: with permissions granted to the login screen, with them denied to an empty
 * stack, with no network to Home without login and without asking for ads, and when an ad shows,
 * to the screen its cmdType names. AppHost.grantPermissions is static and is reset in stop, along
 * with closing the stack and stopping the server. The ad test rewrites ads.json in a temp copy of
 * the server's data for each cmdType from 1 to 6.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.api.AdManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.KoMobileApplication;
import cn.elreza.ko.mobile.arenalibrary.R;
import standin.server.StandInServer;

/** The launcher: permissions, network, the ad and where it hands on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KoLauncherActivityTest {

    /**
     * Controllers of the activities opened, closed by stop after each test.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private StandInServer server;

    @After
    public void stop() {
        AppHost.closeAll(stack);
        // Reset because a value set by one test would carry over to the next.
        AppHost.grantPermissions = true;
        server.stop();
    }

    private Intent launcher(Application app) {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void theStartOpensTheLauncherOfTheAppAndHandsOnToTheLoginScreen() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();

        List<String> seen = AppHost.run(app, launcher(app), 1, stack);

        assertTrue(app instanceof KoMobileApplication);
        // The launcher shows twice, with AcpActivity in between, before handing on to login.
        assertEquals("[KoLauncherActivity, AcpActivity, KoLauncherActivity, KoThirdLoginActivity]", seen.toString());
    }

    @Test
    public void deniedPermissionsCloseTheLauncher() throws Exception {
        server = AppHost.startServer();
        // Set before the launch so the permission request is refused.
        AppHost.grantPermissions = false;
        Application app = AppHost.app();

        List<String> seen = AppHost.run(app, launcher(app), 2, stack);

        // Nothing is left open, and login was never reached.
        assertTrue(stack.isEmpty());
        assertFalse(seen.contains("KoThirdLoginActivity"));
    }

    @Test
    public void withoutNetworkNoAdIsAskedForAndHomeOpensWithoutLogin() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, as the app sees the connectivity service.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Cleared first, so the null afterwards shows that no ad was fetched.
        AdManager.getInstance().ads = null;

        List<String> seen = AppHost.run(app, launcher(app), 3, stack);

        assertEquals(null, AdManager.getInstance().ads);
        assertEquals("[KoLauncherActivity, AcpActivity, KoLauncherActivity, KoThirdLoginActivity, AcpActivity,"
                + " HomeActivity]", seen.toString());
        assertFalse(UserAccountManager.getInstance().isLogin());
    }

    /** A logged-in user past the guide's first step sees the ad; a tap opens what its cmdType names. */
    @Test
    public void theAdOpensWhatItsCmdTypeNames() throws Exception {
        // A temp copy of the data, so ads.json can be rewritten for each round without touching
        // the defaults.
        File data = Files.createTempDirectory("standin").toFile();
        for (File f : StandInServer.defaultDataDir().listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        server = AppHost.startServer(new StandInServer(0, data));
        Application app = AppHost.app();
        // A first run that logs in and moves past the guide's first step, so later starts show the
        // ad.
        AppHost.run(app, launcher(app), 8, stack);
        // Indexed by cmdType - 1: type 1 opens WebViewActivity, and so on up to type 6,
        // RaceHallActivity.
        String[] opens = {"WebViewActivity", "GameDetailActivityS", "BattleDetailActivity", "NoticeListActivity",
                "HomeActivity", "RaceHallActivity"};
        for (int cmdType = 1; cmdType <= 6; cmdType++) {
            AppHost.closeAll(stack);
            // Read from the default file each round, so each rewrite starts from the original.
            // replaceAll sets every cmdType entry in it.
            String ads = new String(Files.readAllBytes(new File(StandInServer.defaultDataDir(), "ads.json").toPath()),
                    StandardCharsets.UTF_8).replaceAll("\"cmdType\": \\d+", "\"cmdType\": " + cmdType);
            Files.write(new File(data, "ads.json").toPath(), ads.getBytes(StandardCharsets.UTF_8));
            // Runs until the ad layout is VISIBLE on the launcher on top.
            AppHost.run(app, launcher(app), 3, stack, new AppHost.Until() {
                @Override
                public boolean done() {
                    return AppHost.top(stack).findViewById(R.id.ko_advertisement_rty).getVisibility() == View.VISIBLE;
                }
            });
            Activity shown = AppHost.top(stack);
            assertEquals("KoLauncherActivity", shown.getClass().getSimpleName());
            shown.findViewById(R.id.ko_advertisement_image_iv).performClick();
            // getNextStartedActivity removes the intent from the queue, so each round reads only
            // its own tap's intent.
            Intent opened = shadowOf(app).getNextStartedActivity();
            // The greedy ".*\\." removes everything up to the last dot, leaving the bare class
            // name to compare.
            assertEquals("type " + cmdType, opens[cmdType - 1], opened.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
    }
}
