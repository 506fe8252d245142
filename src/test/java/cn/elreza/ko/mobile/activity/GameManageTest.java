package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;
import com.cx.puse.PluginsManager;
import standin.server.StandInServer;

/** The game management screen with two games: start one, pause and resume the other's download, update, delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameManageTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> seen = new ArrayList<>();
    private StandInServer server;
    private Application app;
    private KoGameManager manager;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        manager = KoGameManager.getInstance();
        seen.addAll(AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5, stack));
    }

    @After
    public void stop() {
        server.holdDownloads(false);
        AppHost.closeAll(stack);
        server.stop();
    }

    @Test
    public void twoGamesAreStartedPausedResumedUpdatedAndDeleted() throws Exception {
        // from the games tab: one game downloaded and installed, the other under way on a slow line
        ((RadioButton) ((HomeActivity) AppHost.top(stack)).tabBar.getChildAt(3)).setChecked(true);
        runUntil(() -> row(R.id.online_games_lv_list, R.id.online_games_item_tv_name, "Street Duel") != null);
        row(R.id.online_games_lv_list, R.id.online_games_item_tv_name, "Street Duel").findViewById(R.id.online_games_item_btn_status).performClick();
        runUntil(() -> status(1001) == Game.STATUS_INSTALLED);
        server.holdDownloads(true);
        row(R.id.online_games_lv_list, R.id.online_games_item_tv_name, "Sky Racer").findViewById(R.id.online_games_item_btn_status).performClick();
        runUntil(() -> status(1002) == 0 || status(1002) == 1);

        AppHost.top(stack).findViewById(R.id.game_manage_btn_entrance).performClick();
        runUntil(() -> top().equals("GameManageActivity") && manageRow("Sky Racer") != null);

        manageRow("Sky Racer").findViewById(R.id.game_manage_item_btn_status).performClick();
        runUntil(() -> status(1002) == Game.STATUS_PAUSE_DOWNLOAD);
        server.holdDownloads(false);
        manageRow("Sky Racer").findViewById(R.id.game_manage_item_btn_status).performClick();
        runUntil(() -> status(1002) == Game.STATUS_INSTALLED);

        manageRow("Street Duel").findViewById(R.id.game_manage_item_btn_status).performClick();
        runUntil(() -> top().equals("StubGameActivity"));
        AppHost.top(stack).onBackPressed();
        runUntil(() -> top().equals("GameManageActivity"));

        // an older build is installed: the button updates it to the server's version
        Game older = copy(manager.getGameById(1002));
        older.setVersionCode(1);
        manager.games.set(manager.games.indexOf(manager.getGameById(1002)), older);
        int downloads = downloads("example.game.skyracer.apk");
        manageRow("Sky Racer").findViewById(R.id.game_manage_item_btn_status).performClick();
        runUntil(() -> status(1002) == Game.STATUS_INSTALLED && manager.getGameById(1002).getVersionCode() == 3);
        assertEquals(downloads + 1, downloads("example.game.skyracer.apk"));

        manageRow("Street Duel").findViewById(R.id.game_manage_item_btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.prompt_dialog_bt_confirm).performClick();
        runUntil(() -> manager.getGameById(1001) == null);
        assertFalse(PluginsManager.getInstance().isPluginInstalled(app, "example.game.streetduel"));
        assertNull(manageRow("Street Duel"));
    }

    private static Game copy(Game game) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(game);
        return (Game) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private int status(int gameId) {
        Game game = manager.getGameById(gameId);
        return game == null ? -1 : game.getStatus();
    }

    private int downloads(String file) {
        return (int) server.calls.stream().filter(p -> p.endsWith("/download/" + file)).count();
    }

    private View manageRow(String name) {
        return row(R.id.game_manage_lv_games, R.id.game_manage_item_tv_name, name);
    }

    /** The row of the named game, as the screen's list makes it. */
    private View row(int listId, int nameId, String name) {
        ListView list = (ListView) AppHost.top(stack).findViewById(listId);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView shown = row == null ? null : (TextView) row.findViewById(nameId);
            if (shown != null && name.equals(shown.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String top() {
        return AppHost.top(stack).getClass().getSimpleName();
    }

    private void runUntil(AppHost.Until until) throws Exception {
        for (int i = 0; i < 200 && !until.done(); i++) {
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
        assertTrue("not reached; top " + top() + ", seen " + seen, until.done());
    }
}
