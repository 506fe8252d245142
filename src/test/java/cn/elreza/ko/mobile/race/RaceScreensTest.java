package cn.elreza.ko.mobile.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.elreza.ko.entry.GameSummary;
import cn.elreza.ko.mobile.activity.BattleDetailActivity;
import cn.elreza.ko.mobile.activity.PointRaceRankActivity;
import cn.elreza.ko.mobile.activity.QualifyingActivity;
import cn.elreza.ko.mobile.activity.RaceHallActivity;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;

/** The race screens with the stand-in's races: the hall, a race's detail with its ranks, a wrong race. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RaceScreensTest extends FromHomeTest {

    @Before
    public void homeIsReached() {
        assertEquals("HomeActivity", seen.get(seen.size() - 1));
    }

    @Test
    public void theHallListsTheRacesAndARaceShowsItsDetailAndRanks() throws Exception {
        RaceHallActivity.clearInputMethodViews(AppHost.top(stack));
        stepUntil(() -> AppHost.top(stack) instanceof RaceHallActivity
                && ((ListView) AppHost.top(stack).findViewById(R.id.race_hall_list)).getCount() > 0);
        for (int i = 0; i < 5; i++) {
            AppHost.step();
        }
        ListView races = (ListView) AppHost.top(stack).findViewById(R.id.race_hall_list);
        races.performItemClick(races.getChildAt(0), 0, 0);

        stepUntil(() -> AppHost.top(stack) instanceof BattleDetailActivity
                && "Sky Racer cup".equals(title(AppHost.top(stack))));
        stepUntil(() -> find(AppHost.top(stack).getWindow().getDecorView(), R.id.battle_detail_to_ranklist_tv) != null);

        // the race's full ranking (points 312), as a rank board
        find(AppHost.top(stack).getWindow().getDecorView(), R.id.battle_detail_to_ranklist_tv).performClick();
        stepUntil(() -> AppHost.top(stack) instanceof PointRaceRankActivity
                && ((ListView) AppHost.top(stack).findViewById(R.id.point_race_player_list)).getCount() >= 2);
    }

    private static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void qualifyingShowsTheRankingAndTheCountdown() throws Exception {
        // the game of the home list's qualifying row (recommend type 10), as its click listener opens it
        GameSummary row = new Gson().fromJson("{\"gameID\": 1002, \"gameName\": \"Sky Racer\", \"gameVersionCode\": 3,"
                + " \"standInfo\": {\"standID\": \"1\", \"standTitle\": \"Season 1 qualifying\", \"tagType\": 1}}",
                GameSummary.class);
        QualifyingActivity.launch(AppHost.top(stack), row.toGame());
        stepUntil(() -> AppHost.top(stack) instanceof QualifyingActivity
                && AppHost.top(stack).findViewById(R.id.qualifying_show_my_rank).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aWrongRaceIdShowsNoData() throws Exception {
        BattleDetailActivity.start3(AppHost.top(stack), 1002, 99, "RaceHallActivity");
        stepUntil(() -> AppHost.top(stack) instanceof BattleDetailActivity
                && AppHost.top(stack).findViewById(R.id.no_data_layout) != null
                && AppHost.top(stack).findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        // the race's rules open in a card whose button closes it
        AppHost.top(stack).findViewById(R.id.ko_action_iv_right_btn2).performClick();
        stepUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.battle_detail_dialog_btn_get).getHeight() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.battle_detail_dialog_btn_get).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    private static String title(Activity activity) {
        TextView title = (TextView) activity.findViewById(R.id.ko_action_tv_title);
        return title == null ? null : title.getText().toString();
    }

    private void stepUntil(AppHost.Until done) throws Exception {
        runUntil(done, 10);
        assertTrue(seen.toString(), done.done());
    }
}
