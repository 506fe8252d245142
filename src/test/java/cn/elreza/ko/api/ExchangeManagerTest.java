/*
 * Tests send a product exchange through ExchangeManager.safeExchange to the StandInServer and wait
 * until the Outcome callback ends. Server configs are set to null before each request and again in
 * finally. One test checks that the exchange fails with code 1001. The other runs under a German
 * default locale and checks the request's sign field.
 */
package cn.elreza.ko.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.data.PayProducts;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.net.KORequestWorkerTest.Outcome;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.util.EncryptUtils;
import com.calvilio.currency.sdk.bean.Product;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExchangeManagerTest {

    @Test
    public void exchangeGoesToThePayHostOfTheSettingAndComesBackUnpaid() throws Exception {
        StandInServer server = AppHost.startServer();
        Application app = AppHost.app();
        ServerConfigsManager.setServerConfigs(null, app);
        try {
            Outcome<PayProducts> outcome = new Outcome<PayProducts>();

            // Spends product 6820 ×10 for 7001 ×1, for game 1001 and user 100001.
            ExchangeManager.safeExchange(app, new Product[] {new Product(6820, 10)}, new Product[] {new Product(7001, 1)},
                    1001, 100001, "token", "key", outcome);
            AppHost.until(() -> outcome.ended, 0, 10);

            assertNotNull("request error " + outcome.errorCode, outcome.failed);
            assertEquals(1001, outcome.failed.code);
        } finally {
            server.stop();
            ServerConfigsManager.setServerConfigs(null, app);
        }
    }

    @Test
    public void onADeviceWithADecimalCommaTheExchangeIsSignedWithPoints() throws Exception {
        StandInServer server = AppHost.startServer();
        Application app = AppHost.app();
        ServerConfigsManager.setServerConfigs(null, app);
        Locale locale = Locale.getDefault();
        // Germany's locale writes decimals with a comma, so a locale-dependent format would
        // produce "10,00" instead of "10.00". It is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            Outcome<PayProducts> outcome = new Outcome<PayProducts>();

            ExchangeManager.safeExchange(app, new Product[] {new Product(6820, 10)}, new Product[] {new Product(7001, 1)},
                    1001, 100001, "token", "key", outcome);
            AppHost.until(() -> outcome.ended, 0, 10);

            // The signed string is the key, then each product as id=amount with two decimals and a
            // point, then gameID, userID and the token, all joined by "&".
            assertEquals(EncryptUtils.md5("key&6820=10.00&7001=1.00&gameID=1001&userID=100001&token"),
                    server.received("wc4/safeExchange.do").get(0).get("sign").getAsString());
        } finally {
            Locale.setDefault(locale);
            server.stop();
            ServerConfigsManager.setServerConfigs(null, app);
        }
    }
}
