package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;
import standin.server.StandInServer;

/** "Check update" in Settings: the stand-in's newer version opens the upgrade screen; the latest one is said so. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUpgradeTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> seen = new ArrayList<>();
    private StandInServer server;
    private Application app;

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    @Test
    public void aNewerVersionOpensTheUpgradeScreen() throws Exception {
        checkUpdate(new StandInServer());
        runUntil(() -> top().equals("NewUpgradeActivity"));
        assertEquals("Faster matches and two new games",
                ((android.widget.TextView) AppHost.top(stack).findViewById(R.id.upgrade_message_tv)).getText().toString());

        // "upgrade now": the APK is downloaded and handed to the system installer
        AppHost.top(stack).findViewById(R.id.upgradle_bt_confirm).performClick();
        Intent installer = null;
        for (int i = 0; i < 100 && installer == null; i++) {
            AppHost.step();
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
                installer = next;
            } else {
                AppHost.follow(app, stack, seen);
            }
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(new File(installer.getData().getPath()).isFile());
    }

    @Test
    public void theLatestVersionIsSaidToBeUpToDate() throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        for (File f : StandInServer.defaultDataDir().listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        File misc = new File(data, "misc.json");
        Files.write(misc.toPath(), new String(Files.readAllBytes(misc.toPath()), StandardCharsets.UTF_8)
                .replace("\"latest_vercode\": 2", "\"latest_vercode\": 1").getBytes(StandardCharsets.UTF_8));
        checkUpdate(new StandInServer(0, data));
        runUntil(() -> ShadowToast.showedToast(app.getString(R.string.ko_setting_update_is_latest)));
        assertEquals("SettingActivity", top());
    }

    /** From Home the user opens Settings and taps "check update". */
    private void checkUpdate(StandInServer standIn) throws Exception {
        server = AppHost.startServer(standIn);
        app = AppHost.app();
        seen.addAll(AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5, stack));
        seen.addAll(AppHost.run(app, new Intent(app, SettingActivity.class), 1, stack));
        AppHost.top(stack).findViewById(R.id.setting_check_update).performClick();
    }

    private String top() {
        return AppHost.top(stack).getClass().getSimpleName();
    }

    private void runUntil(AppHost.Until until) throws Exception {
        for (int i = 0; i < 100 && !until.done(); i++) {
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
        assertTrue("not reached; top " + top() + ", seen " + seen, until.done());
    }
}
