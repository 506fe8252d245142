package cn.elreza.ko.mobile.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.elreza.ko.entry.GameSummary;
import cn.elreza.ko.mobile.activity.BattleDetailActivity;
import cn.elreza.ko.mobile.activity.GamePropsActivtiy;
import cn.elreza.ko.mobile.activity.PointRaceRankActivity;
import cn.elreza.ko.mobile.activity.QualifyingActivity;
import cn.elreza.ko.mobile.activity.RaceHallActivity;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arena.wxapi.WXEntryActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.service.NotifyingService;

/** The race screens with the stand-in's races: the hall, a race's detail with its ranks, a wrong race. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RaceScreensTest extends FromHomeTest {

    @Before
    public void homeIsReached() {
        assertEquals("HomeActivity", seen.get(seen.size() - 1));
    }

    @Test
    public void aRunningRaceFromTheHallShowsItsRanksAndItsFightPlaysARoundThatCounts() throws Exception {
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

        // back on the running race: its game downloads, then FIGHT logs in to the battle lobby and enters the race
        AppHost.top(stack).onBackPressed();
        stepUntil(() -> AppHost.top(stack) instanceof BattleDetailActivity && startButton() != null);
        startButton().performClick();
        runUntil(() -> startButton() != null && app.getString(R.string.ko_fight).contentEquals(startButton().getText()));
        // installed: only FIGHT shows, no "Installing" beside it
        runUntil(() -> false, 1);
        AppHost.screenshot(AppHost.top(stack), new java.io.File("target/screenshots/RaceScreensTest-race-fight.png"));
        View installing = find(AppHost.top(stack).getWindow().getDecorView(), R.id.qualifying_tv_download_wait);
        assertTrue(installing == null || !app.getString(R.string.ko_qualifying_button_install).contentEquals(((TextView) installing).getText()));
        startButton().performClick();
        stepUntil(() -> AppHost.top(stack) instanceof GamePropsActivtiy);

        // the race's round (60 in the stand-in game) counts: back on the race, its ranking shows the user's 60 points
        runUntil(() -> AppHost.top(stack).findViewById(R.id.game_props_lyt_startgame).getHeight() > 0);
        AppHost.top(stack).findViewById(R.id.game_props_lyt_startgame).performClick();
        playARoundOf60();
        find(AppHost.top(stack).getWindow().getDecorView(), R.id.battle_detail_to_ranklist_tv).performClick();
        runUntil(() -> AppHost.top(stack) instanceof PointRaceRankActivity
                && "60".contentEquals(((TextView) AppHost.top(stack).findViewById(R.id.ko_point_rank_my_score_value)).getText()));
        runUntil(() -> false, 1);
        AppHost.screenshot(AppHost.top(stack), new java.io.File("target/screenshots/RaceScreensTest-race-rank.png"));

        // the hall's race records: the cup, where he ranks third (behind Blaze's 120 and Rival's 80), and not the
        // sprint of the same game and field, which he did not play
        while (!(AppHost.top(stack) instanceof RaceHallActivity)) {
            AppHost.top(stack).finish();
            runUntil(() -> false, 1);
        }
        AppHost.top(stack).findViewById(R.id.ko_action_iv_right_btn).performClick();
        runUntil(() -> row(R.id.race_record_list, R.id.race_record_list_item_title_tv, "Sky Racer cup") != null);
        View cup = row(R.id.race_record_list, R.id.race_record_list_item_title_tv, "Sky Racer cup");
        assertEquals(app.getString(R.string.ko_race_record_rank_tip, 3),
                ((TextView) cup.findViewById(R.id.race_record_item_rank_tv)).getText().toString());
        assertEquals(null, row(R.id.race_record_list, R.id.race_record_list_item_title_tv, "Sky Racer sprint"));
    }

    /** The stand-in game's button with that text, or null. */
    private View gameButton(String text) {
        ViewGroup root = (ViewGroup) ((ViewGroup) AppHost.top(stack).findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.Button && text.contentEquals(((TextView) root.getChildAt(i)).getText())) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    /** The user scores 60 in the stand-in game the race started, leaves and returns to the race. */
    private void playARoundOf60() throws Exception {
        runUntil(() -> topName().equals("StubGameActivity") && gameButton("+10") != null
                && ((TextView) ((ViewGroup) gameButton("+10").getParent()).getChildAt(0)).getText().toString().contains("onServiceConnected"));
        for (int i = 0; i < 6; i++) {
            gameButton("+10").performClick();
        }
        gameButton("Leave").performClick();
        runUntil(() -> topName().equals("BattleResultActivity") && AppHost.top(stack).findViewById(R.id.battle_result_btn_return).isShown());
        // its result (landscape for Sky Racer): the user's 60 in a score row (on his side) drawn with a height, Return by its word
        runUntil(() -> {
            for (int side : new int[] {R.id.left_pregress_value, R.id.right_pregress_value}) {
                View score = find(AppHost.top(stack).getWindow().getDecorView(), side);
                if (score != null && score.getHeight() > 0 && "60".contentEquals(((TextView) score).getText())) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(app.getString(R.string.ko_battle_result_return),
                ((TextView) AppHost.top(stack).findViewById(R.id.battle_result_btn_return)).getText().toString());
        runUntil(() -> false, 1);
        AppHost.screenshot(AppHost.top(stack), new java.io.File("target/screenshots/RaceScreensTest-round-result-"
                + AppHost.top(stack).getRequestedOrientation() + ".png"));
        AppHost.top(stack).findViewById(R.id.battle_result_btn_return).performClick();
        runUntil(() -> AppHost.top(stack) instanceof BattleDetailActivity
                && find(AppHost.top(stack).getWindow().getDecorView(), R.id.battle_detail_to_ranklist_tv) != null);
    }

    /** The shown start button of the race detail on top (its download, update or FIGHT), or null. */
    private TextView startButton() {
        return (TextView) find(AppHost.top(stack).getWindow().getDecorView(), R.id.qualifying_start_game_bt_start);
    }

    @Test
    public void raceTwoShowsItsClockThenCountsARoundWhileItRunsAndOnceEndedItsResultGivesTheRewardAndIsShared()
            throws Exception {
        RaceHallActivity.clearInputMethodViews(AppHost.top(stack));
        stepUntil(() -> AppHost.top(stack) instanceof RaceHallActivity
                && ((ListView) AppHost.top(stack).findViewById(R.id.race_hall_list)).getCount() > 1);
        ListView races = (ListView) AppHost.top(stack).findViewById(R.id.race_hall_list);
        races.performItemClick(races.getChildAt(1), 1, 0);

        // not begun (it begins 20 s after the user's first look): the reminder clock and the time to the start
        stepUntil(() -> AppHost.top(stack) instanceof BattleDetailActivity
                && "Street Duel night".equals(title(AppHost.top(stack)))
                && AppHost.top(stack).findViewById(R.id.battle_detail_btn_clock).isShown()
                && AppHost.top(stack).findViewById(R.id.battle_detail_btn_clock).getHeight() > 0);
        runUntil(() -> false, 1);
        AppHost.screenshot(AppHost.top(stack), new java.io.File("target/screenshots/RaceScreensTest-race2-clock.png"));
        // the clock sets a reminder of the race's start
        AppHost.top(stack).findViewById(R.id.battle_detail_btn_clock).performClick();
        AppHost.startServices(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(() -> shadowOf(notifications).size() > 0);
        assertEquals("Street Duel night比赛即将开始，快来一展身手吧",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
        // running (the time left shown): its game downloads, FIGHT enters the race's match and a round of 60 counts
        runUntil(() -> AppHost.top(stack).findViewById(R.id.battle_detail_time_left_lyt_root).isShown()
                && startButton() != null && startButton().isShown(), 120);
        startButton().performClick();
        runUntil(() -> startButton() != null && app.getString(R.string.ko_fight).contentEquals(startButton().getText()));
        startButton().performClick(); // a race without props: straight to the match
        playARoundOf60();
        // ended: its result over the detail, the top three (Blaze first) and the user second, with his reward
        AppHost.Until resultShown = () -> {
            View first = find(AppHost.top(stack).getWindow().getDecorView(), R.id.num1);
            TextView name = first == null ? null : (TextView) first.findViewById(R.id.user_name_tv);
            View reward = find(AppHost.top(stack).getWindow().getDecorView(), R.id.show_and_reward_right_button);
            return name != null && "Blaze".contentEquals(name.getText()) && name.getHeight() > 0
                    && reward != null && reward.isShown();
        };
        runUntil(resultShown, 120);
        assertTrue(seen.toString(), resultShown.done());
        runUntil(() -> false, 1);
        AppHost.screenshot(AppHost.top(stack), new java.io.File("target/screenshots/RaceScreensTest-race2-result.png"));
        // the reward is taken (314), once
        TextView reward = (TextView) find(AppHost.top(stack).getWindow().getDecorView(), R.id.show_and_reward_right_button);
        reward.performClick();
        runUntil(() -> app.getString(R.string.ko_race_result_already_reward).contentEquals(reward.getText()));
        // the show button shares the result's card with WeChat
        find(AppHost.top(stack).getWindow().getDecorView(), R.id.show_and_reward_left_button).performClick();
        runUntil(() -> AppHost.top(stack) instanceof WXEntryActivity);
        Activity share = AppHost.top(stack);
        AppHost.until(share::isFinishing, 20, 30);
        AppHost.look(share.getWindow().getDecorView(), "RaceResultShare");
        assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").stream().anyMatch(log -> log.msg.startsWith("sendReq type 2")));

        // back on Home, which asks for the races again: race 2 began at its time, so no reminder of its start is set
        while (shadowOf(app).getNextStartedService() != null) {
            continue;
        }
        int asked = server.received("getMatchList.do").size();
        while (!topName().equals("HomeActivity")) {
            AppHost.top(stack).finish();
            runUntil(() -> false, 1);
        }
        runUntil(() -> server.received("getMatchList.do").size() > asked);
        runUntil(() -> false, 2);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertTrue(started.toString(), !NotifyingService.class.getName().equals(started.getComponent().getClassName())
                    || started.getIntExtra("pRaceId", 0) != 2);
        }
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
        BattleDetailActivity.start(AppHost.top(stack), 1002, 99, "RaceHallActivity");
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
