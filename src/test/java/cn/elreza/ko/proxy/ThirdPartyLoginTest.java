/*
 * Each test starts at Home through FromHomeTest and switches account from Settings with one of the
 * two buttons on KoThirdLoginActivity. switchAccountWith returns the user id held before the
 * switch and returns once Settings is back on top, or its 15 s run out. The right button is
 * expected to give TYPE_WEIXIN and the left TYPE_QQ. In both cases the user id before the switch
 * is kept, so the new account is bound to the existing user.
 */
package cn.elreza.ko.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.activity.SettingActivity;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;

/** Settings → switch account → WeChat or QQ: the SDK authorizes, the stand-in binds the guest and logs it in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ThirdPartyLoginTest extends FromHomeTest {

    /** From Home the user opens Settings, taps switch account, then the given button; the login screen closes back to Settings. */
    private int switchAccountWith(int button) throws Exception {
        // Read before switching; on the first switch from Home this is the guest's id, which the
        // callers compare with the id after binding.
        int guestId = UserAccountManager.getInstance().getLoginUserId();
        SettingActivity.clearInputMethodViews(AppHost.top(stack));
        AppHost.go(app, stack, 1);
        AppHost.top(stack).findViewById(R.id.setting_change_user).performClick();
        AppHost.go(app, stack, 1);
        assertEquals("KoThirdLoginActivity", AppHost.top(stack).getClass().getSimpleName());
        AppHost.top(stack).findViewById(button).performClick();
        // Runs for up to 15 s or until SettingActivity is on top, but does not assert which, so
        // callers check the top activity themselves.
        AppHost.go(app, stack, 15, () -> AppHost.top(stack) instanceof SettingActivity);
        return guestId;
    }

    @Test
    public void weChatBindsTheGuestAndTheNextStartLogsInAsThatUser() throws Exception {
        int guestId = switchAccountWith(R.id.ko_third_login_right);

        UserAccountManager user = UserAccountManager.getInstance();
        assertEquals("SettingActivity", AppHost.top(stack).getClass().getSimpleName());
        assertEquals(AccountProxy.TYPE_WEIXIN, user.getAccountType());
        assertFalse(user.isGusetAccount());
        assertEquals(guestId, user.getLoginUserId());

        // Closing every activity and relaunching from the launcher intent acts as a new start; the
        // stored login must bring the same user back at HomeActivity.
        AppHost.closeAll(stack);
        List<String> again = AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 8, stack);

        assertEquals("HomeActivity", again.get(again.size() - 1));
        assertEquals(guestId, UserAccountManager.getInstance().getLoginUserId());
        assertEquals(AccountProxy.TYPE_WEIXIN, UserAccountManager.getInstance().getAccountType());
    }

    @Test
    public void switchingFromWeChatToQqAndBackLogsInEachTimeWeChatAsTheUserItIsBoundTo() throws Exception {
        int weChatUser = switchAccountWith(R.id.ko_third_login_right);
        switchAccountWith(R.id.ko_third_login_left);
        assertEquals(AccountProxy.TYPE_QQ, UserAccountManager.getInstance().getAccountType());

        switchAccountWith(R.id.ko_third_login_right);
        assertEquals("SettingActivity", AppHost.top(stack).getClass().getSimpleName());
        assertEquals(AccountProxy.TYPE_WEIXIN, UserAccountManager.getInstance().getAccountType());
        // Back on the right button, the id must be the one first bound to it, not the one left
        // after the QQ switch.
        assertEquals(weChatUser, UserAccountManager.getInstance().getLoginUserId());
    }

    @Test
    public void qqBindsTheGuestThroughThirdOauthBind() throws Exception {
        int guestId = switchAccountWith(R.id.ko_third_login_left);

        assertEquals("SettingActivity", AppHost.top(stack).getClass().getSimpleName());
        assertEquals(AccountProxy.TYPE_QQ, UserAccountManager.getInstance().getAccountType());
        assertEquals(guestId, UserAccountManager.getInstance().getLoginUserId());
    }
}
