/*
 * Runs NotifyingService under Robolectric against a StandInServer whose race data is edited so
 * race 1 of game 1002 begins 30 s from now, then checks the shadow NotificationManager.
 * appWithScheduledRace must come first: it prepares the data, starts the server and waits until
 * RaceManager has the race list. start feeds each request to one ServiceController kept for the
 * whole test, and stop destroys it and the server afterwards. The last test starts
 * GameHelperService instead and checks its inner service.
 */
package cn.elreza.ko.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.vo.RaceDetail;
import cn.elreza.ko.tv.dispatch.TimeUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import standin.server.StandInServer;

/** The race notifications (types 1, 2 and 101) and the keep-alive service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NotifyingServiceTest {

    /**
     * Assigned by every test, because stop calls server.stop without a null check.
     */
    private StandInServer server;
    /**
     * Built by the first start call and reused by later ones, so all requests in a test reach one
     * service instance; it stays null in the keep-alive test.
     */
    private ServiceController<NotifyingService> service;

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** The stand-in schedules race 1 of game 1002 to begin in 30 s. */
    private Application appWithScheduledRace() throws Exception {
        // The default data is copied into a fresh temporary directory so the edit below leaves the
        // shared files untouched; only top-level files are copied.
        File data = Files.createTempDirectory("standin").toFile();
        for (File f : StandInServer.defaultDataDir().listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            }
        }
        // Begin time is now plus 30 000 ms, in the same text form as the data file's dates.
        String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 30000));
        // replaceFirst only matches an empty array written with exactly one space after the colon;
        // if races.json differs, nothing is replaced and no race is scheduled.
        String races = new String(Files.readAllBytes(new File(data, "races.json").toPath()), StandardCharsets.UTF_8)
                .replaceFirst("\"raceSchedule\": \\[\\]", "\"raceSchedule\": [{\"beginTime\": \"" + begin + "\"}]");
        Files.write(new File(data, "races.json").toPath(), races.getBytes(StandardCharsets.UTF_8));
        server = AppHost.startServer(new StandInServer(0, data));
        Application app = AppHost.app();
        boolean[] loaded = {false};
        RaceManager.getInstance().requestAllRaceList(app, new RaceManager.RaceListListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(RaceDetail[] races) {
                loaded[0] = true;
            }
        });
        // Later steps look races up through RaceManager, so the list must be loaded before any
        // notification is started.
        AppHost.until(() -> loaded[0], 100, 5);
        return app;
    }

    /** NotifyingService.start as the app calls it; the host runs the service it asked for. */
    private void start(Application app, int type, long interval) {
        NotifyingService.start(type, app, 1, interval);
        // Robolectric records the requested service start instead of running it, so the intent is
        // read back and delivered by hand.
        Intent started = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(NotifyingService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
    }

    @Test
    public void aRaceIsNotifiedWhenItOpensAndWhenTheRankChangesAndCancelled() throws Exception {
        Application app = appWithScheduledRace();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        start(app, NotifyingService.typeOpenRace, 60000L);
        AppHost.until(() -> shadowOf(nm).size() == 1, 10, 3);
        assertEquals("Weekly cup", shadowOf(nm).getNotification(1).extras.getString("android.title"));
        // Cancelling is checked at once, without waiting, so typeCancel must clear the
        // notification during startCommand.
        start(app, NotifyingService.typeCancel, 0L);
        assertEquals(0, shadowOf(nm).size());

        // The key is race id then game id, "1" + "1002" = "11002"; true marks the user as opted
        // into that race.
        SharedPreferenceUtils.setBoolean(app, "1" + "1002", true);
        start(app, NotifyingService.typeRankChange, 60000L);
        AppHost.until(() -> shadowOf(nm).size() == 1, 10, 3);
    }

    @Test
    public void aPendingRaceNoticeKeepsItsOwnRaceWhenAnotherRaceIsScheduled() throws Exception {
        Application app = appWithScheduledRace();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferenceUtils.setBoolean(app, "1" + "1002", true);

        // race 1's rank notice is due in 3 s; race 2 (game 1001, not opted in) is scheduled meanwhile
        long begin = TimeUtils.parseDateTime(RaceManager.getInstance().getRaceById(1).raceSchedule[0].beginTime);
        // The interval is begin − now − 3000: with the race about 30 000 ms away it comes to
        // roughly 27 000 ms.
        start(app, NotifyingService.typeRankChange, begin - System.currentTimeMillis() - 3000L);
        // Sent directly because start always passes race id 1; its intent still reaches the same
        // service instance.
        NotifyingService.start(NotifyingService.typeRankChange, app, 2, 60000L);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);

        AppHost.until(() -> shadowOf(nm).size() == 1, 10, 8);
        // The PendingIntent is unwrapped to the intent it would open, whose ids must still name
        // race 1 of game 1002 after race 2 was requested.
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("1002 1", open.getIntExtra("game_id", 0) + " " + open.getIntExtra("match_id", 0));
    }

    @Test
    public void theKeepAliveServiceStartsItsInnerServiceInTheForeground() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        ServiceController<GameHelperService> helper = Robolectric.buildService(GameHelperService.class).create();
        helper.startCommand(0, 1);
        Intent inner = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GameHelperService.InnerService.class, inner).create().startCommand(0, 1);

        assertEquals(GameHelperService.InnerService.class.getName(), inner.getComponent().getClassName());
        assertTrue(shadowOf(helper.get()).isLastForegroundNotificationAttached());
    }
}
