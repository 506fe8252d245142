package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;
import standin.server.StandInServer;

/** The launcher's ads in turn: a web page, then the notices, where a tapped notice shows and is marked read. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NoticeListActivityTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private StandInServer server;
    private Application app;

    @After
    public void stop() {
        AppHost.closeAll(stack);
        server.stop();
    }

    /** A new start of the app from its icon; the user taps the ad as soon as it shows. */
    private Activity tapAd(Intent launcher) throws Exception {
        AppHost.closeAll(stack);
        AppHost.run(app, new Intent(launcher), 0, stack);
        View ad = AppHost.top(stack).findViewById(R.id.ko_advertisement_rty);
        // in small steps of app time, so that the ad's image arrives before the launcher gives up on it
        AppHost.until(() -> ad.getVisibility() == View.VISIBLE, 10, 20);
        AppHost.top(stack).findViewById(R.id.ko_advertisement_image_iv).performClick();
        AppHost.go(app, stack, 1);
        return AppHost.top(stack);
    }

    @Test
    public void theAdsOpenAWebPageThenTheNoticesWhereATappedOneIsMarkedRead() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost.run(app, launcher, 5, stack);

        Activity page = tapAd(launcher);
        assertEquals("WebViewActivity", page.getClass().getSimpleName());
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webViewcontent)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/web/notice.html"));

        Activity notices = tapAd(launcher);
        assertEquals("NoticeListActivity", notices.getClass().getSimpleName());
        ListView list = notices.findViewById(R.id.list);
        AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 100, 10);
        AppHost.go(app, stack, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.go(app, stack, 10, () -> !server.received("markMailStatus.do").isEmpty()
                && AppHost.top(stack) instanceof NoticeDialogActivity);

        Activity dialog = AppHost.top(stack);
        assertEquals("NoticeDialogActivity", dialog.getClass().getSimpleName());
        int userId = UserAccountManager.getInstance().getLoginUserId();
        String mail = new Scanner(new URL(server.getBaseUrl() + "/getMailList.do?userID=" + userId).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        // the newest notice, first in the list, is the one read
        assertTrue(mail, mail.endsWith("\"isRead\":1}]}") && mail.split("\"isRead\":1").length == 2);
    }
}
