package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;
import com.cx.puse.PluginsManager;

/** A new user downloads two games from their detail screens, starts one through the plugin engine and leaves it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameDownloadStartTest extends FromHomeTest {

    @Test
    public void twoGamesAreDownloadedFromTheirDetailAndOneStartsAndIsLeft() throws Exception {
        KoGameManager manager = KoGameManager.getInstance();
        String[] names = {"Street Duel", "Sky Racer"};
        for (int i = 0; i < 2; i++) {
            int gameId = 1001 + i;
            openDetailFromTheGamesTab(names[i]);
            top().findViewById(R.id.qualifying_start_game_bt_start).performClick();
            // downloaded, installed in the plugin engine, then started by the detail screen itself
            runUntil(() -> topName().equals("StubGameActivity"));
            assertEquals(Game.STATUS_INSTALLED, manager.getGameById(gameId).getStatus());
            assertTrue(PluginsManager.getInstance().isPluginInstalled(app, manager.getGameById(gameId).getPackageName()));
            // the stand-in game shows which game runs; the user leaves it
            TextView shown = (TextView) ((ViewGroup) ((ViewGroup) top().findViewById(android.R.id.content))
                    .getChildAt(0)).getChildAt(0);
            assertTrue(shown.getText().toString(), shown.getText().toString().contains(manager.getGameById(gameId).getPackageName()));
            top().onBackPressed();
            runUntil(() -> topName().equals("GameDetailActivityS"));
            assertEquals(0, manager.runningGameId);
            top().onBackPressed();
            runUntil(() -> topName().equals("HomeActivity"));
        }
        assertTrue(server.calls.toString(), server.calls.stream().anyMatch(p -> p.endsWith("arena/mp/updateUserActions.do")));
    }

    /** The games tab's row is tapped as a whole, away from its icon and name: the game's detail opens. */
    @Test
    public void aGamesTabRowOpensItsDetail() throws Exception {
        ((android.widget.RadioButton) ((HomeActivity) top()).tabBar.getChildAt(3)).setChecked(true);
        runUntil(() -> row0() != null && row0().getHeight() > 0);
        row0().performClick();
        runUntil(() -> topName().equals("GameDetailActivityS"));
    }

    private android.view.View row0() {
        android.widget.ListView list = (android.widget.ListView) top().findViewById(R.id.online_games_lv_list);
        return list == null || list.getChildCount() == 0 ? null
                : list.getChildAt(0).findViewById(R.id.online_games_list_item_root_lyt);
    }
}
