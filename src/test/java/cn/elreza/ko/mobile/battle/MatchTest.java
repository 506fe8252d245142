package cn.elreza.ko.mobile.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.elreza.battle.sdk.jni.ko_battle_jni;
import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.engine.sdk.bean.CalviLioBattleDetail;
import com.calvilio.user.sdk.CalviLioUserCenter;

/** A new user plays an online game: its lobby, a room, the props, the match against the stand-in's opponent, the game, the result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MatchTest extends FromHomeTest {

    /** The battle server is reachable again once the screens are closed. */
    @After
    @Override
    public void stop() {
        super.stop();
        ko_battle_jni.serverReachable = true;
    }

    @Test
    public void aMatchFromTheLobbyToTheResult() throws Exception {
        openLobby("Tank Duel");
        runUntil(() -> EventManager.getInstance().connected && room() != null);
        room().performClick();
        runUntil(() -> topName().equals("GamePropsActivtiy"));
        // the start is a button drawn with a height
        runUntil(() -> top().findViewById(R.id.game_props_lyt_startgame).isShown()
                && top().findViewById(R.id.game_props_lyt_startgame).getHeight() > 0);
        top().findViewById(R.id.game_props_lyt_startgame).performClick();

        runUntil(() -> topName().equals("StubGameActivity"));
        assertTrue(seen.toString(), seen.contains("PlayersMatchActivity"));
        // the battle server's opponent scores 10 to 50 by the round: 60 wins
        playAndLeave(6);
        runUntil(() -> topName().equals("BattleResultActivity") && shown(R.id.ko_top_result_tip_bg) == R.drawable.ko_battle_result_top_win);
        for (int i = 0; i < 30; i++) {
            step();
        }
        assertEquals("BattleResultActivity", topName());

        // again: back to the props of the same field
        top().findViewById(R.id.battle_result_btn_play_again).performClick();
        runUntil(() -> topName().equals("GamePropsActivtiy"));
        // the props' explanation lists each prop with its name
        top().findViewById(R.id.game_props_bt_tips).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shownText(ShadowDialog.getLatestDialog().findViewById(R.id.props_detail_item_title), "Shield"));
        ShadowDialog.getLatestDialog().dismiss();
        Thread.sleep(1000); // the props screen takes no second tap within a second

        // a second match: the VS screen shows the opponent and the user with the win counted, and the game starts
        top().findViewById(R.id.game_props_lyt_startgame).performClick();
        runUntil(() -> topName().equals("PlayersMatchActivity")
                && shownText(top().findViewById(R.id.battle_player_name_tv), "Rival")
                && ((TextView) top().findViewById(R.id.players_match_tv_my_info)).getText().toString().contains("Wins: 1"));
        AppHost.screenshot(top(), new java.io.File("target/screenshots/MatchTest-second-vs.png"));
        runUntil(() -> topName().equals("StubGameActivity"));
        // no score against the opponent's 10 or more: a loss
        playAndLeave(0);
        runUntil(() -> topName().equals("BattleResultActivity") && shown(R.id.ko_top_result_tip_bg) == R.drawable.ko_battle_result_top_lose);
        for (int i = 0; i < 30; i++) {
            step();
        }
        AppHost.screenshot(top(), new java.io.File("target/screenshots/MatchTest-lost.png"));

        // a game asks the user centre for his battles in it: two rounds, one won, one lost
        List<CalviLioBattleDetail> details = new ArrayList<>();
        CalviLioUserCenter.getInstance().queryUserBattleDetails(app, 1003, new Integer[] {CalviLioUserCenter.getInstance()
                .getLoginUser().userID}, new ApiResponseFormatter<List<CalviLioBattleDetail>>() {
                    @Override
                    public void onSuccess(String json, List<CalviLioBattleDetail> result) {
                        details.addAll(result);
                    }

                    @Override
                    public void onFail(int code, String message) {
                    }
                });
        runUntil(() -> details.size() == 1);
        assertEquals("2 1 1", details.get(0).totalRound + " " + details.get(0).scoreA + " " + details.get(0).scoreB);

        // the lobby's ranks: his own row counts the win, third behind the board's Blaze (42) and Rival (30)
        while (!topName().equals("GameLobbyActivity")) {
            top().finish();
            step();
        }
        top().findViewById(R.id.game_lobby_tab_btn_rank).performClick();
        runUntil(() -> topName().equals("GameRanksActivity") && shownText(top().findViewById(R.id.game_rank_my_rank_tv_rankNum), "3")
                && "1".contentEquals(((TextView) top().findViewById(R.id.game_rank_my_rank_tv_sort_field_value)).getText()));
        AppHost.screenshot(top(), new java.io.File("target/screenshots/MatchTest-lobby-ranks.png"));

        // the lobby's achievements moved with his matches: two of five duels, and his first win, whose reward he takes
        while (!topName().equals("GameLobbyActivity")) {
            top().finish();
            step();
        }
        top().findViewById(R.id.game_lobby_tab_btn_achieve).performClick();
        runUntil(() -> topName().equals("AchievementActivity") && shownText(achievement("Play five tank duels", 2), "2/5")
                && shownText(achievement("Win your first tank duel", 4), "领取"));
        achievement("Win your first tank duel", 4).performClick();
        runUntil(() -> shownText(achievement("Win your first tank duel", 4), "已领取"));
        AppHost.look(top().getWindow().getDecorView(), "MatchTest-achievements");

        // the user's home, from his own row on the ranks tab, lists the game he played: two matches, one won
        while (!topName().equals("HomeActivity")) {
            top().finish();
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
        top().findViewById(R.id.main_tab_item_rank).performClick();
        // his row is tapped once it holds his rank (before that the tap does nothing)
        runUntil(() -> top().findViewById(R.id.ko_active_my_rank_item) != null && ((TextView) top()
                .findViewById(R.id.ko_active_my_rank_item).findViewById(R.id.game_rank_my_rank_tv_name)).length() > 0);
        top().findViewById(R.id.ko_active_my_rank_item).performClick();
        runUntil(() -> topName().equals("UserHomeActivity")
                && row(R.id.game_record_game_list, R.id.game_record_game_name, "Tank Duel") != null);
    }

    /** In the stand-in game, once it is connected: "+10" taps times, then Leave. */
    private void playAndLeave(int taps) throws Exception {
        runUntil(() -> gameText().contains("onServiceConnected"));
        for (int i = 0; i < taps; i++) {
            button("+10").performClick();
        }
        button("Leave").performClick();
    }

    @Test
    public void aCardClashMatchStartsFromItsLobbyAndEndsOnTheLandscapeResult() throws Exception {
        openLobby("Card Clash");
        // the quick start enters the first free field once the fields are listed
        runUntil(() -> EventManager.getInstance().connected
                && ((ViewGroup) top().findViewById(R.id.game_lobby_viewpager)).getChildCount() > 0);
        top().findViewById(R.id.game_lobby_btn_start_rapidly).performClick();
        // no props and no match screen: the lobby launches the game once the round starts
        runUntil(() -> topName().equals("StubGameActivity") && gameText().contains("onServiceConnected"));
        assertTrue(seen.toString(), !seen.contains("PlayersMatchActivity") && !seen.contains("GamePropsActivtiy"));
        playAndLeave(6);
        // a landscape game of type 3: the result screen takes the round's records and its awards (60 wins: the
        // field's 30 chips)
        runUntil(() -> topName().equals("BattleResultLandsActivity")
                && top().findViewById(R.id.ko_battle_result_calculating_lyt).getVisibility() == View.GONE
                && top().findViewById(R.id.battle_result_lyt_btns).isShown());
        TextView award = top().findViewById(R.id.battle_result_award_one_tv_num);
        assertTrue(award.getText().toString(), "30".contentEquals(award.getText()) && award.isShown() && award.getHeight() > 0);
        AppHost.screenshot(top(), new java.io.File("target/screenshots/MatchTest-landscape-awards.png"));
    }

    @Test
    public void theLandscapeLobbysBackButtonLeavesTheBattleServer() throws Exception {
        openLobby("Card Clash");
        runUntil(() -> EventManager.getInstance().connected);
        runUntil(() -> false, 3); // the lobby's own network and login callbacks are over
        top().findViewById(R.id.game_lobby_btn_back).performClick();
        runUntil(() -> !topName().equals("GameLobbyLandsActivity"));
        assertTrue(!EventManager.getInstance().connected);
    }

    @Test
    public void trainingReachesTheGameAgainstTheTrainer() throws Exception {
        openLobby("Tank Duel");
        runUntil(() -> EventManager.getInstance().connected);
        top().findViewById(R.id.game_lobby_tab_btn_train).performClick();
        step();
        View startTrain = ShadowDialog.getLatestDialog().findViewById(R.id.novice_guide_dialog_btn_start_train);
        assertTrue("start training drawn", startTrain.getHeight() > 0);
        startTrain.performClick();

        runUntil(() -> topName().equals("StubGameActivity") && gameText().contains("onServiceConnected"));
        assertTrue(seen.toString(), seen.contains("TrainMatchActivity"));
        // the trainer (a robot) and the user, as the training screen reports the room to the game
        assertTrue(gameText(), gameText().contains("\\u966a\\u7ec3") || gameText().contains("陪练"));
        button("Leave").performClick();
        runUntil(() -> topName().equals("GameLobbyActivity"));
    }

    @Test
    public void theLobbysRanksShowTheGamesRankBoards() throws Exception {
        openLobby("Tank Duel");
        top().findViewById(R.id.game_lobby_tab_btn_rank).performClick();
        // one page per board of the stand-in (wins, gold)
        runUntil(() -> topName().equals("GameRanksActivity") && ((android.support.v4.view.ViewPager) top()
                .findViewById(R.id.game_rank_list_viewpager)).getAdapter().getCount() == 2);
        // the first board's players, each row drawn with its name
        runUntil(() -> {
            android.widget.ListView list = top().findViewById(R.id.game_rank_lv_player_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.game_rank_list_item_name_tv);
                if (name != null && "Blaze".contentEquals(name.getText()) && name.getHeight() > 0) {
                    return true;
                }
            }
            return false;
        });
        // the selected board's tab reads on the tab strip's colour
        TextView tab = top().findViewById(R.id.tab_indicator_title_tv);
        assertTrue(tab.getCurrentTextColor() != ((android.graphics.drawable.ColorDrawable) top()
                .findViewById(R.id.game_ranks_indicator_lyt).getBackground()).getColor());
        // the own row opens the player's card with the name beside the avatar
        top().findViewById(R.id.game_rank_my_rank_iv_avatar).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shownText(ShadowDialog.getLatestDialog().findViewById(R.id.ko_user_info_tv_my_nickname), "Player100001"));
    }

    /** The text view shows text, drawn with a size. */
    /** Of the top screen's achievement row titled title: its progress (part 2) or its claim button (4); null for none. */
    private View achievement(String title, int part) {
        ViewGroup list = (ViewGroup) top().findViewById(R.id.achievements_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            ViewGroup texts = (ViewGroup) row.getChildAt(1);
            if (title.contentEquals(((TextView) texts.getChildAt(0)).getText())) {
                return part == 4 ? row.getChildAt(2) : texts.getChildAt(part);
            }
        }
        return null;
    }

    private static boolean shownText(View view, String text) {
        return view != null && text.contentEquals(((TextView) view).getText()) && view.getWidth() > 0 && view.getHeight() > 0;
    }

    @Test
    public void withTheBattleServerUnreachableTheLobbyShowsItsError() throws Exception {
        ko_battle_jni.serverReachable = false;
        openLobby("Tank Duel");
        runUntil(() -> !topName().equals("GameLobbyActivity"));
        assertEquals(app.getString(R.string.ko_game_lobby_tips_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The user downloads the game from its detail screen; once installed the detail starts it: its lobby. */
    private void openLobby(String name) throws Exception {
        openDetailFromTheGamesTab(name);
        top().findViewById(R.id.qualifying_start_game_bt_start).performClick();
        runUntil(() -> topName().startsWith("GameLobby"));
    }

    /** The resource of the picture an ImageView of the top screen shows (0 for none). */
    private int shown(int id) {
        ImageView view = (ImageView) top().findViewById(id);
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private View room() {
        ViewGroup pager = (ViewGroup) top().findViewById(R.id.game_lobby_viewpager);
        return pager == null || pager.getChildCount() == 0 ? null : pager.getChildAt(0);
    }

    private String gameText() {
        return ((TextView) ((ViewGroup) ((ViewGroup) top().findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private Button button(String text) {
        ViewGroup root = (ViewGroup) ((ViewGroup) top().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button && text.contentEquals(((Button) root.getChildAt(i)).getText())) {
                return (Button) root.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void step() throws Exception {
        AppHost.step();
        AppHost.follow(app, stack, seen);
    }
}
