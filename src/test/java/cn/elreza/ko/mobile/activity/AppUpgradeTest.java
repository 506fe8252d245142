/*
 * Drives the app under Robolectric against a StandInServer to check "check update" from Settings:
 * a newer version opens NewUpgradeActivity, the installed one gets a toast, a declined one comes
 * back when leaving Home, and a type 3 one hides its cancel button. Each test first calls start,
 * which records the server and application and launches from the icon until HomeActivity is on
 * top. From then on runUntil moves the app forward by stepping AppHost and following newly started
 * activities into the shared stack, with their names logged in seen. The @After method closes
 * every controller in stack and stops the server, so every test must call start before anything
 * else.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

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
import cn.elreza.ko.support.update.UpdateChecker;
import standin.server.StandInServer;

/**
 * "Check update" in Settings: the stand-in's newer version opens the upgrade screen; the latest one is said so; one put
 * off is offered again on leaving Home; a mandatory one (type 3) can't be put off.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUpgradeTest {

    /**
     * Activity controllers opened during a test: AppHost.run and AppHost.follow add to them, top()
     * reads the current screen from them, and stop closes them all.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Simple names of the activities started so far, passed to run and follow; this class reads it
     * only in runUntil's failure message, to show the path taken.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Set by start; stop calls server.stop(), so a test that never calls start would fail there.
     */
    private StandInServer server;
    private Application app;

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    @Test
    public void aNewerVersionOpensTheUpgradeScreen() throws Exception {
        // The default data offers latest_vercode 2; the second test lowers it to 1 to get the
        // up-to-date case.
        start(new StandInServer());
        checkUpdate();
        // The check answers asynchronously, so the test polls rather than asserting right after
        // the tap.
        runUntil(() -> top().equals("NewUpgradeActivity"));
        assertEquals("Faster matches and two new games",
                ((android.widget.TextView) AppHost.top(stack).findViewById(R.id.upgrade_message_tv)).getText().toString());

        // "upgrade now": the APK is downloaded and handed to the system installer
        AppHost.top(stack).findViewById(R.id.upgradle_bt_confirm).performClick();
        // The installer intent only comes after several steps. Each round peeks, which leaves the
        // intent queued: the matching one is kept, and any other is left for AppHost.follow to
        // open. At most 100 rounds.
        Intent installer = null;
        for (int i = 0; i < 100 && installer == null; i++) {
            AppHost.step();
            Intent next = shadowOf(app).peekNextStartedActivity();
            // The MIME type Android uses for package archives, so only the hand-off to the
            // installer matches.
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
                installer = next;
            } else {
                AppHost.follow(app, stack, seen);
            }
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // A file Uri whose path exists shows the APK was written to local storage before it was
        // handed on.
        assertTrue(new File(installer.getData().getPath()).isFile());
    }

    @Test
    public void theLatestVersionIsSaidToBeUpToDate() throws Exception {
        // misc.json is copied with its "latest_vercode": 2 rewritten to 1, so the server reports
        // no newer version.
        start(new StandInServer(0, data("\"latest_vercode\": 2", "\"latest_vercode\": 1")));
        checkUpdate();
        runUntil(() -> ShadowToast.showedToast(app.getString(R.string.ko_setting_update_is_latest)));
        // No upgrade screen opened, so Settings is still on top.
        assertEquals("SettingActivity", top());
    }

    @Test
    public void aNewerVersionPutOffIsOfferedOnLeavingHome() throws Exception {
        start(new StandInServer());
        // leaving Home offers the shortcut first: not again, closed; with no update known, Home leaves
        leaveHome();
        ((CheckBox) AppHost.top(stack).findViewById(R.id.prompt_dialog_checkbox)).setChecked(true);
        AppHost.top(stack).findViewById(R.id.ko_close_iv).performClick();
        // With "not again" checked, closing the prompt returns to Home; the next leaveHome then
        // exits, and the stack empties.
        runUntil(() -> top().equals("HomeActivity"));
        leaveHome();
        runUntil(() -> stack.isEmpty());

        // A fresh launch from the icon. This time the newer version is found and put off with
        // cancel.
        openFromIcon();
        checkUpdate();
        runUntil(() -> top().equals("NewUpgradeActivity"));
        AppHost.top(stack).findViewById(R.id.upgradle_bt_cancel).performClick();
        runUntil(() -> top().equals("SettingActivity"));
        AppHost.top(stack).onBackPressed();
        runUntil(() -> top().equals("HomeActivity"));
        leaveHome();
        // Now that an update is known, leaving Home shows a tips dialog instead of exiting.
        runUntil(() -> top().equals("KoTipsDialogActivity"));
        Button update = (Button) AppHost.top(stack).findViewById(R.id.ko_go_work);
        assertEquals(app.getString(R.string.ko_quit_and_update), update.getText().toString());
        update.performClick();
        // The dialog's button closes every screen, and the APK path cached by UpdateChecker must
        // exist on disk.
        runUntil(() -> stack.isEmpty() && new File(UpdateChecker.getInstance().getCachedInfo().apkPath).isFile());
    }

    @Test
    public void aMandatoryUpdateCannotBePutOff() throws Exception {
        // "type": 0 becomes 3 in misc.json, the value the class comment calls mandatory.
        start(new StandInServer(0, data("\"type\": 0", "\"type\": 3")));
        checkUpdate();
        runUntil(() -> top().equals("NewUpgradeActivity"));
        // GONE, not just disabled: the cancel button takes up no space at all.
        assertEquals(View.GONE, AppHost.top(stack).findViewById(R.id.upgradle_bt_cancel).getVisibility());
        // back is no way out either; once it downloads, the download can't be stopped
        AppHost.top(stack).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.top(stack).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.step();
        assertFalse(AppHost.top(stack).isFinishing());
        AppHost.top(stack).findViewById(R.id.upgradle_bt_confirm).performClick();
        // After confirming, the progress text is on screen and the delete button is gone, so the
        // download can't be cancelled.
        assertTrue(AppHost.top(stack).findViewById(R.id.upgrade_text_pb).isShown());
        assertEquals(View.GONE, AppHost.top(stack).findViewById(R.id.upgrade_delete_btn).getVisibility());
    }

    /** The user presses back on Home's own tab, and once more after its "press again". */
    private void leaveHome() throws Exception {
        // At most two presses. It stops early once Home is no longer on top, for example when a
        // dialog or exit follows the first press. Each press is stepped and followed so a new
        // screen joins stack.
        for (int i = 0; i < 2 && top().equals("HomeActivity"); i++) {
            AppHost.top(stack).onBackPressed();
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
    }

    /** The stand-in's data with one text of misc.json replaced. */
    private static File data(String text, String replacement) throws Exception {
        // Every default data file is copied into a new temp directory, so the rewrite below never
        // changes the shared default data.
        File data = Files.createTempDirectory("standin").toFile();
        for (File f : StandInServer.defaultDataDir().listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        File misc = new File(data, "misc.json");
        // String.replace changes every occurrence. If text is missing, the file is written back
        // unchanged and the test runs on the default data.
        Files.write(misc.toPath(), new String(Files.readAllBytes(misc.toPath()), StandardCharsets.UTF_8)
                .replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        return data;
    }

    /** The app's first start, from its icon, against standIn. */
    private void start(StandInServer standIn) throws Exception {
        server = AppHost.startServer(standIn);
        app = AppHost.app();
        openFromIcon();
    }

    private void openFromIcon() throws Exception {
        // The package's launch intent, as the icon sends it, run until HomeActivity is on top; the
        // names it reports join seen.
        seen.addAll(AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 20, stack,
                () -> top().equals("HomeActivity")));
    }

    /** From Home the user opens Settings and taps "check update". */
    private void checkUpdate() throws Exception {
        // Settings is opened directly on top of Home rather than through Home's UI.
        seen.addAll(AppHost.run(app, new Intent(app, SettingActivity.class), 1, stack));
        AppHost.top(stack).findViewById(R.id.setting_check_update).performClick();
    }

    private String top() {
        // Returns "none" on an empty stack, so conditions and failure messages still work after
        // every screen has closed.
        return stack.isEmpty() ? "none" : AppHost.top(stack).getClass().getSimpleName();
    }

    private void runUntil(AppHost.Until until) throws Exception {
        // Up to 100 step-and-follow rounds, stopping as soon as until holds. The assert after the
        // loop reports the top screen and seen if the condition never held.
        for (int i = 0; i < 100 && !until.done(); i++) {
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
        assertTrue("not reached; top " + top() + ", seen " + seen, until.done());
    }
}
