package cn.elreza.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.elreza.ko.mobile.arena.AppHost;
import standin.server.StandInServer;

/** The permissions refused at the start, then granted in the system settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionRequesterTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private StandInServer server;

    @After
    public void stop() {
        AppHost.closeAll(stack);
        AppHost.grantPermissions = true;
        AppHost.refusalButton = DialogInterface.BUTTON_NEGATIVE;
        server.stop();
    }

    @Test
    public void refusedThenGrantedInTheSettingsGoesOnToHome() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        AppHost.grantPermissions = false;
        AppHost.refusalButton = DialogInterface.BUTTON_POSITIVE;
        List<String> seen = AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()),
                1, stack);
        Activity acp = AppHost.top(stack);
        Intent settings = shadowOf(acp).getNextStartedActivityForResult().intent;

        // In the settings the user grants the storage permission only; back in the app, asked again, the phone's.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.grantPermissions = true;
        shadowOf(acp).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppHost.follow(app, stack, seen);
        // on to Home, then a few seconds more as a user stays there, so that Home's loads end before the stand-in stops
        for (int i = 0, atHome = 0; i < 80 && atHome < 30; i++, atHome += seen.contains("HomeActivity") ? 1 : 0) {
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }

        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("[KoLauncherActivity, AcpActivity, KoLauncherActivity, KoThirdLoginActivity]",
                seen.subList(0, 4).toString());
        assertEquals("HomeActivity", seen.get(seen.size() - 1));
    }

    /** The system's request is interrupted (Android hands back no answer, empty arrays): the start ends as on a refusal. */
    @Test
    public void anInterruptedRequestEndsTheStart() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        List<String> seen = AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()),
                0, stack);
        AppHost.follow(app, stack, seen);
        Activity acp = AppHost.top(stack);
        ReflectionHelpers.callInstanceMethod(Activity.class, acp, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 56), ClassParameter.from(Intent.class, null));

        assertEquals("[KoLauncherActivity, AcpActivity]", seen.toString());
        assertTrue(acp.isFinishing());
        assertTrue(stack.get(0).get().isFinishing());
    }
}
