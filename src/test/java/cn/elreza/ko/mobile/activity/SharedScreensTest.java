package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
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
    private final List<String> seen = new ArrayList<>();
    private StandInServer server;
    private Application app;

    @Before
    public void home() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 12, stack,
                () -> top() instanceof HomeActivity && find(R.id.main_tab_item_wallet).getHeight() > 0);
        for (int i = 0; i < 10; i++) {
            AppHost.step();
        }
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
        for (int i = 0; i < 100 && !done.done(); i++) {
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
        assertTrue("reached after tapping " + view + " on " + top(), done.done());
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

    @Test
    public void missionsHeaderToUserHomeAndSettings() throws Exception {
        tap(find(R.id.main_tab_item_mission), () -> find(R.id.ko_mission_user_info_lite).isShown());
        tap(find(R.id.ko_mission_user_info_lite).findViewById(R.id.user_info_icon),
                () -> top() instanceof UserHomeActivity && find(R.id.game_record_list_name).getHeight() > 0);
        assertShown(find(R.id.ko_action_tv_title));
        assertShown(find(R.id.game_record_list_name));
        assertShown(find(R.id.user_info_name));

        tap(find(R.id.ko_action_iv_right_btn), () -> top() instanceof SettingActivity
                && find(R.id.setting_about).getHeight() > 0);
        for (int row : new int[] {R.id.activity_setting_personal_info, R.id.toggle_setting_wifi,
                R.id.setting_check_update, R.id.activity_setting_feedback, R.id.setting_about}) {
            assertShown(find(row));
        }
    }

    @Test
    public void diamondMallRows() throws Exception {
        tap(find(R.id.ko_home_user_info).findViewById(R.id.user_info_diamond_lyt), () -> top() instanceof DiamondMallActivity
                && find(R.id.game_mall_purchase_bt) != null);
        assertShown(find(R.id.goods_title_tv));
        assertShown(find(R.id.game_mall_goods_price_tv));
        assertShown(find(R.id.game_mall_purchase_type_tv));
        assertEquals(DiamondMallActivity.class, top().getClass());
    }
}
