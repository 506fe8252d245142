/*
 * Creates an unpaid order on the pay server, points the OrderChecker singleton at it by setting
 * its fields directly, and feeds it a ChargeResult as the pay SDK would. Results are recorded as
 * "state orderId". The automatic checks end with state 4 after three retries. A user recheck with
 * finished set answers 3, and a direct checkOrder call confirms the pay server reports the order
 * as failed. An order id the server never made answers 2. The app and the login user come from
 * FromHomeTest.
 */
package cn.elreza.ko.bag;

import static org.junit.Assert.assertEquals;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.CalviLioCurrency;
import com.calvilio.currency.sdk.bean.OrderResult;
import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.Order;
import com.calvilio.pay.util.CalviLio_API;

/** After a payment the order is checked with the pay server; an order that stays unpaid ends as failed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderCheckerTest extends FromHomeTest {

    @Test
    public void anUnpaidOrderIsCheckedThreeTimesThenFailsAndTheUsersRecheckAnswersAtOnce() throws Exception {
        // the cashier's order for 1200 cents, more than the bag's diamonds cover: made unpaid
        ChargeOrder charge = new ChargeOrder();
        // User id and token of the current login, reused below for the direct state query.
        charge.userID = UserAccountManager.getInstance().getLoginUserId();
        charge.token = UserAccountManager.getInstance().getLoginUserToken();
        charge.gameID = 1001;
        charge.payType = 1;
        charge.amount = 1200;
        // 1200 cents with needSpend set is more than the bag's diamonds cover, so the order stays
        // unpaid.
        charge.needSpend = true;
        final Order[] made = new Order[1];
        CalviLio_API.submitOrder(app, charge, new ApiResponseFormatter<Order>() {
            @Override
            public void onSuccess(String json, Order order) {
                made[0] = order;
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        AppHost.until(() -> made[0] != null, 100, 10);
        // Result 0 confirms the order exists, not that it was paid.
        assertEquals(0, made[0].result);

        final List<String> results = new ArrayList<String>();
        OrderChecker checker = OrderChecker.getInstance();
        // The checker reads its context through a weak reference; here it is the application,
        // which outlives the test.
        checker.contextRef = new WeakReference<android.content.Context>(app);
        checker.chargeId = 1001;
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
                // Each result is kept as state and order id, so one result for order X reads "4
                // X".
                results.add(orderState + " " + resultOrderId);
            }
        };
        ChargeResult paid = new ChargeResult();
        paid.orderID = made[0].orderID;

        // what the pay SDK calls once the payment page returns
        new ChargeResultCallback(checker, checker.callback).onSuccess("", paid);
        AppHost.until(() -> !results.isEmpty(), 1000, 30);
        assertEquals("[4 " + paid.orderID + "]", results.toString());
        // Three retries were spent before state 4 was reported.
        assertEquals(3, checker.retryCount);

        // the user asks again from the "purchase failed" dialog
        results.clear();
        // Marks the first round ended, the state in which the failed-purchase dialog calls
        // checkOrder2.
        checker.finished = true;
        checker.checkOrder2();
        AppHost.until(() -> !results.isEmpty(), 1000, 30);
        // The recheck answers at once, with 3 rather than the 4 of the automatic round.
        assertEquals("[3 " + paid.orderID + "]", results.toString());
        // the pay server's answer the checker read: the order's state, unpaid
        final OrderResult[] state = new OrderResult[1];
        CalviLioCurrency.getInstance().checkOrder(app, charge.userID, charge.token, 1001, paid.orderID,
                new ApiResponseFormatter<OrderResult>() {
                    @Override
                    public void onSuccess(String json, OrderResult result) {
                        state[0] = result;
                    }

                    @Override
                    public void onFail(int code, String message) {
                    }
                });
        AppHost.until(() -> state[0] != null, 100, 10);
        assertEquals(OrderResult.ORDER_RESULT_FAILED, state[0].status);

        // an order the pay server never made is refused
        results.clear();
        // An id unknown to the pay server takes the refused branch, state 2.
        checker.orderId = "order-1";
        checker.checkOrder2();
        AppHost.until(() -> !results.isEmpty(), 1000, 30);
        assertEquals("[2 order-1]", results.toString());
    }
}
