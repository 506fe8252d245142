package cn.elreza.ko.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.mobile.activity.KoThirdLoginActivity;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;
import com.baidu.android.invokerappsearch.InvokerUtil;
import standin.server.StandInServer;

/**
 * The Privetix and Baidu sign-ons from the login screen: the Privetix user centre's auth code, or the session the
 * Baidu app answers with, binds the phone's user and logs in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivetixAndBaiduSignOnTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private StandInServer server;
    private Application app;
    private KoThirdLoginActivity login;

    /** The guest at Home goes to the login screen, as the settings' switch of account does. */
    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost.run(app, launcher, 5, stack);
        KoThirdLoginActivity.launch(AppHost.top(stack), 2);
        follow(3, () -> AppHost.top(stack) instanceof KoThirdLoginActivity);
        login = (KoThirdLoginActivity) AppHost.top(stack);
    }

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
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

    /** The Baidu app answers the SSO request with its session (uid and token), as on a phone that has it. */
    @Test
    public void aBaiduSignOnLogsTheUserIn() throws Exception {
        AccountManager.getInstance().login(login, AccountProxy.TYPE_BAIDU, login);
        ShadowActivity.IntentForResult sso = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.baidu.sumeru.sso.intent.action.baidussoAction", sso.intent.getAction());

        shadowOf(login).receiveResult(sso.intent, Activity.RESULT_OK, new Intent()
                .putExtra(InvokerUtil.EXTRA_SESSION, "{\"uid\": \"baidu-42\", \"access_token\": \"bd-token\"}"));

        follow(8, () -> UserAccountManager.getInstance().getAccountType() == AccountProxy.TYPE_BAIDU
                && UserAccountManager.getInstance().isLogin());
        assertEquals("baidu-42", server.received("baidubind.do").get(0).get("baiduid").getAsString());
    }
}
