/*
 * Calls CalviLioCurrency for the user that FromHomeTest has signed in, reading the id and token
 * before each test. Each call gets a Result, whose await waits through AppHost.until until
 * onSuccess or onFail has set outcome. The tests check the diamond balance across two spends, and
 * the answers for an unknown and a known CD key.
 */
package com.calvilio.currency.sdk;

import static org.junit.Assert.assertEquals;


import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.bean.Bag;
import com.calvilio.currency.sdk.bean.CDKey;
import com.calvilio.currency.sdk.bean.Product;

/** The currency API a game calls, once the user has logged in: each call comes back through its callback. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalviLioCurrencyTest extends FromHomeTest {

    private int userId;
    private String token;

    /** What a callback got: "ok <result>" or "fail <code>". */
    static final class Result<T> extends ApiResponseFormatter<T> {
        /**
         * Null until a callback arrives. await waits on this field, so onFail must set it even
         * though it keeps no result.
         */
        String outcome;
        T result;

        @Override
        public void onSuccess(String json, T result) {
            this.result = result;
            outcome = "ok";
        }

        @Override
        public void onFail(int code, String message) {
            outcome = "fail " + code;
        }

        Result<T> await() throws InterruptedException {
            AppHost.until(() -> outcome != null, 0, 10);
            return this;
        }
    }

    @Before
    public void loggedInUser() {
        userId = UserAccountManager.getInstance().getLoginUserId();
        token = UserAccountManager.getInstance().getLoginUserToken();
    }

    /**
     * A bag holding one product: the diamond id with the given count.
     */
    private static Bag diamonds(int count) {
        Bag bag = new Bag();
        bag.products.add(new Product(CalviLioCurrency.DIAMOND_ID, count));
        return bag;
    }

    @Test
    public void aSpendTakesFromTheBagAndIsRefusedPastWhatItHolds() throws Exception {
        CalviLioCurrency currency = CalviLioCurrency.getInstance();
        Result<Integer> before = new Result<>();
        currency.getMyDiamond(app, userId, token, before);
        // The account starts with 5 diamonds, and spending 3 leaves 2 in the returned bag. A
        // second spend of 3 exceeds that and fails with 1002, and the balance stays 2.
        assertEquals(Integer.valueOf(5), before.await().result);

        Result<Bag> spent = new Result<>();
        currency.spend(app, userId, token, 0, diamonds(3), spent);
        assertEquals("ok", spent.await().outcome);
        assertEquals(2, spent.result.products.get(0).count);

        Result<Bag> refused = new Result<>();
        currency.spend(app, userId, token, 0, diamonds(3), refused);
        assertEquals("fail 1002", refused.await().outcome);
        Result<Integer> after = new Result<>();
        currency.getMyDiamond(app, userId, token, after);
        assertEquals(Integer.valueOf(2), after.await().result);
    }

    @Test
    public void keysAreListedAndAnUnknownKeyIsRefusedAKnownOneUnpaid() throws Exception {
        CalviLioCurrency currency = CalviLioCurrency.getInstance();
        Result<ArrayList<CDKey>> keys = new Result<>();
        currency.getMyCDKey(app, userId, token, keys);
        // Takes the first listed key's code to use as a known key in the second useCDKey call.
        String known = keys.await().result.get(0).keyCode;

        Result<Bag> unknown = new Result<>();
        currency.useCDKey(app, userId, token, 0, "NO-SUCH-KEY", unknown);
        // An unknown code fails with 13 while the listed key fails with 1001, so the two refusals
        // are told apart by their codes.
        assertEquals("fail 13", unknown.await().outcome);
        Result<Bag> unpaid = new Result<>();
        currency.useCDKey(app, userId, token, 0, known, unpaid);
        assertEquals("fail 1001", unpaid.await().outcome);
    }
}
