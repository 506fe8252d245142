package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;
import standin.server.StandInServer;

/** The shared layouts, reached from the start as a user taps through: each bound view is laid out with a size. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharedScreensTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private StandInServer server;
    private Application app;

    /** A new user starts the app and comes to Home. */
    private void home(StandInServer standIn) throws Exception {
        server = AppHost.startServer(standIn);
        app = AppHost.app();
        start();
    }

    /** The user starts the app from its icon and waits for Home to be drawn. */
    private void start() throws Exception {
        AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 12, stack,
                () -> top() instanceof HomeActivity && find(R.id.main_tab_item_wallet).getHeight() > 0);
        for (int i = 0; i < 10; i++) {
            AppHost.step();
        }
    }

    /**
     * A user who has come to Home once starts the app again, and taps the launcher's ad, which the stand-in gives
     * the cmdType named.
     */
    private void tapAd(int cmdType, AppHost.Until done) throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        for (File f : StandInServer.defaultDataDir().listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        File ads = new File(data, "ads.json");
        Files.write(ads.toPath(), new String(Files.readAllBytes(ads.toPath()), StandardCharsets.UTF_8)
                .replaceAll("\"cmdType\": \\d+", "\"cmdType\": " + cmdType).getBytes(StandardCharsets.UTF_8));
        server = AppHost.startServer(new StandInServer(0, data));
        app = AppHost.app();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost.run(app, launcher, 8, stack);
        AppHost.closeAll(stack);
        AppHost.run(app, launcher, 3, stack, () -> top() instanceof KoLauncherActivity
                && find(R.id.ko_advertisement_rty).getVisibility() == View.VISIBLE);
        AppHost.step();
        tap(find(R.id.ko_advertisement_image_iv), done);
    }

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    private Activity top() {
        return AppHost.top(stack);
    }

    /** The user taps view; the app runs until done holds (at most 10 s of app time). */
    private void tap(View view, AppHost.Until done) throws Exception {
        assertTrue("tappable: " + view, view.isShown() && view.getHeight() > 0);
        view.performClick();
        waitFor(done);
    }

    /** The app runs until done holds (at most 10 s of app time). */
    private void waitFor(AppHost.Until done) throws Exception {
        AppHost.go(app, stack, 10, done);
        assertTrue("reached on " + top(), done.done());
    }

    private View find(int id) {
        return top().findViewById(id);
    }

    /** The view is on screen with a size, inside the window; a text view shows text. */
    private static void assertShown(View view) {
        assertTrue(view + " shown", view.isShown());
        assertTrue(view + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view + " inside the window at " + at[1], at[1] < view.getRootView().getHeight());
        if (view instanceof TextView) {
            assertTrue(view + " shows text", ((TextView) view).getText().length() > 0);
        }
    }

    private static void assertRows(ViewGroup list) {
        assertShown(list);
        assertTrue(list + " has rows", list.getChildCount() > 0);
        assertShown(list.getChildAt(0));
    }

    /** Home → Missions → the header's avatar → the user's home → its settings button. */
    private void settings() throws Exception {
        home(new StandInServer());
        tap(find(R.id.main_tab_item_mission), () -> find(R.id.ko_mission_user_info_lite).isShown()
                && find(R.id.ko_mission_user_info_lite).findViewById(R.id.user_info_icon).getHeight() > 0);
        tap(find(R.id.ko_mission_user_info_lite).findViewById(R.id.user_info_icon),
                () -> top() instanceof UserHomeActivity && find(R.id.game_record_list_name).getHeight() > 0);
        assertShown(find(R.id.ko_action_tv_title));
        assertShown(find(R.id.game_record_list_name));
        assertShown(find(R.id.user_info_name));

        tap(find(R.id.ko_action_iv_right_btn), () -> top() instanceof SettingActivity
                && find(R.id.setting_about).getHeight() > 0);
    }

    @Test
    public void missionsHeaderToUserHomeAndSettings() throws Exception {
        settings();
        for (int row : new int[] {R.id.activity_setting_personal_info, R.id.toggle_setting_wifi,
                R.id.setting_check_update, R.id.activity_setting_feedback, R.id.setting_about}) {
            assertShown(find(row));
        }
    }

    @Test
    public void diamondMallRows() throws Exception {
        home(new StandInServer());
        tap(find(R.id.ko_home_user_info).findViewById(R.id.user_info_diamond_lyt), () -> top() instanceof DiamondMallActivity
                && find(R.id.game_mall_purchase_bt) != null);
        assertShown(find(R.id.goods_title_tv));
        assertShown(find(R.id.game_mall_goods_price_tv));
        assertShown(find(R.id.game_mall_purchase_type_tv));
        assertEquals(DiamondMallActivity.class, top().getClass());
    }

    /**
     * The server's recommendations change while the app runs (a third banner; the qualifying row's race leaves): back
     * on Home from a game's detail, the three banners turn and the one race left is drawn.
     */
    @Test
    public void homeRowsAfterTheServerChangesThem() throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        for (File f : StandInServer.defaultDataDir().listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        home(new StandInServer(0, data));
        File recommend = new File(data, "recommend.json");
        Files.write(recommend.toPath(), new String(Files.readAllBytes(recommend.toPath()), StandardCharsets.UTF_8)
                .replace("\"type\": 8, \"position\": 0,\n   \"content\": [", "\"type\": 8, \"position\": 0,\n   \"content\": ["
                        + "{\"gameID\": 1003, \"gameName\": \"Tank Duel\", \"openType\": 0, \"recommendID\": 5},")
                .replace("\"type\": 10, \"position\": 2,\n   \"content\": [", "\"type\": 10, \"position\": 2,\n   \"content\": [], \"left\": [")
                .getBytes(StandardCharsets.UTF_8));
        Activity home = top();
        ViewPager banners = (ViewPager) find(R.id.home_top_recomd_view_pager);
        tap(find(R.id.ko_home_game1).findViewById(R.id.ko_home_game_iv_game_icon), () -> top() instanceof GameDetailActivityS);
        AppHost.go(app, stack, 22); // Home keeps its list 10 s (real time: the app runs at twice its pace here)
        top().finish();
        waitFor(() -> top() == home && banners.getAdapter().getCount() == 3 + 4);
        AppHost.go(app, stack, 9); // the banners turn every 4 s
        assertShown(banners);
        ArrayList<View> races = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(races, "Season 1 qualifying", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, races.size());
        home.getWindow().getDecorView().findViewsWithText(races, "Sky Racer cup", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, races.size());
        assertShown(races.get(0));
    }

    @Test
    public void adToRaceHallList() throws Exception {
        tapAd(6, () -> top() instanceof RaceHallActivity && ((ViewGroup) find(R.id.race_hall_list)).getChildCount() > 0);
        assertShown(find(R.id.ko_action_tv_title));
        ViewGroup list = (ViewGroup) find(R.id.race_hall_list);
        assertRows(list);
        // a row shows its race's top reward (race 1's detail: 50 diamonds for the first)
        assertEquals("50diamond",
                ((TextView) list.getChildAt(0).findViewById(R.id.ko_hightest_reward_name)).getText().toString());
        AppHost.go(app, stack, 10, () -> list.getChildAt(2).findViewById(R.id.ko_race_name_bg).getHeight() > 0);
        AppHost.look(top().getWindow().getDecorView(), "RaceHall");
    }

    @Test
    public void adToNoticeListAndANoticeDialog() throws Exception {
        tapAd(4, () -> top() instanceof NoticeListActivity && ((ViewGroup) find(R.id.list)).getChildCount() > 0);
        ViewGroup list = (ViewGroup) find(R.id.list);
        assertRows(list);
        ((AdapterView<?>) list).performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> top() instanceof NoticeDialogActivity && find(R.id.noticedialog_confirm).getHeight() > 0);
        assertShown(find(R.id.noticedialog_title));
        assertShown(find(R.id.noticedialog_confirm));
    }

    /**
     * Settings → personal info → phone: a valid phone is saved on the server, the screen closes, and personal info
     * shows the new phone (its result refreshes the rows).
     */
    @Test
    public void aSavedPhoneReachesItsSuccessPath() throws Exception {
        settings();
        tap(find(R.id.activity_setting_personal_info), () -> top() instanceof UserInfoActivity
                && find(R.id.ko_user_phone_number_rly).getHeight() > 0);
        tap(find(R.id.ko_user_phone_number_rly), () -> top() instanceof UserModifyInfoActivity
                && find(R.id.user_info_btn_save).getHeight() > 0);
        Activity modify = top();
        ((TextView) find(R.id.user_info_modiy_et)).setText("13800138000");
        tap(find(R.id.user_info_btn_save), () -> top() instanceof UserInfoActivity);
        assertTrue(modify.isFinishing());
        assertEquals("13800138000", server.received("updateUserInfo.do").get(0).get("mobile").getAsString());
        assertEquals("13800138000", ((TextView) find(R.id.ko_personal_info_edit_et_phone)).getText().toString());
    }
}
