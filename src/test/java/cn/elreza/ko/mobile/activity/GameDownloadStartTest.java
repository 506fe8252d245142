package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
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

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;
import com.cx.puse.PluginsManager;
import standin.server.StandInServer;

/** A new user downloads two games from their detail screens, starts one through the plugin engine and leaves it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameDownloadStartTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> seen = new ArrayList<>();
    private StandInServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        seen.addAll(AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5, stack));
    }

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    @Test
    public void twoGamesAreDownloadedFromTheirDetailAndOneStartsAndIsLeft() throws Exception {
        KoGameManager manager = KoGameManager.getInstance();
        String[] names = {"Street Duel", "Sky Racer"};
        for (int i = 0; i < 2; i++) {
            int gameId = 1001 + i;
            openDetailFromTheGamesTab(names[i]);
            AppHost.top(stack).findViewById(R.id.qualifying_start_game_bt_start).performClick();
            // downloaded, installed in the plugin engine, then started by the detail screen itself
            runUntil(() -> top().equals("StubGameActivity"));
            assertEquals(Game.STATUS_INSTALLED, manager.getGameById(gameId).getStatus());
            assertTrue(PluginsManager.getInstance().isPluginInstalled(app, manager.getGameById(gameId).getPackageName()));
            // the stand-in game shows which game runs; the user leaves it
            TextView shown = (TextView) ((ViewGroup) ((ViewGroup) AppHost.top(stack).findViewById(android.R.id.content))
                    .getChildAt(0)).getChildAt(0);
            assertTrue(shown.getText().toString(), shown.getText().toString().contains(manager.getGameById(gameId).getPackageName()));
            AppHost.top(stack).onBackPressed();
            runUntil(() -> top().equals("GameDetailActivityS"));
            assertEquals(0, manager.runningGameId);
            AppHost.top(stack).onBackPressed();
            runUntil(() -> top().equals("HomeActivity"));
        }
        assertTrue(server.calls.toString(), server.calls.stream().anyMatch(p -> p.endsWith("arena/mp/updateUserActions.do")));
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

    /** The user taps the games tab, then the game's name in its row. */
    private void openDetailFromTheGamesTab(String name) throws Exception {
        ((RadioButton) ((HomeActivity) AppHost.top(stack)).tabBar.getChildAt(3)).setChecked(true);
        runUntil(() -> row(name) != null);
        row(name).findViewById(R.id.online_games_item_tv_name).performClick();
        runUntil(() -> top().equals("GameDetailActivityS"));
    }

    /** The games list's row of the named game, as the list makes it. */
    private View row(String name) {
        ListView list = (ListView) AppHost.top(stack).findViewById(R.id.online_games_lv_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView shown = (TextView) row.findViewById(R.id.online_games_item_tv_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
