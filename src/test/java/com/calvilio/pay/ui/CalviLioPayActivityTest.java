/*
 * Starts a payment from the home screen that FromHomeTest reaches, using an order whose subject is
 * empty. It then checks that the cashier activity opened and that the callback failed with code -1
 * and the invalid-content message.
 */
package com.calvilio.pay.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.CalviLioCurrency;
import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.pay.R;

/** The cashier a game's payment opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalviLioPayActivityTest extends FromHomeTest {

    @Test
    public void anOrderWithoutSubjectIsRefusedAndThePaymentFails() throws Exception {
        // Every field except subject carries a value: amount 600, pay type 1 and game 1001.
        ChargeOrder order = new ChargeOrder();
        order.userID = UserAccountManager.getInstance().getLoginUserId();
        order.token = UserAccountManager.getInstance().getLoginUserToken();
        order.gameID = 1001;
        order.payType = 1;
        order.amount = 600;
        order.subject = "";
        order.desciption = "60 coupons";
        // Written by whichever callback fires; runUntil polls it.
        final String[] outcome = new String[1];

        CalviLioCurrency.getInstance().pay(top(), order, new ApiResponseFormatter<ChargeResult>() {
            @Override
            public void onSuccess(String json, ChargeResult result) {
                outcome[0] = "paid";
            }

            @Override
            public void onFail(int code, String message) {
                outcome[0] = code + " " + message;
            }
        });
        runUntil(() -> outcome[0] != null, 2);

        assertEquals("CalviLioPayActivity", seen.get(seen.size() - 2));
        // The message is compared with the app's calvilio_pay_order_content_invalid string, so
        // changing that resource's text keeps the test passing.
        assertEquals("-1 " + app.getString(R.string.calvilio_pay_order_content_invalid), outcome[0]);
    }
}
