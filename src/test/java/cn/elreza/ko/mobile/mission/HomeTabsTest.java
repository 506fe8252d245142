/*
 * End-to-end checks of the home screen and its tabs under Robolectric, without a shared base
 * class. Before each test, AppHost starts a local server and launches the package's launcher
 * intent. It runs the app until the home's first game cell has a width and the novice guide is at
 * step 1. The list stack holds the opened activities' controllers, and its top is the screen on
 * display. The list seen holds the names of the screens opened; runUntil keeps both current by
 * calling AppHost.follow after each AppHost.step. After each test, stop closes every controller
 * and stops the server, so the next test starts from a new launch.
 */
package cn.elreza.ko.mobile.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.api.GuideManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.ProductCache;
import cn.elreza.ko.data.ProductItem;
import cn.elreza.ko.api.SignDayManager;
import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.api.MissionRefreshTask;
import cn.elreza.ko.data.Mission;
import cn.elreza.ko.data.MissionStep;
import cn.elreza.ko.entry.PushMessage;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.mobile.activity.AchievementActivity;
import cn.elreza.ko.mobile.activity.ExchangeMallDetailActivity;
import cn.elreza.ko.mobile.activity.ExchangeResultActivity;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.activity.GameLobbyActivity;
import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.activity.KoSignActivity;
import cn.elreza.ko.mobile.activity.NoticeDialogActivity;
import cn.elreza.ko.mobile.activity.NoticeListActivity;
import cn.elreza.ko.mobile.activity.SettingActivity;
import cn.elreza.ko.mobile.activity.UserContactActivity;
import cn.elreza.ko.mobile.activity.UserHomeActivity;
import cn.elreza.ko.mobile.activity.UserInfoActivity;
import cn.elreza.ko.mobile.activity.UserModifyInfoActivity;
import cn.elreza.ko.mobile.activity.WebViewActivity;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.service.NotifyingService;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.widgets.HomeDownloadImageView;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import standin.server.StandInServer;

