package com.le.legamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.elreza.ko.mobile.arena.AppHost;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayApi;
import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.smart.TradeManager;
import com.le.accountoauth.LeAccountOauthSDK;
import com.letv.lepaysdk.utils.ResourceUtil;
import standin.server.StandInServer;

/**
 * A game inside the app calls the Le game SDK (init, login through the Le account's pages, the floating ball's
 * user centre, a top-up) and LePay, against the stand-in's Le services.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LeGameTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private StandInServer server;
    private Application app;
    /** The game's activity: the app's Home, where a game runs. */
    private Activity game;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        // a new process has none of the SDKs' singletons
        LeGameSDK.setInstance(null);
        for (Class<?> c : new Class<?>[] {LePay.class, LePayManager.class, TradeManager.class, LeAccountOauthSDK.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost.run(app, launcher, 5, stack);
        game = AppHost.top(stack);
    }

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    /** Runs the app for up to seconds of app time, following its screens, until done. */
    private void follow(int seconds, AppHost.Until done) throws Exception {
        AppHost.go(app, stack, seconds, done);
        assertTrue(done.done());
    }

    private String top() {
        return AppHost.top(stack).getClass().getSimpleName();
    }

    private View view(Activity activity, String name) {
        return view(activity.getWindow().getDecorView(), name);
    }

    private View view(View root, String name) {
        return root.findViewById(ResourceUtil.getIdResource(app, name));
    }

    /** Draws the screen on top into target/screenshots/le/ when run with -Drobolectric.graphicsMode=NATIVE. */
    private void look(String name) throws Exception {
        AppHost.step();
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            AppHost.screenshot(AppHost.top(stack), new File("target/screenshots/le/" + name + ".png"));
        }
    }

    /** init shows the stand-in's entry notice. */
    private LeGameSDK init() throws Exception {
        final String[] init = new String[1];
        LeGameSDK sdk = LeGameSDK.init(game, new LeGameSDK.InitCallback() {
            @Override
            public void onSdkInitResult(String code, String data) {
                init[0] = code;
            }

            @Override
            public void onExitApplication() {
            }
        });
        assertEquals("success", init[0]);
        follow(5, () -> "NoticeDialogActivity".equals(top()));
        look("NoticeDialogActivity");
        view(AppHost.top(stack), "close_button").performClick();
        return sdk;
    }

    /** The game logs in; the user the SDK reports comes in user. */
    private void login(LeGameSDK sdk, List<HashMap<String, Object>> user) {
        sdk.login(game, new LeGameSDK.LoginCallback() {
            @Override
            public void onLoginResult(HashMap<String, Object> map) {
                user.add(map);
            }

            @Override
            public void onLoginQuit() {
            }
        }, false);
    }

    /** init, then login goes through the Le account's pages to a user. */
    private HashMap<String, Object> initAndLogin() throws Exception {
        final List<HashMap<String, Object>> user = new ArrayList<>();
        login(init(), user);
        follow(3, () -> "OauthLoginLetvAccountActivity".equals(top()));
        look("OauthLoginLetvAccountActivity");
        // What the WebView does: it loads the Le sign-in page, which sends it back to the app's redirect_uri
        // with a code once the user has signed in.
        WebView web = (WebView) view(AppHost.top(stack), "other_accoint_webview");
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getHeaderField("Location"));
        follow(1, () -> "LeLoadingActivity".equals(top()));
        follow(8, () -> !user.isEmpty());
        return user.get(0);
    }

    /** Then the game switches account: the account list offers the cached one, which logs in again. */
    @Test
    public void initThenLoginToAUser() throws Exception {
        HashMap<String, Object> user = initAndLogin();

        assertNotNull(user);
        assertTrue(((String) user.get("nickname")).startsWith("Le player " + user.get("letv_uid")));
        assertNotNull(user.get("access_token"));
        // the SDK's stats (LPAgent) reach the stand-in: the start and the login
        follow(20, () -> statEvents().contains("sdk_login")); // LPAgent posts from its own thread
        assertTrue(statEvents().contains("sdk_start"));

        final List<HashMap<String, Object>> again = new ArrayList<>();
        LeGameSDK.getInstance().login(game, new LeGameSDK.LoginCallback() {
            @Override
            public void onLoginResult(HashMap<String, Object> map) {
                again.add(map);
            }

            @Override
            public void onLoginQuit() {
            }
        }, true);
        follow(3, () -> "AccountManagerActivity".equals(top()));
        ViewGroup accounts = (ViewGroup) view(AppHost.top(stack), "account_manager_main_user_parent");
        assertEquals(1, accounts.getChildCount());
        look("AccountManagerActivity");
        accounts.getChildAt(0).performClick();
        follow(8, () -> !again.isEmpty());
        assertEquals(user.get("letv_uid"), again.get(0).get("letv_uid"));
    }

    /** The events LPAgent has posted to the stand-in, by their ids. */
    private List<String> statEvents() {
        List<String> ids = new ArrayList<>();
        for (com.google.gson.JsonObject post : server.received("/pd")) {
            for (com.google.gson.JsonElement event : post.getAsJsonArray("events")) {
                ids.add(event.getAsJsonObject().get("defineid").getAsString());
            }
        }
        return ids;
    }

    /**
     * On a Le phone the login goes through AccountControlActivity to the phone's Le account app (its stand-in, where
     * the user approves), whose code the loading screen takes to the user; then the SDK asks the app whether the
     * phone's account is still the one logged in.
     */
    @Test
    public void onALePhoneTheLoginGoesThroughThePhonesLeAccount() throws Exception {
        AppHost.installLeAccountApp(app);
        List<HashMap<String, Object>> user = new ArrayList<>();
        login(init(), user);
        follow(3, () -> "GuideActivity".equals(top()));
        Activity control = stack.get(stack.size() - 2).get();
        assertEquals("AccountControlActivity", control.getClass().getSimpleName());
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // it went under the account app before its first frame: laid out as the screen is, then drawn
            View screen = game.getWindow().getDecorView();
            View root = control.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, screen.getWidth(), screen.getHeight());
            AppHost.screenshot(control, new File("target/screenshots/le/AccountControlActivity.png"));
        }
        follow(3, () -> "LeLoadingActivity".equals(top()));
        follow(8, () -> !user.isEmpty());
        assertTrue(((String) user.get(0).get("nickname")).startsWith("Le player " + user.get(0).get("letv_uid")));
        List<com.google.gson.JsonObject> authorized = server.received("oauthopen/authorize");
        assertTrue(authorized.get(authorized.size() - 1).has("access_token"));
        follow(2, () -> shadowOf(app).getUnboundServiceConnections().size() == 1);
    }

    /** After login the game resumes: the floating ball; a tap opens the user centre with the user's Le coins. */
    private HashMap<String, Object> openUserCentre() throws Exception {
        HashMap<String, Object> user = initAndLogin();
        LeGameSDK.getInstance().resume(game);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Activity.WINDOW_SERVICE))).getViews();
        View ball = view(windows.get(windows.size() - 1), "floating_imageView");
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        follow(3, () -> "LeSDKMainActivity".equals(top()));
        follow(3, () -> ((TextView) view(AppHost.top(stack), "game_currency")).getText().toString().contains("12.50"));
        look("LeSDKMainActivity");
        return user;
    }

    @Test
    public void theFloatingBallOpensTheUserCentreWithTheUsersCoupons() throws Exception {
        openUserCentre();

        GridView cells = (GridView) view(AppHost.top(stack), "gridview");
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        follow(3, () -> "CouponActivity".equals(top()));
        follow(5, () -> coupons() == 2);
        look("CouponActivity");
        ListView list = (ListView) view(AppHost.top(stack), "coupon_list");
        assertEquals("5 yuan off", ((TextView) view(list.getChildAt(list.getHeaderViewsCount()), "lepay_coupon_name"))
                .getText().toString());
    }

    /** Brought back from its saved state (after a rotation), the coupon screen's tabs ask again for the user's coupons. */
    @Test
    public void theCouponScreenBroughtBackFromItsSavedStateAsksForTheUsersCoupons() throws Exception {
        openUserCentre();
        GridView cells = (GridView) view(AppHost.top(stack), "gridview");
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        follow(3, () -> "CouponActivity".equals(top()));
        follow(5, () -> coupons() == 2);
        ActivityController<? extends Activity> shown = stack.remove(stack.size() - 1);
        Bundle saved = new Bundle();
        shown.pause().saveInstanceState(saved).stop().destroy();
        stack.add(Robolectric.buildActivity(shown.get().getClass(), shown.get().getIntent()).setup(saved));
        List<com.google.gson.JsonObject> queries = server.received("couponQueryOutSideNoHeader");
        follow(5, () -> server.received("couponQueryOutSideNoHeader").size() == 6);
        for (com.google.gson.JsonObject query : server.received("couponQueryOutSideNoHeader")) {
            assertEquals(queries.get(0).get("letvUserId"), query.get("letvUserId"));
            assertTrue(query.get("status").getAsString().matches("[12]"));
        }
    }

    /** Brought back from its saved state, the transaction screen's tabs ask again for the user's orders and top-ups. */
    @Test
    public void theTransactionScreenBroughtBackFromItsSavedStateAsksForTheUsersRecords() throws Exception {
        openUserCentre();
        GridView cells = (GridView) view(AppHost.top(stack), "gridview");
        cells.performItemClick(cells.getChildAt(4), 4, 4);
        follow(3, () -> "TransactionHistoryActivity".equals(top()));
        follow(5, () -> server.received("userOrderQuery").size() == 1 && server.received("getuserbuys").size() == 1);
        ActivityController<? extends Activity> shown = stack.remove(stack.size() - 1);
        Bundle saved = new Bundle();
        shown.pause().saveInstanceState(saved).stop().destroy();
        stack.add(Robolectric.buildActivity(shown.get().getClass(), shown.get().getIntent()).setup(saved));
        follow(5, () -> server.received("userOrderQuery").size() + server.received("getuserbuys").size() == 6);
        assertEquals(3, server.received("userOrderQuery").size());
        for (com.google.gson.JsonObject query : server.received("getuserbuys")) {
            assertEquals(server.received("userOrderQuery").get(0).get("userId"), query.get("userId"));
        }
    }

    /** When the pay server answers the orders query with an error text of its own, the screen says the load failed. */
    @Test
    public void aTransactionQueryTheServerRefusesShowsTheNetworkError() throws Exception {
        openUserCentre();
        cn.elreza.ko.net.ServerConfigsManager.ServerConfig configs = cn.elreza.ko.net.ServerConfigsManager.getServerConfigs();
        String pay = configs.payServer;
        configs.payServer = pay + "/gone?"; // the stand-in answers 404 "no route for /gone"
        try {
            GridView cells = (GridView) view(AppHost.top(stack), "gridview");
            cells.performItemClick(cells.getChildAt(4), 4, 4);
            follow(3, () -> "TransactionHistoryActivity".equals(top()));
            follow(5, () -> view(AppHost.top(stack), "le_transaction_error_txt") != null
                    && view(AppHost.top(stack), "le_transaction_error_txt").isShown());
            assertEquals(string("sdk_net_error"),
                    ((TextView) view(AppHost.top(stack), "le_transaction_error_txt")).getText().toString());
        } finally {
            configs.payServer = pay;
        }
    }

    /** The coupons the usable tab lists (the stand-in has two usable ones and one expired). */
    private int coupons() {
        ListView list = (ListView) view(AppHost.top(stack), "coupon_list");
        return list == null || list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The user centre's other entries, each with the stand-in's data; then the game exits through the SDK. */
    @Test
    public void theUserCentresEntriesShowTheUsersDataAndTheGameExits() throws Exception {
        openUserCentre();
        String[] entries = {"BankCardActivity", "MessageActivity", "LePaySafeActivity", "TransactionHistoryActivity",
                "AboutUsActivity"};
        String[] shown = {"le_sdk_bank_card_name", "coupon_list", "le_pay_safe_edit_password_layout",
                "le_transaction_error_txt", "le_about_us_sdk_version"};
        for (int i = 0; i < entries.length; i++) {
            GridView cells = (GridView) view(AppHost.top(stack), "gridview");
            cells.performItemClick(cells.getChildAt(i + 1), i + 1, i + 1);
            String entry = entries[i];
            follow(3, () -> entry.equals(top()));
            String name = shown[i];
            follow(5, () -> view(AppHost.top(stack), name) != null && view(AppHost.top(stack), name).isShown());
            if (i == 1) {
                ListView messages = (ListView) view(AppHost.top(stack), "coupon_list");
                follow(3, () -> messages.getAdapter().getCount() == 2 + messages.getHeaderViewsCount()
                        + messages.getFooterViewsCount());
                look(entry);
                messages.getAdapter().getView(messages.getHeaderViewsCount(), null, messages).performClick();
                follow(3, () -> "MessageDetailActivity".equals(top()));
                follow(3, () -> "Your coupon is waiting".equals(
                        ((TextView) view(AppHost.top(stack), "banner_title_textview")).getText().toString()));
                look("MessageDetailActivity");
                AppHost.top(stack).finish();
                follow(2, () -> entry.equals(top()));
            } else {
                look(entry);
            }
            AppHost.top(stack).finish();
            follow(2, () -> "LeSDKMainActivity".equals(top()));
        }

        final List<String> exit = new ArrayList<>();
        LeGameSDK.getInstance().exit(game, new LeGameSDK.ExitCallback() {
            @Override
            public void onSdkExitConfirmed() {
                exit.add("confirmed");
            }

            @Override
            public void onSdkExitCanceled() {
                exit.add("canceled");
            }
        });
        follow(3, () -> "ExitDialogActivity".equals(top()));
        look("ExitDialogActivity");
        view(AppHost.top(stack), "close_button").performClick();
        follow(2, () -> !exit.isEmpty());
        assertEquals("[confirmed]", exit.toString());
    }

    /** The user centre's pay security, with the user's bound phone and pay password (the stand-in's). */
    private void openPaySecurity() throws Exception {
        openUserCentre();
        GridView cells = (GridView) view(AppHost.top(stack), "gridview");
        cells.performItemClick(cells.getChildAt(3), 3, 3);
        follow(3, () -> "LePaySafeActivity".equals(top()));
        follow(3, () -> view(AppHost.top(stack), "le_pay_safe_pay_password_layout").getVisibility() == View.GONE);
        look("LePaySafeActivity");
    }

    private String string(String name) {
        return app.getString(ResourceUtil.getStringResource(app, name));
    }

    /** On the phone verification screen: the user asks for a code, reads the text and sends the code. */
    private void verifyThePhone(String phone, String next) throws Exception {
        follow(3, () -> "VerifyBoundPhoneActivity".equals(top()));
        assertEquals(phone, ((TextView) view(AppHost.top(stack), "le_unbind_phone_phone_text")).getText().toString());
        view(AppHost.top(stack), "le_unbind_phone_next_button").performClick();
        assertEquals(string("le_sdk_verify_code_is_not_none"), ShadowToast.getTextOfLatestToast());
        view(AppHost.top(stack), "le_unbind_phone_verify_code_btn").performClick();
        follow(3, () -> server.lastText(phone) != null);
        look("VerifyBoundPhoneActivity");
        ((TextView) view(AppHost.top(stack), "le_unbind_phone_verify_code_edit")).setText(server.lastText(phone));
        view(AppHost.top(stack), "le_unbind_phone_next_button").performClick();
        follow(3, () -> next.equals(top()));
    }

    /** The user types into the six password boxes, deleting what is there first, and taps the screen's button. */
    private void typePassword(String password, String button) {
        EditText first = (EditText) ((ViewGroup) view(AppHost.top(stack), "grid_password_view")).getChildAt(0);
        android.view.inputmethod.InputConnection keys = first.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        for (int i = 0; i < 6; i++) {
            keys.deleteSurroundingText(1, 0);
        }
        first.setText(password);
        view(AppHost.top(stack), button).performClick();
    }

    /** Changing the pay password: the bound phone's code, then the old password, then the new one. */
    @Test
    public void thePayPasswordIsChangedAfterThePhonesCodeAndTheOldPassword() throws Exception {
        openPaySecurity();
        view(AppHost.top(stack), "le_pay_safe_edit_password_layout").performClick();
        verifyThePhone("13800000000", "VerifyPasswordActivity");
        typePassword("", "le_verify_password_next_button");
        assertEquals(string("le_sdk_pay_password_is_not_none"), ShadowToast.getTextOfLatestToast());
        typePassword("111111", "le_verify_password_next_button");
        follow(3, () -> "refused by the stand-in".equals(ShadowToast.getTextOfLatestToast()));
        look("VerifyPasswordActivity");
        typePassword("123456", "le_verify_password_next_button");
        follow(3, () -> "SetPasswordActivity".equals(top()));
        typePassword("", "le_set_password_next_button");
        assertEquals(string("le_sdk_pay_password_is_not_none"), ShadowToast.getTextOfLatestToast());
        typePassword("654321", "le_set_password_next_button");
        look("SetPasswordActivity");
        follow(3, () -> "LePaySafeActivity".equals(top()));
        assertEquals(string("le_sdk_pay_password_set_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("654321", server.received("user/setPass").get(0).get("password").getAsString());
    }

    /** Replacing the bound phone: the old phone's code, then the new phone's. */
    @Test
    public void theBoundPhoneIsReplacedAfterTheOldPhonesCode() throws Exception {
        openPaySecurity();
        view(AppHost.top(stack), "le_pay_safe_binding_phone_layout").performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string("le_sdk_confirm")).performClick();
        verifyThePhone("13800000000", "BindingPhoneActivity");
        view(AppHost.top(stack), "le_binding_phone_next_button").performClick();
        assertEquals(string("le_sdk_phone_is_not_none"), ShadowToast.getTextOfLatestToast());
        ((TextView) view(AppHost.top(stack), "le_binding_phone_phone_edit")).setText("13900000001");
        view(AppHost.top(stack), "le_binding_phone_next_button").performClick();
        assertEquals(string("le_sdk_verify_code_is_not_none"), ShadowToast.getTextOfLatestToast());
        view(AppHost.top(stack), "le_binding_phone_verify_code_btn").performClick();
        follow(3, () -> server.lastText("13900000001") != null);
        ((TextView) view(AppHost.top(stack), "le_binding_phone_verify_code_edit")).setText(server.lastText("13900000001"));
        look("BindingPhoneActivity");
        view(AppHost.top(stack), "le_binding_phone_next_button").performClick();
        follow(3, () -> "LePaySafeActivity".equals(top()));
        follow(3, () -> tap("13900000001") != null);
        look("LePaySafeActivity-newPhone");

        // then the user turns the pay reminders off
        touchPayReminders(MotionEvent.ACTION_UP);
        follow(3, () -> !server.received("user/isSmsAlert").isEmpty());
        assertEquals("0", server.received("user/isSmsAlert").get(0).get("isSmsAlert").getAsString());
    }

    /** Touches the pay reminders' switch, ending the touch with the given action. */
    private void touchPayReminders(int endAction) {
        View reminders = view(AppHost.top(stack), "le_pay_safe_pay_remind_layout");
        long now = SystemClock.uptimeMillis();
        float x = reminders.getWidth() - 40;
        float y = reminders.getHeight() / 2f;
        reminders.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reminders.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, endAction, x, y, 0));
    }

    /** A touch on the pay reminders' switch that a scroll takes over (cancelled) leaves the reminders on. */
    @Test
    public void aCancelledTouchLeavesThePayRemindersOn() throws Exception {
        openPaySecurity();
        touchPayReminders(MotionEvent.ACTION_CANCEL);
        AppHost.go(app, stack, 3, () -> !server.received("user/isSmsAlert").isEmpty());
        assertTrue(server.received("user/isSmsAlert").isEmpty());
    }

    /** A game older than the latest version the stand-in knows is offered the update at init. */
    @Test
    public void initOffersTheUpdateToAnOlderGame() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        LeGameSDK.init(game, new LeGameSDK.InitCallback() {
            @Override
            public void onSdkInitResult(String code, String data) {
            }

            @Override
            public void onExitApplication() {
            }
        });

        // the entry notice and the update come in either order; the user closes the notice when it is on top
        follow(5, () -> stack.stream().anyMatch(c -> "AutoUpdateActivity".equals(c.get().getClass().getSimpleName())));
        if ("NoticeDialogActivity".equals(top())) {
            view(AppHost.top(stack), "close_button").performClick();
            follow(2, () -> "AutoUpdateActivity".equals(top()));
        }
        follow(2, () -> "Faster matches".equals(((TextView) view(AppHost.top(stack), "auto_update_content")).getText().toString()));
        look("AutoUpdateActivity");
        view(AppHost.top(stack), "auto_update_next_say_btn").performClick();
        follow(2, () -> !"AutoUpdateActivity".equals(top()));
    }

    /** A top-up of 10 yuan: the cashier opens the order, the pay password is right, and the coin payment is not taken. */
    @Test
    public void aTopUpEndsUnpaid() throws Exception {
        Object uid = openUserCentre().get("letv_uid");
        view(AppHost.top(stack), "top_up").performClick();
        follow(3, () -> "LePaySelectActivity".equals(top()));
        view(AppHost.top(stack), "le_pay_select_rmb_10").performClick();
        look("LePaySelectActivity");
        view(AppHost.top(stack), "le_pay_select_next_button").performClick();
        follow(5, () -> "CashierAcitivity".equals(top()));
        look("CashierAcitivity");
        assertNotNull(tap("\u00A510"));
        // the order the SDK pays (sdk.pay and the top-up): its number and its Le user reach the cashier
        com.google.gson.JsonObject opened = server.received("app/showcashier").get(0);
        assertEquals(LePayManager.getInstance().getLePayInfo(LePayManager.getInstance().getLePayKey())
                .getCooperator_order_no(), opened.get("out_trade_no").getAsString());
        assertEquals(uid, opened.get("user_id").getAsString());
        tap("\u6e38\u620f\u5238").performClick();
        follow(3, () -> "GameCouponActivity".equals(top()));
        follow(3, () -> tap("5 yuan off") != null);
        look("GameCouponActivity");
        view(AppHost.top(stack), "lepay_cancle_btn").performClick();
        follow(2, () -> "CashierAcitivity".equals(top()));

        tap("\u4e50\u5e01\u652f\u4ed8").performClick();
        follow(3, () -> "PayPasswordActivity".equals(top()));
        for (char digit : "123456".toCharArray()) {
            tap(String.valueOf(digit)).performClick();
        }
        follow(5, () -> "unpaid: the stand-in takes no payment".equals(ShadowToast.getTextOfLatestToast()));
        look("PayPasswordActivity");
        AppHost.top(stack).finish();
        follow(2, () -> "CashierAcitivity".equals(top()));
        AppHost.top(stack).onBackPressed();
        follow(2, () -> "LePaySelectActivity".equals(top()));
    }

    /** A digit taken back in the pay password box stays out when the next one is typed. */
    @Test
    public void aBackspacedPayPasswordDigitStaysOut() {
        com.letv.lepaysdk.view.PasswordView password = new com.letv.lepaysdk.view.PasswordView(game);
        password.append("123");
        password.backspace();
        password.append("4");
        assertEquals("124", password.getText().toString());
    }

    /** An amount longer than an int is refused with the amount hint, as a wrong amount is. */
    @Test
    public void aTooLongTopUpAmountShowsTheAmountHint() throws Exception {
        openUserCentre();
        view(AppHost.top(stack), "top_up").performClick();
        follow(3, () -> "LePaySelectActivity".equals(top()));
        ((TextView) view(AppHost.top(stack), "le_pay_select_value_edit")).setText("10000000000");
        view(AppHost.top(stack), "le_pay_select_next_button").performClick();
        assertEquals(string("le_sdk_pay_select_right_amount"), ShadowToast.getTextOfLatestToast());
        assertEquals("LePaySelectActivity", top());
    }

    /** The view on the top screen that shows text. */
    private View tap(String text) {
        return tap(AppHost.top(stack).getWindow().getDecorView(), text);
    }

    private static View tap(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View v, String text, List<View> found) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found.add(v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                find(((android.view.ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    /**
     * The game pays its order of 12 yuan (numbered by the orders the cashier opened before: game-order-1 first) for
     * its Le user (uid) through LePayApi.doPay; the states the game hears.
     */
    private List<ELePayState> payAnOrder(Object uid) {
        LePayTradeInfo order = new LePayTradeInfo();
        order.setApp_key("ko-arena-local-lepay-key");
        order.setMerchant_business_id("100001");
        order.setUser_id(String.valueOf(uid));
        order.setOut_trade_no("game-order-" + (server.received("app/showcashier").size() + 1));
        order.setPrice("12");
        order.setProduct_name("100 diamonds");
        final List<ELePayState> result = new ArrayList<>();
        LePayApi.doPay(game, order, new LePay.ILePayCallback() {
            @Override
            public void payResult(ELePayState state, String message) {
                result.add(state);
            }
        });
        return result;
    }

    /** The logged-in game's order, opened at the stand-in's cashier with the game's order number and user. */
    private List<ELePayState> openTheCashier() throws Exception {
        Object uid = initAndLogin().get("letv_uid");
        List<ELePayState> result = payAnOrder(uid);
        follow(5, () -> "CashierAcitivity".equals(top()));
        com.google.gson.JsonObject opened = server.received("app/showcashier").get(0);
        assertEquals("game-order-1", opened.get("out_trade_no").getAsString());
        assertEquals(uid, opened.get("user_id").getAsString());
        assertNotNull(tap("\u00A512"));
        return result;
    }

    /** The user types the six digits on the pay password's keys. */
    private void typePayPassword(String password) {
        for (char digit : password.toCharArray()) {
            tap(String.valueOf(digit)).performClick();
        }
    }

    /**
     * LePayApi.doPay's order at the cashier: the user applies a coupon (5 yuan off), the cashier shows the
     * discounted price, the coin payment uses the coupon and is not taken; the user leaves it unpaid.
     */
    @Test
    public void aLePayPaymentWithACouponEndsUnpaid() throws Exception {
        List<ELePayState> result = openTheCashier();
        look("CashierAcitivity-doPay");
        tap("\u6e38\u620f\u5238").performClick();
        follow(3, () -> "GameCouponActivity".equals(top()));
        follow(3, () -> tap("5 yuan off") != null);
        look("GameCouponActivity-doPay");
        ListView coupons = (ListView) view(AppHost.top(stack), "lepay_coupon_listview");
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        view(AppHost.top(stack), "lepay_confirm_btn").performClick();
        follow(5, () -> "CashierAcitivity".equals(top()) && tap("\u00A57.00") != null);
        look("CashierAcitivity-coupon");

        tap("\u4e50\u5e01\u652f\u4ed8").performClick();
        follow(3, () -> "PayPasswordActivity".equals(top()));
        typePayPassword("123456");
        follow(5, () -> "unpaid: the stand-in takes no payment".equals(ShadowToast.getTextOfLatestToast()));
        look("PayPasswordActivity-doPay");
        assertEquals("game-order-1-c11", server.received("couponService/useCoupon").get(0).get("outTradeNo").getAsString());
        AppHost.top(stack).finish();
        follow(2, () -> "CashierAcitivity".equals(top()));
        AppHost.top(stack).onBackPressed();
        follow(2, () -> !result.isEmpty());
        assertEquals(ELePayState.CANCEL, result.get(0));

        // the game's next order takes the same coupon, given back by the unpaid one
        payAnOrder(server.received("app/showcashier").get(0).get("user_id").getAsString());
        follow(5, () -> "CashierAcitivity".equals(top()));
        tap("\u6e38\u620f\u5238").performClick();
        follow(3, () -> "GameCouponActivity".equals(top()) && tap("5 yuan off") != null);
        coupons = (ListView) view(AppHost.top(stack), "lepay_coupon_listview");
        coupons.performItemClick(coupons.getChildAt(0), 0, 0);
        view(AppHost.top(stack), "lepay_confirm_btn").performClick();
        follow(5, () -> "CashierAcitivity".equals(top()) && tap("\u00A57.00") != null);
        look("CashierAcitivity-coupon-again");
    }

    /** The third wrong pay password locks the coin account: the game hears COINLOCKUSER; then the right one is refused. */
    @Test
    public void theThirdWrongPayPasswordLocksTheCoinAccount() throws Exception {
        List<ELePayState> result = openTheCashier();
        tap("\u4e50\u5e01\u652f\u4ed8").performClick();
        follow(3, () -> "PayPasswordActivity".equals(top()));
        for (int left = 2; left > 0; left--) {
            typePayPassword("111111");
            String toast = "refused by the stand-in,\u8fd8\u53ef\u4ee5\u8f93\u5165" + left + "\u6b21";
            follow(3, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        typePayPassword("111111");
        follow(3, () -> !result.isEmpty());
        assertEquals("[COINLOCKUSER]", result.toString());
        follow(2, () -> "HomeActivity".equals(top()));

        payAnOrder(server.received("app/showcashier").get(0).get("user_id").getAsString());
        follow(5, () -> "CashierAcitivity".equals(top()));
        tap("\u4e50\u5e01\u652f\u4ed8").performClick();
        follow(3, () -> "PayPasswordActivity".equals(top()));
        typePayPassword("123456");
        follow(3, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("\u4e50\u5e01\u8d26\u6237\u5df2\u9501\u5b9a"));
    }

    /** Without a network the order is not opened: the game hears NONETWORK, and no screen opens. */
    @Test
    public void aLePayPaymentWithoutANetworkEndsAtOnce() throws Exception {
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        List<ELePayState> result = payAnOrder("100001");
        follow(3, () -> !result.isEmpty());
        assertEquals("[NONETWORK]", result.toString());
        assertEquals("HomeActivity", top());
    }

    @Test(expected = RuntimeException.class)
    public void lePayRefusesAnEmptyOrder() {
        LePayApi.doPay(game, "", new LePay.ILePayCallback() {
            @Override
            public void payResult(ELePayState state, String message) {
            }
        });
    }
}
