package cn.elreza.ko.mobile.arena;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import standin.server.StandInServer;

/** A test that starts the app from its icon as a new user, who is logged in as a guest on Home, against the stand-in. */
public abstract class FromHomeTest {

    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    protected final List<String> seen = new ArrayList<>();
    protected StandInServer server;
    protected Application app;

    @Before
    public void startToHome() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        seen.addAll(AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5, stack));
    }

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    /** Runs the app, following the screens it opens and closes, until done or about seconds of app time. */
    protected void runUntil(AppHost.Until done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !done.done(); i++) {
            AppHost.step();
            AppHost.follow(app, stack, seen);
        }
    }

    /** As runUntil for 20 s of app time, failing the test when done is not reached by then. */
    protected void runUntil(AppHost.Until done) throws Exception {
        runUntil(done, 20);
        assertTrue("not reached; top " + topName() + ", seen " + seen, done.done());
    }

    protected Activity top() {
        return AppHost.top(stack);
    }

    /** The simple class name of the top activity ("" for none). */
    protected String topName() {
        return top() == null ? "" : top().getClass().getSimpleName();
    }

    /** The user taps Home's games tab, then the game's name in its row; the app runs until the game's detail is on top. */
    protected void openDetailFromTheGamesTab(String name) throws Exception {
        ((RadioButton) ((HomeActivity) top()).tabBar.getChildAt(3)).setChecked(true);
        runUntil(() -> gamesTabRow(name) != null);
        gamesTabRow(name).findViewById(R.id.online_games_item_tv_name).performClick();
        runUntil(() -> topName().equals("GameDetailActivityS"));
    }

    /** The games tab's row of the named game, as its list makes it. */
    protected View gamesTabRow(String name) {
        return row(R.id.online_games_lv_list, R.id.online_games_item_tv_name, name);
    }

    /** The row of the top screen's list whose text view nameId shows name, as the list makes it (null for none). */
    protected View row(int listId, int nameId, String name) {
        ListView list = (ListView) top().findViewById(listId);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView shown = row == null ? null : (TextView) row.findViewById(nameId);
            if (shown != null && name.equals(shown.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
