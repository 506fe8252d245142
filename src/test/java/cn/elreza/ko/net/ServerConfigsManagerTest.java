/*
 * Checks how ServerConfigsManager takes hosts from the JSON stored under the default preference
 * key serverConfig_0. Each test first calls setServerConfigs(null, app) so getServerConfigs builds
 * the config again instead of returning one from an earlier test. The third test repeats that call
 * after writing the preference so the new value is used.
 */
package cn.elreza.ko.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerConfigsManagerTest {

    @Test
    public void readsTheServerSettingOfTheEnvironment() {
        Application app = AppHost.app();
        ServerConfigsManager.setServerConfigs(null, app);
        // commit, not apply, so the value is stored before it is read; user_calvilio_url and
        // api_url map to userServer and apiHost.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("serverConfig_0", "{\"user_calvilio_url\":\"http://127.0.0.1:8123\",\"api_url\":\"http://127.0.0.1:8124\"}")
                .commit();

        ServerConfigsManager.ServerConfig config = ServerConfigsManager.getServerConfigs();

        assertEquals("http://127.0.0.1:8123", config.userServer);
        assertEquals("http://127.0.0.1:8124", config.apiHost);
    }

    @Test
    public void withoutTheSettingTakesTheOfficialHosts() {
        ServerConfigsManager.setServerConfigs(null, AppHost.app());

        ServerConfigsManager.ServerConfig config = ServerConfigsManager.getServerConfigs();

        assertEquals("http://api.platform.example", config.apiHost);
        assertEquals("http://user.gamecloud.example", config.userServer);
    }

    @Test
    public void hostsNamedOutsideServerConfigTakeTheSettingsHostOnlyWhenTheSettingGivesIt() {
        Application app = AppHost.app();
        String own = "http://pay.example/wc4/safeExchange.do?gameID=1";
        ServerConfigsManager.setServerConfigs(null, app);

        // With no pay host in the preferences, onSettingHost returns the given URL unchanged.
        assertEquals(own, ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().payServer, own));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("serverConfig_0", "{\"pay_calvilio_url\":\"http://127.0.0.1:8125\"}").commit();
        ServerConfigsManager.setServerConfigs(null, app);

        // Once pay_calvilio_url is set, only the scheme and host are swapped, keeping path and
        // query; statServer, absent from the setting, still returns the URL as given.
        assertEquals("http://127.0.0.1:8125/wc4/safeExchange.do?gameID=1",
                ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().payServer, own));
        assertEquals(own, ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().statServer, own));
    }
}
