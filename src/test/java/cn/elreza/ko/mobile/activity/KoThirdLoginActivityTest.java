/*
 * Starts the app from its launch intent against a fresh StandInServer and follows login: a first
 * start makes a guest and reaches Home, a second start skips login, a stopped server leaves the
 * login screen with a retry prompt, and an expired token shows the login buttons. The WeChat
 * button's behaviour is checked through the static WXAPIFactory.installed flag, which stop resets
 * along with closing the stack and stopping the server. To imitate a new process, tests clear
 * UserManager.mInstance and call MobileArena's onInitialized before launching again.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.MobileArena;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.proxy.AccountProxy;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import com.calvilio.user.sdk.core.UserManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import standin.server.StandInServer;

/** Login from the launcher: a new user becomes a guest, a returning one goes past login; failures. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KoThirdLoginActivityTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private StandInServer server;
    private Application app;
    /**
     * The launch intent taken once in start; later runs pass a copy of it.
     */
    private Intent launcher;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
        // Restored because the WeChat test sets this static flag to false partway through.
        WXAPIFactory.installed = true;
    }

    @Test
    public void aNewUserLogsInAsGuestAndASecondStartGoesPastLogin() throws Exception {
        List<String> seen = AppHost.run(app, launcher, 5, stack);

        assertEquals("HomeActivity", seen.get(seen.size() - 1));
        UserAccountManager user = UserAccountManager.getInstance();
        assertTrue(user.isLogin());
        assertTrue(user.isGusetAccount());
        int userId = user.getLoginUserId();
        // A positive id was assigned, and the second start must keep the same one.
        assertTrue(userId > 0);

        AppHost.closeAll(stack);
        seen = AppHost.run(app, new Intent(launcher), 8, stack);

        // On the second start there is no AcpActivity and no login screen before Home.
        assertEquals("[KoLauncherActivity, KoThirdLoginActivity, HomeActivity]", seen.toString());
        assertEquals(userId, UserAccountManager.getInstance().getLoginUserId());
    }

    @Test
    public void withTheServerDownTheLoginScreenOffersToTryAgain() throws Exception {
        // Stopped before the first launch, so login fails at once.
        server.stop();

        List<String> seen = AppHost.run(app, launcher, 3, stack);

        assertEquals("KoThirdLoginActivity", seen.get(seen.size() - 1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromptDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserAccountManager.getInstance().isLogin());
    }

    /**
     * The stored account's token has expired (code 16): the login buttons come up; on a phone without WeChat its
     * button says so, and once WeChat is there it logs the user in again.
     */
    @Test
    public void anExpiredTokenBringsUpTheLoginButtonsAndWeChatLogsInAgain() throws Exception {
        AppHost.run(app, launcher, 5, stack);
        AppHost.closeAll(stack);
        // Makes the server treat existing tokens as expired, which the app reports with code 16.
        server.expireTokens();
        // Cleared and re-initialized so the next start reads the stored account as a new process
        // would.
        UserManager.mInstance = null;
        MobileArena.getInstance().onInitialized();

        AppHost.run(app, new Intent(launcher), 3, stack);

        Activity login = AppHost.top(stack);
        assertEquals("KoThirdLoginActivity", login.getClass().getSimpleName());
        // The failure toast carries the code "16".
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ko_tip_zhushou_login_fail_s, "16")));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ko_third_login_right).getVisibility());
        assertFalse(UserAccountManager.getInstance().isLogin());

        WXAPIFactory.installed = false;
        // With installed set to false, the button only shows the "not installed" toast and starts
        // no login.
        login.findViewById(R.id.ko_third_login_right).performClick();

        assertEquals(app.getString(R.string.ko_weixin_not_install), ShadowToast.getTextOfLatestToast());

        // with WeChat on the phone its bind logs him in again, with a new token
        WXAPIFactory.installed = true;
        login.findViewById(R.id.ko_third_login_right).performClick();
        // Moves on for up to 8 rounds, until Home is on top after the WeChat bind.
        AppHost.go(app, stack, 8, () -> "HomeActivity".equals(AppHost.top(stack).getClass().getSimpleName()));
        assertTrue(UserAccountManager.getInstance().isLogin());
        assertEquals(AccountProxy.TYPE_WEIXIN, UserAccountManager.getInstance().getAccountType());
        int weChatUser = UserAccountManager.getInstance().getLoginUserId();

        // the app's process ends and he starts it again from its icon: Home, as his WeChat user
        AppHost.closeAll(stack);
        // A second simulated process restart: the WeChat account must survive it without logging
        // in again.
        UserManager.mInstance = null;
        MobileArena.getInstance().onInitialized();
        List<String> seen = AppHost.run(app, new Intent(launcher), 8, stack);
        assertEquals("HomeActivity", seen.get(seen.size() - 1));
        assertEquals(weChatUser, UserAccountManager.getInstance().getLoginUserId());
        assertEquals(AccountProxy.TYPE_WEIXIN, UserAccountManager.getInstance().getAccountType());
    }
}