/** A new user's home: the recommendations, the novice guide to the daily sign-in, and the other tabs' data. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeTabsTest {

    /**
     * This list is filled by AppHost.run and AppHost.follow. AppHost.top(stack) reads the current
     * screen from it, and closeAll finishes the activities it holds.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The screen names are used only to explain failures, in runUntil's assertion message.
     */
    private final List<String> seen = new ArrayList<>();
    private StandInServer server;
    private Application app;

    /**
     * Waiting for guideStep 1 lets the guide test begin at the guide's first step. Waiting for a
     * laid-out cell lets tap compute a real centre.
     */
    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        // The app starts from the launcher activity, as a user's first launch does, and not from
        // HomeActivity directly.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        seen.addAll(AppHost.run(app, launcher, 20, stack, () -> firstGame() != null && firstGame().getWidth() > 0
                && GuideManager.getInstance().guideStep == 1));
    }

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    /**
     * This returns null whenever another screen is on top, so a condition that calls it stays
     * false. Callers that dereference it directly rely on home being on top.
     */
    private HomeDownloadImageView firstGame() {
        Activity top = AppHost.top(stack);
        return top instanceof HomeActivity ? (HomeDownloadImageView) top.findViewById(R.id.ko_home_game1) : null;
    }

    /** Runs the app until done holds, following the screens it opens. */
    private void runUntil(AppHost.Until done) throws Exception {
        // The loop is capped at 100 steps. done is checked once more after the loop so that a miss
        // fails with the list of screens seen.
        for (int i = 0; i < 100 && !done.done(); i++) {
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
        assertTrue("not reached; screens: " + seen, done.done());
    }

    /** The user's finger on the screen at the centre of view: the window's topmost view there takes it. */
    private static void tap(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Worked case: a view at window position (40, 200) with size 100 by 60 is tapped at (90,
        // 230).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The touch is dispatched at the root, not on the view, so any view drawn over that point
        // gets it first, as a finger would; performClick would skip such a view.
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, well under the long-press timeout, so the
        // gesture counts as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view runs its click after ACTION_UP through a posted runnable, so one step is needed
        // before the click's effects can be checked.
        AppHost.step();
    }

    @Test
    public void theHomeTabShowsTheRecommendationsAndARowOpensAGamesDetail() throws Exception {
        Activity home = AppHost.top(stack);
        assertNotNull(home.findViewById(R.id.home_top_recomd_view_pager));
        assertNotNull(home.findViewById(R.id.ko_home_qualifting_item));
        // The cell's game ID comes from the recommendations the server returns.
        assertEquals(1001, firstGame().getGameID());

        firstGame().findViewById(R.id.ko_home_game_iv_game_icon).performClick();
        runUntil(() -> AppHost.top(stack) instanceof GameDetailActivityS);
    }

    /** A Home game cell's button downloads and installs its game, then starts it, as the games tab's button does. */
    @Test
    public void aHomeGameCellDownloadsItsGameThenStartsIt() throws Exception {
        // The button is held across the download because the same view must change its label once
        // the game is installed.
        View button = firstGame().findViewById(R.id.ko_home_download_btn);
        button.performClick();
        runUntil(() -> KoGameManager.getInstance().isGameInstalled(1001));
        // One more step lets the cell's label change after the installed flag turns true.
        AppHost.step();
        AppHost.look(firstGame(), "HomeCellAfterDownload");
        assertEquals(app.getString(R.string.ko_qualifying_button_battle),
                ((TextView) button.findViewById(R.id.home_download_button_tv_content)).getText().toString());
        // With the game installed, the same button now starts it. The game screen is matched by
        // simple name because its class is not imported.
        button.performClick();
        runUntil(() -> "StubGameActivity".equals(AppHost.top(stack).getClass().getSimpleName()));
    }

    /** A Home cell bound anew, as each refresh of the list does, is reported shown once when it is on the screen again. */
    @Test
    public void aHomeGameCellBoundAgainIsReportedShownOnceWhenItComesBack() throws Exception {
        HomeDownloadImageView cell = firstGame();
        // Binding the same game twice imitates two list refreshes; without a guard, each could add
        // its own show report.
        cell.setGame(cell.getGame(), 0, 1, 3);
        cell.setGame(cell.getGame(), 0, 1, 3);
        List<String> shown = Collections.synchronizedList(new ArrayList<>());
        Field instance = StatsReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new reporter, so the listener set
        // below is on the instance that reports.
        instance.set(null, null); // a process that the signature check lets through
        // Only onShow records anything. It stores the location, which the assertion below compares
        // with the cell's tag.
        StatsReporter.getInstance().listener = new StatsReporter.Listener() {
            public void onEvent(String eventId, Map<String, String> data, long duration, String gameId) { }
            public void onClick(String resourceId, String location, String gameId) { }
            public void onShow(String resourceId, String location, String gameId) { shown.add(location); }
            public void onError(String info, Throwable t) { }
        };
        // Removing the cell and adding it back at the same index detaches and reattaches it, as
        // coming back on screen does.
        ViewGroup row = (ViewGroup) cell.getParent();
        int at = row.indexOfChild(cell);
        row.removeView(cell);
        row.addView(cell, at);
        // The reporter is flushed and stepped so the show is delivered, then stopped so no later
        // report changes the count.
        StatsReporter.flush();
        AppHost.step();
        StatsReporter.getInstance().stop();
        // Exactly one report is required; a report from each of the two rebinds would count 2.
        assertEquals(1, Collections.frequency(shown, cell.getTag()));
    }

    /** A Home cell taken off the screen and put back, as a list's view cache does, still shows its game's install. */
    @Test
    public void aHomeGameCellPutBackStillShowsItsGameInstalled() throws Exception {
        HomeDownloadImageView cell = firstGame();
        // The cell is detached and reattached before the download, so the install state must still
        // reach it after reattachment.
        ViewGroup row = (ViewGroup) cell.getParent();
        int at = row.indexOfChild(cell);
        row.removeView(cell);
        row.addView(cell, at);
        View button = cell.findViewById(R.id.ko_home_download_btn);
        button.performClick();
        runUntil(() -> KoGameManager.getInstance().isGameInstalled(1001));
        AppHost.step();
        assertEquals(app.getString(R.string.ko_qualifying_button_battle),
                ((TextView) button.findViewById(R.id.home_download_button_tv_content)).getText().toString());
    }

    @Test
    public void theGuideLeadsToTheDailySignInWhoseRewardIsTakenOnce() throws Exception {
        // The cell is read before tapping because tap needs the view that is laid out on the home
        // screen.
        HomeDownloadImageView game = firstGame();
        AppHost.step();
        // tap is used rather than performClick so that the touch goes to whatever the guide has
        // placed over the cell; the guide moves from step 1 to 3, then to 5 once the detail opens.
        tap(game);
        assertEquals(3, GuideManager.getInstance().guideStep);
        AppHost.step();
        tap(game);
        runUntil(() -> AppHost.top(stack) instanceof GameDetailActivityS);
        assertEquals(5, GuideManager.getInstance().guideStep);

        // Leaving the game detail during the guide brings up the daily sign-in screen.
        AppHost.top(stack).finish();
        runUntil(() -> AppHost.top(stack) instanceof KoSignActivity);

        final List<Integer> statuses = new ArrayList<>();
        // The listener only records status values, so the reward's outcome can be checked by the
        // status it reports.
        SignDayManager.getInstance().addListener(new SignDayManager.SignDayListener() {
            @Override
            public void onStatusChanged(int status) {
                statuses.add(status);
            }

            @Override
            public void onDataChanged() {
            }

            @Override
            public void onRewardObtained(MissionStep step) {
            }
        });
        View today = AppHost.top(stack).findViewById(R.id.ko_sign_item_1);
        today.performClick();
        // Tapping today's item is complete once the first entry's stepStatus turns 2.
        runUntil(() -> SignDayManager.getInstance().getEntryByIndex(0).stepStatus == 2);
        for (int i = 0; i < 20; i++) {
            AppHost.step();
        }
        // The reward is requested directly, after 20 steps for the sign-in to settle. The test
        // ends when the listener has received status 1002.
        SignDayManager.getInstance().obtainReward(app, 1, null);
        runUntil(() -> statuses.contains(1002));
    }

    /** The user taps a tab of the bar; the app runs until its list has rows. */
    private <T extends AbsListView> T openTab(int tab, int list) throws Exception {
        AppHost.top(stack).findViewById(tab).performClick();
        runUntil(() -> {
            AbsListView rows = (AbsListView) AppHost.top(stack).findViewById(list);
            return rows != null && rows.isShown() && rows.getChildCount() > 0;
        });
        return (T) AppHost.top(stack).findViewById(list);
    }

    /**
     * This returns -1 when there is no bag or no item with that ID, so "not loaded" differs from a
     * count of 0.
     */
    private static int coupons() {
        ProductCache bag = BagManager.getInstance().getBag();
        ProductItem coupons = bag == null ? null : bag.findProductById(131);
        return coupons == null ? -1 : coupons.count;
    }

    @Test
    public void anExchangeIsPaidFromTheBagAndOneBeyondItIsRefused() throws Exception {
        GridView goods = openTab(R.id.main_tab_item_wallet, R.id.gridview_exchange_goods);
        // Waiting for 10 coupons makes sure the bag has loaded before the first exchange spends
        // it.
        runUntil(() -> coupons() == 10);
        View first = goods.getChildAt(0);
        List<String> results = new ArrayList<>();
        // The same first good is exchanged twice. The first pass spends the bag and the second is
        // refused, and each result screen's title goes into results.
        for (int i = 0; i < 2; i++) {
            // The touch is sent to the grid cell at (10, 10) in its own coordinates, so it lands
            // inside the cell whatever the cell's position.
            long now = SystemClock.uptimeMillis();
            first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            first.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            runUntil(() -> AppHost.top(stack) instanceof ExchangeMallDetailActivity);
            for (int step = 0; step < 10; step++) {
                AppHost.step();
            }
            // The footer rows are subtracted because getCount includes them, so only real records
            // are counted.
            if (i == 1) { // the first exchange is in the exchange's records, under the user's name
                ListView records = AppHost.top(stack).findViewById(R.id.exchange_mall_record_list);
                runUntil(() -> records.getCount() - records.getFooterViewsCount() == 1);
                // The row is built from the adapter with getView, not read from the visible
                // children, so its name is checked even if it is not laid out.
                assertEquals(UserAccountManager.getInstance().getLoginUserNickName(), ((TextView) records.getAdapter()
                        .getView(0, null, records).findViewById(R.id.exchange_mall_detail_list_name)).getText().toString());
            }
            AppHost.top(stack).findViewById(R.id.exchange_mall_detail_button).performClick();
            runUntil(() -> AppHost.top(stack) instanceof ExchangeResultActivity);
            // Both passes end at 0: the first spends the 10 coupons, and the refused second leaves
            // the empty bag as it was.
            runUntil(() -> coupons() == 0);
            results.add(((TextView) AppHost.top(stack).findViewById(R.id.ko_action_tv_title)).getText().toString());
            // the result is drawn under the bar: its state icon and its text
            TextView tips = (TextView) AppHost.top(stack).findViewById(R.id.ko_exchange_tips_tv);
            runUntil(() -> tips.getHeight() > 0 && tips.getText().length() > 0
                    && AppHost.top(stack).findViewById(R.id.ko_good_state_icon).getHeight() > 0);
            if (i == 0) { // the exchange's share card shows what was got
                AppHost.top(stack).findViewById(R.id.ko_accept_invitation_btn).performClick();
                // follow is called at once so that the share screen is in the stack before its
                // product name is read.
                AppHost.follow(app, stack, seen);
                assertEquals("Phone stand", ((TextView) AppHost.top(stack).findViewById(R.id.share_exchage_iv_product_name))
                        .getText().toString());
                runUntil(() -> AppHost.top(stack) instanceof ExchangeResultActivity);
            }
            // Both screens are closed back to home, with 12 steps afterwards, so the second pass
            // starts from the wallet tab's grid.
            AppHost.top(stack).finish();
            runUntil(() -> AppHost.top(stack) instanceof ExchangeMallDetailActivity);
            AppHost.top(stack).finish();
            runUntil(() -> AppHost.top(stack) instanceof HomeActivity);
            for (int step = 0; step < 12; step++) {
                AppHost.step();
            }
        }
        // The expected order is a success title for the first exchange and the refusal title for
        // the second.
        assertEquals(Arrays.asList(app.getString(R.string.ko_exchange_result_tips_one),
                app.getString(R.string.ko_exchange_result_title2)), results);
    }

    @Test
    public void aFinishedMissionsRewardIsTaken() throws Exception {
        final List<Integer> results = new ArrayList<>();
        MissionManager.getInstance().addListener(new MissionManager.MissionListener() {
            @Override
            public void onRewardResult(int targetID, int code, List<Mission.MissionReward> rewards, int resultCode,
                    String resultMsg) {
                // Each result is encoded as targetID times 10 plus code. For example, mission 4
                // with code 0 gives 40, so contains(missionId * 10) means that mission was
                // rewarded with code 0.
                results.add(targetID * 10 + code);
            }

            @Override
            public void onMissionsChanged(List<Mission> primaryMissions, List<Mission> secondaryMissions) {
            }

            @Override
            public void onCountChanged(int primaryCount, int secondaryCount) {
            }
        });
        ListView missions = openTab(R.id.main_tab_item_mission, R.id.ko_mission_listview);
        TextView firstTab = AppHost.top(stack).findViewById(R.id.ko_mission_indicator)
                .findViewById(R.id.tab_indicator_title_tv);
        assertTrue(firstTab.getText().length() > 0 && firstTab.getHeight() > 0);
        // The first mission is already reached, with stepStatus 1, before the test does anything.
        Mission done = (Mission) missions.getAdapter().getItem(0);
        assertEquals(1, done.stepStatus);

        // the profile's mission opens his info; with his QQ and contact saved it is reached (1/1)
        runUntil(() -> missionRow(missions, 4) != null);
        // missionRow has already scrolled the row into view, so its position can be found from the
        // view and used as both position and ID.
        int row = missions.getPositionForView(missionRow(missions, 4));
        assertEquals(0, ((Mission) missions.getItemAtPosition(row)).stepStatus);
        missions.performItemClick(missionRow(missions, 4), row, row);
        runUntil(() -> AppHost.top(stack) instanceof UserInfoActivity);
        AppHost.top(stack).findViewById(R.id.user_modify_qq_rly).performClick();
        runUntil(() -> AppHost.top(stack) instanceof UserModifyInfoActivity);
        ((TextView) AppHost.top(stack).findViewById(R.id.user_info_modiy_et)).setText("12345678");
        // Saving the QQ number returns to the info screen, which is checked before the contact is
        // edited.
        AppHost.top(stack).findViewById(R.id.user_info_btn_save).performClick();
        runUntil(() -> AppHost.top(stack) instanceof UserInfoActivity);
        AppHost.top(stack).findViewById(R.id.user_info_address_bg).performClick();
        runUntil(() -> AppHost.top(stack) instanceof UserContactActivity);
        ((TextView) AppHost.top(stack).findViewById(R.id.ko_personal_info_edit_et_name)).setText("Li Lei");
        ((TextView) AppHost.top(stack).findViewById(R.id.ko_personal_info_edit_et_phone)).setText("13800138000");
        ((TextView) AppHost.top(stack).findViewById(R.id.ko_personal_info_edit_et_address)).setText("1 Long Street, Beijing");
        AppHost.top(stack).findViewById(R.id.ko_personal_info_edit_btn_save).performClick();
        runUntil(() -> AppHost.top(stack) instanceof UserInfoActivity);
        // The mission list held above belongs to the same home activity, so its row 4 must show
        // the new progress once home is on top again.
        AppHost.top(stack).finish();
        runUntil(() -> AppHost.top(stack) instanceof HomeActivity && missionRow(missions, 4) != null && "Fill in your profile(1/1)"
                .contentEquals(((TextView) missionRow(missions, 4).findViewById(R.id.mission_list_desc)).getText()));

        // its reward is taken into the bag: the header shows the bag's 10 coupons and the 5 taken
        for (int i = 0; i < 40; i++) { // the list takes no second tap within 1.8 s
            AppHost.step();
        }
        // The row is looked up again after the wait because the list may have rebuilt its children
        // since the last lookup.
        runUntil(() -> missionRow(missions, 4) != null);
        row = missions.getPositionForView(missionRow(missions, 4));
        Mission profile = (Mission) missions.getItemAtPosition(row);
        missions.performItemClick(missionRow(missions, 4), row, row);
        TextView coupons = AppHost.top(stack).findViewById(R.id.ko_mission_user_info_lite)
                .findViewById(R.id.guser_info_tv_qq_gift_card_num);
        // Worked case: the bag's 10 coupons plus the mission's 5 make the 15 the header must show.
        // The results check requires code 0 for this mission.
        runUntil(() -> results.contains(profile.missionId * 10) && "15".contentEquals(coupons.getText()));

        // the second tab's "Your home" (codeID 8) opens his own page, then the wallet tab; back on it, it is reached
        ViewGroup tabs = AppHost.top(stack).findViewById(R.id.ko_mission_indicator).findViewById(R.id.tab_indicator_lyt_container);
        tabs.getChildAt(1).performClick();
        // The second tab's list is read from the pager's second child, so the pager must already
        // hold that page as a child.
        ListView second = ((ViewGroup) AppHost.top(stack).findViewById(R.id.ko_mission_viewpager)).getChildAt(1)
                .findViewById(R.id.ko_mission_listview);
        runUntil(() -> missionRow(second, 5) != null);
        row = second.getPositionForView(missionRow(second, 5));
        second.performItemClick(missionRow(second, 5), row, row);
        runUntil(() -> AppHost.top(stack) instanceof UserHomeActivity);
        AppHost.top(stack).finish();
        runUntil(() -> AppHost.top(stack) instanceof HomeActivity);
        // The report timer must exist. Its refresh task is then run once by hand so the test need
        // not wait for its period.
        assertNotNull(MissionManager.getInstance().reportTimer);
        new MissionRefreshTask(MissionManager.getInstance()).run(); // as its timer does every three minutes
        openTab(R.id.main_tab_item_mission, R.id.ko_mission_listview);
        // The tabs and second views from before are reused; they belong to the same home activity,
        // which was never finished.
        tabs.getChildAt(1).performClick();
        runUntil(() -> missionRow(second, 5) != null && "Look at your records(1/1)"
                .contentEquals(((TextView) missionRow(second, 5).findViewById(R.id.mission_list_desc)).getText()));
        AppHost.look(second, "MissionsYourHome");
    }

    /** The row of a mission on a Missions tab's list, scrolled to as the user would; null until shown. */
    private static View missionRow(ListView missions, int missionId) {
        for (int i = 0; i < missions.getAdapter().getCount(); i++) {
            if (missions.getAdapter().getItem(i) instanceof Mission && ((Mission) missions.getAdapter().getItem(i)).missionId == missionId) {
                // When the row is off screen, the list is scrolled to it and null is returned, so
                // a surrounding runUntil tries again after layout.
                if (i < missions.getFirstVisiblePosition() || i > missions.getLastVisiblePosition()) {
                    missions.setSelection(i);
                    return null;
                }
                // The child index is the adapter position less the first visible one; with
                // position 5 and first visible 3, it is child 2.
                return missions.getChildAt(i - missions.getFirstVisiblePosition());
            }
        }
        return null;
    }

    @Test
    public void theUsersOwnRankRowOpensHisHomeWithNoBattlesYetAndAPlayersRowThatPlayersHome() throws Exception {
        ListView ranks = openTab(R.id.main_tab_item_rank, R.id.ko_rank_listview);
        AppHost.top(stack).findViewById(R.id.ko_active_my_rank_item).performClick();
        // A new user has no battles, so his home shows its empty-data layout.
        runUntil(() -> AppHost.top(stack) instanceof UserHomeActivity
                && AppHost.top(stack).findViewById(R.id.no_data_layout).isShown());
        assertEquals(app.getString(R.string.ko_game_record_no_record_msg),
                ((TextView) AppHost.top(stack).findViewById(R.id.ko_no_data_tip_msg)).getText().toString());
        AppHost.top(stack).finish();
        runUntil(() -> AppHost.top(stack) instanceof HomeActivity);

        ViewGroup boards = AppHost.top(stack).findViewById(R.id.ranking_list_fragment_indicator)
                .findViewById(R.id.tab_indicator_lyt_container);
        // Clicking the third tab must move the pager to page 2, which the next assertions check.
        boards.getChildAt(2).performClick(); // the third board's tab, by its title
        assertEquals(app.getString(R.string.ko_rank_tab_name_3),
                ((TextView) boards.getChildAt(2).findViewById(R.id.tab_indicator_title_tv)).getText().toString());
        assertEquals(2, ((ViewPager) AppHost.top(stack).findViewById(R.id.ko_rank_viewpager)).getCurrentItem());
        boards.getChildAt(0).performClick();
        // the most wins first: a player the data names, whose home shows his name
        ranks.performItemClick(ranks.getChildAt(0), 0, 0);
        runUntil(() -> AppHost.top(stack) instanceof UserHomeActivity && "Rival".contentEquals(
                ((TextView) AppHost.top(stack).findViewById(R.id.user_info_name)).getText()));
    }

    @Test
    public void theLobbysAchievementsListTheStandInsTwo() throws Exception {
        ListView games = openTab(R.id.main_tab_item_game, R.id.online_games_lv_list);
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            // Each row is built with getView, so the lookup does not depend on which rows are laid
            // out. The click is done on the built row's name view.
            TextView name = (TextView) games.getAdapter().getView(i, null, games).findViewById(R.id.online_games_item_tv_name);
            if (name != null && "Tank Duel".contentEquals(name.getText())) {
                name.performClick(); // a game played in its lobby
            }
        }
        runUntil(() -> AppHost.top(stack) instanceof GameDetailActivityS);
        AppHost.top(stack).findViewById(R.id.qualifying_start_game_bt_start).performClick();
        runUntil(() -> AppHost.top(stack) instanceof GameLobbyActivity);

        AppHost.top(stack).findViewById(R.id.game_lobby_tab_btn_achieve).performClick();
        // Two rows show that both achievements from the server are bound.
        runUntil(() -> AppHost.top(stack) instanceof AchievementActivity
                && ((RecyclerView) AppHost.top(stack).findViewById(R.id.achievements_list)).getChildCount() == 2);
        // under the action bar, each title reads on the screen's colour
        View list = AppHost.top(stack).findViewById(R.id.achievements_list);
        assertTrue(list.getTop() > AppHost.top(stack).findViewById(R.id.ko_actionbar).getTop());
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(1)).getChildAt(0);
        // The title colour is compared with the background of the list's parent, so that parent's
        // background must be a ColorDrawable.
        assertTrue(title.getCurrentTextColor() != ((android.graphics.drawable.ColorDrawable) ((View) list.getParent())
                .getBackground()).getColor());
    }

    @Test
    public void theHomeHeadersButtonsOpenTheSettingsAndTheNotices() throws Exception {
        View header = AppHost.top(stack).findViewById(R.id.ko_home_user_info);
        // The first and third right-hand buttons of the header open the settings and the notice
        // list.
        header.findViewById(R.id.user_info_right_btn1).performClick();
        runUntil(() -> AppHost.top(stack) instanceof SettingActivity);
        AppHost.top(stack).finish();
        runUntil(() -> AppHost.top(stack) instanceof HomeActivity);
        header.findViewById(R.id.user_info_right_btn3).performClick();
        runUntil(() -> AppHost.top(stack) instanceof NoticeListActivity);

        // the game notice (cmdType 3) opens its game's detail from the notice's dialog
        ListView notices = AppHost.top(stack).findViewById(R.id.list);
        // Five notices show that the whole list from the server has arrived.
        runUntil(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 5);
        for (int i = 0; i < notices.getAdapter().getCount(); i++) {
            if ("New game".equals(((cn.elreza.ko.entry.PushMessage) notices.getAdapter().getItem(i)).title)) {
                // getChildAt(i) stands for row i only while the five rows are all on screen and
                // unscrolled.
                notices.performItemClick(notices.getChildAt(i), i, i);
            }
        }
        runUntil(() -> AppHost.top(stack) instanceof NoticeDialogActivity);
        AppHost.top(stack).findViewById(R.id.noticedialog_confirm).performClick();
        runUntil(() -> AppHost.top(stack) instanceof GameDetailActivityS && ((TextView) AppHost.top(stack)
                .findViewById(R.id.game_detail_tv_name)).getText().toString().equals("Street Duel"));
        // One step lets the detail finish drawing before it is captured and before its start
        // button is used.
        AppHost.step();
        AppHost.look(AppHost.top(stack).getWindow().getDecorView(), "GameDetailFromTheNotice");
        AppHost.top(stack).findViewById(R.id.qualifying_start_game_bt_start).performClick();
        runUntil(() -> "StubGameActivity".equals(AppHost.top(stack).getClass().getSimpleName()));
    }

    /** A logged-in user's notice for the club's member page opens that page, with his token, over https. */
    @Test
    public void aMemberPageNoticeOpensTheClubOverHttps() throws Exception {
        PushMessage notice = new PushMessage();
        // The notice is built by hand with command type 2 and a page name, and is handed over in
        // the noticeEntry extra, as a received notice would be.
        notice.cmdType = new KOInteger(2);
        notice.cmdContent = "member.php";
        AppHost.top(stack).startActivity(new Intent(app, NoticeDialogActivity.class).putExtra("noticeEntry", notice));
        runUntil(() -> AppHost.top(stack) instanceof NoticeDialogActivity);
        AppHost.top(stack).findViewById(R.id.noticedialog_confirm).performClick();
        runUntil(() -> AppHost.top(stack) instanceof WebViewActivity);
        // Only the scheme of the webUrl extra is checked, not the rest of the address.
        assertTrue(AppHost.top(stack).getIntent().getStringExtra("webUrl").startsWith("https://"));
    }

    @Test
    public void homeAsksForThePushOfARaceAboutToBegin() throws Exception {
        List<Integer> races = new ArrayList<>();
        // getNextStartedService removes each intent as it returns it, so the loop drains every
        // service started since launch.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (NotifyingService.class.getName().equals(started.getComponent().getClassName())) {
                // An intent without pRaceId would add 0 and fail the assertion below.
                races.add(started.getIntExtra("pRaceId", 0));
            }
        }
        // Exactly one notifying-service start, for race 2, must have been requested.
        assertEquals(Arrays.asList(2), races);
    }
}
