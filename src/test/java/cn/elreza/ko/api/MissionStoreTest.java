/*
 * With no active network, mission reports are stored in the mission table instead of sent. Two
 * identical reports for code 6 leave one row, keyed by RequestKey(6).buildKey(). Removing cached
 * mission 6 empties the query again.
 */
package cn.elreza.ko.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.db.MissionDao;
import cn.elreza.ko.mobile.arena.AppHost;

/** Mission reports made without a network wait in the mission table, once each, until a screen drops them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionStoreTest {

    @Test
    public void anOfflineReportIsStoredOnceAndDroppedWithItsMission() {
        Application app = AppHost.app();
        // Null active network info makes the device offline for the manager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MissionManager missions = MissionManager.getInstance();
        missions.incrementProgress(6); // as a loaded mission list with a code-6 mission does

        missions.reportMission(new RequestKey(6), false);
        // The duplicate report must not add a second row.
        missions.reportMission(new RequestKey(6), false);

        List<RequestKey> stored = MissionDao.getInstance().queryMissions(0);
        assertEquals(1, stored.size());
        assertEquals(6, stored.get(0).type);
        assertEquals(new RequestKey(6).buildKey(), stored.get(0).key);

        missions.removeCachedMission(6);
        assertTrue(MissionDao.getInstance().queryMissions(0).isEmpty());
    }
}
