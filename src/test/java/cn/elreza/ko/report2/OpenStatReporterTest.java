/*
 * Runs the reporting code against a StandInServer, setting static state by reflection through
 * setStatic. The first two tests clear the StatsReporter and OpenStatReporter instances, enable
 * KoReporter.uploadEnabled and seed a cache file named yyyy_MM_dd. They then call
 * KOApplicationImpl.initSupport, send one event and poll the cache file and the server. The last
 * two check that KoReporter.onError adds one entry to MobclickAgent's static errors list, and that
 * init runs when the manifest's metaData is null.
 */
package cn.elreza.ko.report2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.support.stats.StatsReporter;
import com.umeng.analytics.MobclickAgent;
import standin.server.StandInServer;

/**
 * Analytics behind the signature check: the check stops the reporting at the start; a process it lets through starts
 * it (KOApplicationImpl.initSupport), and the events reach the day's cache file and the stand-in's upload path.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OpenStatReporterTest {

    private StandInServer server;

    @After
    public void stop() {
        StatsReporter.getInstance().stop();
        server.stop();
    }

    /**
     * Null is passed as the target because the fields set are static.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void eventsReachTheDayCacheAndYesterdaysCacheIsUploaded() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        // A process that the check lets through: reporting not stopped, and yesterday's events still cached.
        setStatic(StatsReporter.class, "instance", null);
        setStatic(OpenStatReporter.class, "instance", null);
        setStatic(cn.elreza.ko.report.KoReporter.class, "uploadEnabled", true);
        File cache = new File(app.getCacheDir(), "KoReportCache");
        cache.mkdirs();
        // Same name pattern as the cache files, in the default locale; yesterday is now minus 86
        // 400 000 ms, one day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
        Files.write(new File(cache, day.format(new Date(System.currentTimeMillis() - 86400000L)) + ".txt").toPath(),
                "{\"eventId\":\"yesterday\"},".getBytes(StandardCharsets.UTF_8));
        File today = new File(cache, day.format(new Date()) + ".txt");

        KOApplicationImpl.initSupport();
        StatsReporter.onEvent("ko_test_label", "ko_test_event");

        // Both must hold: the upload arrived and today's file holds the new event's label.
        AppHost.until(() -> !server.received("wc4/eventStatReportM.do").isEmpty() && today.exists()
                && read(today).contains("ko_test_label"), 100, 10);
        assertTrue(server.received("wc4/eventStatReportM.do").get(0).get("message").getAsString()
                .contains("yesterday"));
    }

    @Test
    public void todaysCachedEventsStayWhenTheWriterStarts() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        // A process that the check lets through, started again on a day whose cache file already holds an event.
        setStatic(StatsReporter.class, "instance", null);
        setStatic(OpenStatReporter.class, "instance", null);
        setStatic(cn.elreza.ko.report.KoReporter.class, "uploadEnabled", true);
        File cache = new File(app.getCacheDir(), "KoReportCache");
        cache.mkdirs();
        File today = new File(cache, new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".txt");
        // Today's file already holds one event before initSupport; the test fails if starting the
        // writer empties it.
        Files.write(today.toPath(), "{\"eventId\":\"earlier\"},".getBytes(StandardCharsets.UTF_8));

        KOApplicationImpl.initSupport();
        StatsReporter.onEvent("ko_test_label", "ko_test_event");

        AppHost.until(() -> read(today).contains("ko_test_label"), 100, 10);
        // The file's text is the failure message, so a failure shows what was left in it.
        assertTrue(read(today), read(today).contains("earlier"));
    }

    @Test
    public void anErrorReachesUmengOnce() throws Exception {
        server = AppHost.startServer();
        setStatic(cn.elreza.ko.report.KoReporter.class, "appContext", AppHost.app());
        Field f = MobclickAgent.class.getDeclaredField("errors");
        f.setAccessible(true);
        List<?> errors = (List<?>) f.get(null);
        // The list is static, so it is emptied first; otherwise errors from earlier tests would
        // count.
        errors.clear();

        cn.elreza.ko.report.KoReporter.onError("load", new IllegalStateException("load failed"));
        assertEquals(1, errors.size());
    }

    @Test
    public void reportingStartsInAnAppWhoseManifestHasNoMetaData() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        // metaData is cleared on the package info Robolectric returns; the test passes as long as
        // init throws nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;

        cn.elreza.ko.report.KoReporter.init(app, null, "key", "channel", false);
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
