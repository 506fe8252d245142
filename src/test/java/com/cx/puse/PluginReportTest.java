/*
 * Tests two plugin framework paths. In the first, the app launch posts a report to the server's
 * api/app/report endpoint; in the second, InstallService broadcasts a failure for an apk path that
 * does not exist. Each test starts its own server, and the @After closes the activities left in
 * stack and stops that server.
 */
package com.cx.puse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cx.pluginlib.client.env.Constants;
import com.cx.pluginlib.client.stub.InstallService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;
import standin.server.StandInServer;

/** The plugin framework's reports and install broadcasts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PluginReportTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private StandInServer server;

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    @Test
    public void theLauncherReportsTheHostLaunchToTheStandIn() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();

        // Launches the app's launcher intent and keeps it running until the server has received a
        // report on api/app/report.
        AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5, stack,
                () -> !server.received("api/app/report").isEmpty());

        // The report arrives as a jsondata field holding JSON text, which is parsed again to reach
        // the event list. The first event must carry apk_org and type 4, and device_id must not be
        // empty.
        JsonObject report = JsonParser.parseString(
                server.received("api/app/report").get(0).get("jsondata").getAsString()).getAsJsonObject();
        JsonObject event = report.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("cn_elreza_ko_mobile_arena", event.get("apk_org").getAsString());
        assertEquals(4, event.get("type").getAsInt());
        assertFalse(report.get("device_id").getAsString().isEmpty());
    }

    @Test
    public void aFailedInstallIsBroadcastAsAddedFailed() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        List<Intent> heard = new ArrayList<>();
        // Registered before the service runs so that the failure broadcast is caught; heard
        // collects every matching intent.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(PluginsManager.ACTION_PLUGIN_ADDED_FAILED));

        // Creates InstallService and delivers an install-package intent whose data points at a
        // missing file, with start id 1.
        Robolectric.buildService(InstallService.class, new Intent(Constants.ACTION_INSTALL_PACKAGE)
                .setData(android.net.Uri.parse("file:///no/such/game.apk"))).create().startCommand(0, 1);
        AppHost.until(() -> !heard.isEmpty(), 0, 2);

        assertTrue(heard.get(0).hasExtra(PluginsManager.KEY_ERROR_MSG));
    }
}
