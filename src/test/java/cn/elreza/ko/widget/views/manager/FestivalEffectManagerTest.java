/*
 * Drives FestivalEffectManager.requestServerInfo against a local server started by AppHost, then
 * checks the callback's display flag and effect URL. Server configs are reset to null before the
 * request and again in the finally block, so each run starts and ends without stored configs.
 */
package cn.elreza.ko.widget.views.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.net.ServerConfigsManager;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FestivalEffectManagerTest {

    @Test
    public void asksTheClientHostOfTheSettingAndReadsTheEncryptedAnswer() throws Exception {
        StandInServer server = AppHost.startServer();
        Application app = AppHost.app();
        ServerConfigsManager.setServerConfigs(null, app);
        try {
            // Holds the callback's two values in an array, because the anonymous callback can only
            // write into an effectively final object. The wait below polls the URL slot.
            final Object[] answer = new Object[2];

            FestivalEffectManager.getInstance().requestServerInfo(app, new FestivalEffectManager.ICallback() {
                @Override
                public void onSuccess(boolean isNeedDisplayEffect, String effectUrl) {
                    answer[0] = isNeedDisplayEffect;
                    answer[1] = effectUrl;
                }
            });
            AppHost.until(() -> answer[1] != null, 0, 10);

            assertFalse((Boolean) answer[0]);
            assertEquals(server.getBaseUrl() + "/res/img/festival.png", answer[1]);
        } finally {
            server.stop();
            ServerConfigsManager.setServerConfigs(null, app);
        }
    }
}
