/*
 * Drives GameManageActivity with two games from the games tab: Street Duel installed and Sky Racer
 * held mid-download by the server. It pauses, resumes and finishes Sky Racer, starts Street Duel,
 * updates an older Sky Racer build and deletes Street Duel, checking status through KoGameManager
 * after each step. A second test calls GameListManager's private GameListCallback by reflection to
 * show that an empty list from the server replaces the old one and is passed on. The stack,
 * server, runUntil and row helpers come from FromHomeTest.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.entry.GameList;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import com.google.gson.Gson;
import com.cx.puse.PluginsManager;

/** The game management screen with two games: start one, pause and resume the other's download, update, delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameManageTest extends FromHomeTest {

    private KoGameManager manager;

    @Before
    public void takeTheGameManager() {
        // A fresh reference per test to the shared KoGameManager singleton that the app updates.
        manager = KoGameManager.getInstance();
    }

    /** Runs before the screens close and the server stops. */
    @After
    public void releaseDownloads() {
        // Clears any hold, since a failed test may stop while a download is held.
        server.holdDownloads(false);
    }

    @Test
    public void twoGamesAreStartedPausedResumedUpdatedAndDeleted() throws Exception {
        // from the games tab: one game downloaded and installed, the other under way on a slow line
        ((RadioButton) ((HomeActivity) top()).tabBar.getChildAt(3)).setChecked(true);
        // The games tab fills its list asynchronously; the row only exists once the list is
        // loaded.
        runUntil(() -> gamesTabRow("Street Duel") != null);
        gamesTabRow("Street Duel").findViewById(R.id.online_games_item_btn_status).performClick();
        runUntil(() -> status(1001) == Game.STATUS_INSTALLED);
        // Held before Sky Racer starts, so it stays under way and the manage screen sees it
        // unfinished.
        server.holdDownloads(true);
        gamesTabRow("Sky Racer").findViewById(R.id.online_games_item_btn_status).performClick();
        // Status 0 or 1: the states this test treats as under way while the server holds the
        // download.
        runUntil(() -> status(1002) == 0 || status(1002) == 1);

        top().findViewById(R.id.game_manage_btn_entrance).performClick();
        runUntil(() -> topName().equals("GameManageActivity") && manageRow("Sky Racer") != null);
        // the rows are drawn, each its own tap area, with the game's name and its delete button
        ListView rows = (ListView) top().findViewById(R.id.game_manage_lv_games);
        // Heights are checked only after a layout pass; more than one child means both games' rows
        // are present.
        runUntil(() -> rows.getChildCount() > 1 && rows.getChildAt(0).getHeight() > 0);
        View row = rows.getChildAt(0).findViewById(R.id.game_manage_item_root_lty);
        assertTrue(row.getHeight() > 0 && row.findViewById(R.id.game_manage_item_btn_delete).getHeight() > 0);
        assertTrue(((TextView) row.findViewById(R.id.game_manage_item_tv_name)).getText().length() > 0);

        manageRow("Sky Racer").findViewById(R.id.game_manage_item_btn_status).performClick();
        // The first tap on the under-way row pauses it.
        runUntil(() -> status(1002) == Game.STATUS_PAUSE_DOWNLOAD);
        // Continue resumes the paused download (the row reads its game's new status), then the line lets it through
        manageRow("Sky Racer").findViewById(R.id.game_manage_item_btn_status).performClick();
        runUntil(() -> status(1002) == 0 || status(1002) == 1);
        // One extra step so the row redraws with the resumed status before it is captured.
        AppHost.step();
        AppHost.look(top().getWindow().getDecorView(), "GameManageAfterContinue");
        server.holdDownloads(false);
        // Releasing the hold lets the resumed download run to installed.
        runUntil(() -> status(1002) == Game.STATUS_INSTALLED);

        manageRow("Street Duel").findViewById(R.id.game_manage_item_btn_status).performClick();
        runUntil(() -> topName().equals("StubGameActivity"));
        top().onBackPressed();
        runUntil(() -> topName().equals("GameManageActivity"));

        // an older build is installed: the button updates it to the server's version
        Game older = copy(manager.getGameById(1002));
        older.setVersionCode(1);
        // Put back at the same index in manager.games, so getGameById returns the older build.
        manager.games.set(manager.games.indexOf(manager.getGameById(1002)), older);
        // Counts server requests for this APK before the tap; the update must add exactly one.
        int downloads = downloads("example.game.skyracer.apk");
        manageRow("Sky Racer").findViewById(R.id.game_manage_item_btn_status).performClick();
        // Version code 3 is the server's version, so the update is complete once the installed
        // game reports it.
        runUntil(() -> status(1002) == Game.STATUS_INSTALLED && manager.getGameById(1002).getVersionCode() == 3);
        assertEquals(downloads + 1, downloads("example.game.skyracer.apk"));

        manageRow("Street Duel").findViewById(R.id.game_manage_item_btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deletion waits for this confirm in the latest dialog.
        confirm.findViewById(R.id.prompt_dialog_bt_confirm).performClick();
        runUntil(() -> manager.getGameById(1001) == null);
        // The plugin engine no longer has the package, and the manage list drops its row.
        assertFalse(PluginsManager.getInstance().isPluginInstalled(app, "example.game.streetduel"));
        assertNull(manageRow("Street Duel"));
    }

    @Test
    public void anEmptyGameListFromTheServerReplacesTheOldOneAndIsReported() throws Exception {
        // Starts from a one-item list, so an empty reply must visibly replace it.
        GameListManager.getInstance().games = new GameList.GameListItem[] {new GameList.GameListItem()};
        Response<GameList> response = new Response<>(0, "", "{\"gameList\":[]}");
        // Parsed with Gson as the app would, from a body whose gameList is empty.
        response.data = new Gson().fromJson(response.dataJson, GameList.class);
        boolean[] reported = {false};
        // GameListCallback is a private inner class: its constructor takes the outer
        // GameListManager and the callback it wraps, and is made accessible before use.
        Constructor<?> callback = Class.forName("cn.elreza.ko.api.GameListManager$GameListCallback")
                .getDeclaredConstructor(GameListManager.class, SimpleRequestCallback.class);
        callback.setAccessible(true);
        ((SimpleRequestCallback<GameList>) callback.newInstance(GameListManager.getInstance(), new SimpleRequestCallback<GameList>() {
            @Override
            public void onResponseSucceed(Response<GameList> r) {
                reported[0] = true;
            }
        })).onResponseSucceed(response);
        // The wrapped callback was told of success, and games now has length 0.
        assertTrue(reported[0]);
        assertEquals(0, GameListManager.getInstance().games.length);
    }

    private static Game copy(Game game) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(game);
        return (Game) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private int status(int gameId) {
        Game game = manager.getGameById(gameId);
        // Returns -1 once the game is gone from the manager, so status checks still work after a
        // delete.
        return game == null ? -1 : game.getStatus();
    }

    private int downloads(String file) {
        // Counts the recorded request paths that end in /download/ plus the file name.
        return (int) server.calls.stream().filter(p -> p.endsWith("/download/" + file)).count();
    }

    private View manageRow(String name) {
        return row(R.id.game_manage_lv_games, R.id.game_manage_item_tv_name, name);
    }
}
