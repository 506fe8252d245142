/*
 * Walks one path from Home, which FromHomeTest sets up, into a web game's detail screen and then
 * WebGameActivity. From there it calls the page's JavaScript bridge to pay, submits on the cashier
 * screen, and waits for the app to answer the page. Each runUntil steps the main looper and
 * follows the screens that start and finish, so each step reads what the one before it put on top.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;

/** A web game (type 9) starts from its detail; its page's pay goes to the cashier and comes back unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebGameActivityTest extends FromHomeTest {

    @Test
    public void theWebGamesPayComesBackUnpaidToThePage() throws Exception {
        GameDetailActivityS.openDetail(top(), GameListManager.getInstance().findGame(1005), "test");
        // This two-argument runUntil only stops waiting and asserts nothing, so a screen that
        // never arrives shows up as a failure in the next line's lookups.
        runUntil(() -> top() instanceof GameDetailActivityS, 2);
        top().findViewById(R.id.game_show_do_start_game).findViewById(R.id.qualifying_start_game_bt_start).performClick();
        runUntil(() -> top() instanceof WebGameActivity, 3);

        // The WebView is the first child of the webview_parent container, not a view with its own
        // id.
        WebView page = (WebView) ((ViewGroup) top().findViewById(R.id.webview_parent)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/web/h5game.html?"));
        // the page calls the bridge, for 10 yuan: more than the bag's 5 diamonds cover
        VSWebJs bridge = (VSWebJs) shadowOf(page).getJavascriptInterface(WebGameActivity.WEB_JS_METHOD);
        bridge.pay(String.valueOf(UserAccountManager.getInstance().getLoginUserId()),
                UserAccountManager.getInstance().getLoginUserToken(), "1005", "1000 blocks", "Block pack", "1000", "",
                "bd-1", "");
        runUntil(() -> top() instanceof com.calvilio.pay.ui.CalviLioPayActivity, 3);
        top().findViewById(com.calvilio.pay.R.id.calvilio_pay_btn_submit_order).performClick();
        // The answer to the page arrives as a javascript: URL loaded into the same WebView, so the
        // wait polls that URL rather than the top activity.
        runUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:paycalback"), 5);

        assertEquals(WebGameActivity.class, top().getClass());
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:paycalback('','-1','"));
    }
}
