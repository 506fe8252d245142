package cn.elreza.ko.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.activity.KoThirdLoginActivity;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.tv.gamebox.KoTipsActivity;

/**
 * The Privetix and Baidu sign-ons from the login screen: the Privetix user centre's auth code, or the session the
 * Baidu app answers with, binds the phone's user and logs in; the kicked-offline tip signs on through Baidu.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivetixAndBaiduSignOnTest extends FromHomeTest {

    private KoThirdLoginActivity login;

    /** The guest at Home goes to the login screen, as the settings' switch of account does. */
    @Before
    public void toTheLoginScreen() throws Exception {
        KoThirdLoginActivity.launch(AppHost.top(stack), 2);
        follow(3, () -> AppHost.top(stack) instanceof KoThirdLoginActivity);
        login = (KoThirdLoginActivity) AppHost.top(stack);
    }

    private void follow(int seconds, AppHost.Until done) throws Exception {
        AppHost.go(app, stack, seconds, done);
        assertTrue(done.done());
    }

    /** As the login screen's Privetix button does in a Privetix build. */
    @Test
    public void aPrivetixSignOnLogsTheUserIn() throws Exception {
        AccountManager.getInstance().login(login, AccountProxy.TYPE_CHANNEL, login);

        follow(8, () -> UserAccountManager.getInstance().getAccountType() == AccountProxy.TYPE_CHANNEL
                && UserAccountManager.getInstance().isLogin());
        assertTrue(UserAccountManager.getInstance().getLoginUserOpenId().startsWith("pvx-"));
    }

    @Test
    public void withTheUserCentreDownTheLoginButtonsStay() throws Exception {
        server.stop();

        AccountManager.getInstance().login(login, AccountProxy.TYPE_CHANNEL, login);

        follow(3, () -> login.findViewById(R.id.ko_third_login_left).getVisibility() == View.VISIBLE);
        assertEquals(AccountProxy.TYPE_GUEST, UserAccountManager.getInstance().getAccountType());
    }

    /** The Baidu app (its stand-in) answers the SSO request with its user's session: the guest is bound and logged in. */
    @Test
    public void aBaiduSignOnLogsTheUserIn() throws Exception {
        AppHost.installBaiduApp(app);

        AccountManager.getInstance().login(login, AccountProxy.TYPE_BAIDU, login);

        follow(8, () -> UserAccountManager.getInstance().getAccountType() == AccountProxy.TYPE_BAIDU
                && UserAccountManager.getInstance().isLogin());
        assertEquals("BAIDU_STANDIN_USER", server.received("baidubind.do").get(0).get("baiduid").getAsString());
    }

    /** On a phone without the Baidu app no app answers the SSO request (Android throws): the login buttons stay. */
    @Test
    public void withoutTheBaiduAppTheLoginButtonsStay() throws Exception {
        shadowOf(app).checkActivities(true);

        AccountManager.getInstance().login(login, AccountProxy.TYPE_BAIDU, login);

        follow(3, () -> login.findViewById(R.id.ko_third_login_left).getVisibility() == View.VISIBLE);
        assertEquals(AccountProxy.TYPE_GUEST, UserAccountManager.getInstance().getAccountType());
    }

    /**
     * A WeChat user at Home is kicked offline (the platform's broadcast: another client took the account) after his
     * token expired; the tip's confirm signs on through the Baidu app and Home comes back with the user logged in
     * again (the sign-on gives a new token).
     */
    @Test
    public void kickedOfflineAtHomeSignsOnAgainThroughBaidu() throws Exception {
        AppHost.installBaiduApp(app);
        login.findViewById(R.id.ko_third_login_right).performClick();
        follow(8, () -> AppHost.top(stack) instanceof HomeActivity
                && UserAccountManager.getInstance().getAccountType() == AccountProxy.TYPE_WEIXIN);

        server.expireTokens();
        app.sendBroadcast(new Intent("com.privetix.android.OFFLINE_BY_OTHER_CLIENT"));
        follow(3, () -> AppHost.top(stack) instanceof KoTipsActivity);
        AppHost.top(stack).findViewById(R.id.prompt_dialog_bt_confirm).performClick();

        follow(8, () -> AppHost.top(stack) instanceof HomeActivity
                && UserAccountManager.getInstance().getAccountType() == AccountProxy.TYPE_BAIDU);
        assertTrue(UserAccountManager.getInstance().isLogin());
    }
}
