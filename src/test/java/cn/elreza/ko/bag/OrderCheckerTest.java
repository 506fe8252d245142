package cn.elreza.ko.bag;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.mobile.arena.AppHost;
import com.calvilio.currency.sdk.bean.ChargeResult;
import standin.server.StandInServer;

/** After a payment the order is checked with the pay server; an order that stays unpaid ends as failed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderCheckerTest {

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void anUnpaidOrderIsCheckedThreeTimesThenFailsAndTheUsersRecheckAnswersAtOnce() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        ServerConfigsManager.setServerConfigs(null, app);
        final List<String> results = new ArrayList<String>();
        OrderChecker checker = OrderChecker.getInstance();
        checker.contextRef = new WeakReference<android.content.Context>(app);
        checker.chargeId = 13;
        checker.callback = new OrderChecker.OrderCallback() {
            @Override
            public void onOrderCreated() {
            }

            @Override
            public void onPaid() {
                results.add("paid");
            }

            @Override
            public void onResult(int orderState, String resultOrderId, String resultInfo) {
                results.add(orderState + " " + resultOrderId);
            }
        };
        ChargeResult charge = new ChargeResult();
        charge.orderID = "order-1";

        // what the pay SDK calls once the payment page returns
        new ChargeResultCallback(checker, checker.callback).onSuccess("", charge);
        AppHost.until(() -> !results.isEmpty(), 1000, 30);
        assertEquals("[4 order-1]", results.toString());
        assertEquals(3, checker.retryCount);

        // the user asks again from the "purchase failed" dialog
        results.clear();
        checker.finished = true;
        checker.checkOrder2();
        AppHost.until(() -> !results.isEmpty(), 1000, 30);
        assertEquals("[3 order-1]", results.toString());
    }
}
