package cn.elreza.ko.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.data.PayProducts;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.net.KORequestWorkerTest.Outcome;
import cn.elreza.ko.net.ServerConfigsManager;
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
}
