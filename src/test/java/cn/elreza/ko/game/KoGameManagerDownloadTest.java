/*
 * Downloads games through KoGameManager and the download engine from the StandInServer and checks
 * the file, the in-memory Game and the row in the game table. A download whose SHA-1 matches the
 * game's fileCid ends installed, under its package name, with no ".kod" file left. A mismatch
 * removes the game from the manager and the table and deletes the file. The second test puts the
 * device on an LTE mobile network with metered downloads disallowed. The task then only waits, and
 * disableWifiOnlyDownload lets it finish. The StandInServer is stopped after each test when one
 * was started.
 */
package cn.elreza.ko.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.elreza.ko.download.task.DownloadTaskManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.AppHost;
import standin.server.StandInServer;

/** A game downloaded through the game manager and the download engine, kept in the game table. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KoGameManagerDownloadTest {

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aDownloadedGameIsReadyWhenItsChecksumMatchesAndDroppedWhenNot() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        KoGameManager manager = KoGameManager.getInstance();
        File dir = new File(app.getFilesDir(), "games");

        String goodUrl = server.getBaseUrl() + "/res/img/mario.png";
        // The checksum is computed from the same URL the engine downloads, so it matches.
        final Game good = game(101, "mario.nes", goodUrl, dir, sha1Hex(goodUrl));
        manager.downloadGame(good, "test");
        AppHost.until(() -> good.getStatus() == Game.STATUS_INSTALLED, 100, 20);
        assertTrue(new File(dir, "mario.nes").isFile());
        // No "mario.nes.kod" file may remain beside the finished file.
        assertFalse(new File(dir, "mario.nes.kod").exists());
        // Read from the table itself, not from the manager's list.
        assertEquals(Game.STATUS_INSTALLED, stored(manager, 101).getStatus());

        String badUrl = server.getBaseUrl() + "/res/img/contra.png";
        // A well-formed 40-digit hex string that does not match the file's digest.
        final Game bad = game(102, "contra.nes", badUrl, dir, "0123456789ABCDEF0123456789ABCDEF01234567");
        manager.downloadGame(bad, "test");
        // The failed game is dropped from the manager altogether, not just marked.
        AppHost.until(() -> manager.getGameById(102) == null, 100, 20);
        assertEquals(Game.STATUS_UNINSTALLED, bad.getStatus());
        assertFalse(new File(dir, "contra.nes").exists());
        assertNull(stored(manager, 102));
    }

    @Test
    public void aGameWaitingForWifiDownloadsOnceTheMobileNetworkIsAllowed() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        KoGameManager manager = KoGameManager.getInstance();
        File dir = new File(app.getFilesDir(), "games");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Disallowing metered networks is what makes the LTE connection above insufficient.
        cn.elreza.ko.download.DownloadManager.getInstance().setMeteredAllowed(false); // "Wi-Fi only"

        String url = server.getBaseUrl() + "/res/img/mario.png";
        final Game game = game(103, "mario.nes", url, dir, sha1Hex(url));
        manager.downloadGame(game, "test");
        DownloadTaskManager tasks = DownloadTaskManager.getInstance();
        // Exactly one task exists, and it is waiting instead of running.
        AppHost.until(() -> tasks.taskMap.size() == 1 && tasks.taskMap.values().iterator().next().isWaiting(), 100, 5);
        assertFalse(new File(dir, "mario.nes").exists());

        manager.disableWifiOnlyDownload();
        AppHost.until(() -> game.getStatus() == Game.STATUS_INSTALLED, 100, 20);
        assertTrue(new File(dir, "mario.nes").isFile());
    }

    private static Game game(int id, String packageName, String url, File dir, String cid) {
        Game game = new Game();
        game.setID(id);
        game.setType(Game.TYPE_NES);
        game.setPackageName(packageName);
        game.setFileUrl(url);
        game.setFilePath(dir.getAbsolutePath());
        game.setFileCid(cid);
        return game;
    }

    private static Game stored(KoGameManager manager, int id) {
        // Returns the first row with this id straight from gameDatabase, or null when none is
        // stored.
        for (Game g : manager.gameDatabase.queryGames()) {
            if (g.getID() == id) {
                return g;
            }
        }
        return null;
    }

    /** The file's checksum as the platform gives it (fileCid): SHA-1, upper-case hex. */
    private static String sha1Hex(String url) throws Exception {
        // Reads the whole body and hashes it. Each of the 20 digest bytes becomes two upper-case
        // hex digits (a byte 0x0a gives "0A"), 40 characters in all.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new URL(url).openStream()) {
            md.update(in.readAllBytes());
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
