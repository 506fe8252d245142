/*
 * Queries CalviLioUserCenter for the users and battle details of the signed-in player plus a
 * second player registered through the local server, and for the users of an empty id list. Each
 * query's callback stores its list, or "fail <code>", under its own key in answers. The test waits
 * until all three keys are present before checking them.
 */
package com.calvilio.user.sdk;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.engine.sdk.bean.CalviLioBattleDetail;
import com.calvilio.user.sdk.bean.CalviLioUser;

/** A game asks the user centre about the signed-in player and another one, as a lobby shows them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalviLioUserCenterTest extends FromHomeTest {

    /** What each callback got: the list, or "fail CODE". */
    private final Map<String, Object> answers = new HashMap<>();

    /**
     * Builds a callback that stores its answer under key; the type parameter only fixes the list
     * element type for each query.
     */
    private <T> ApiResponseFormatter<List<T>> collect(final String key) {
        return new ApiResponseFormatter<List<T>>() {
            @Override
            public void onSuccess(String json, List<T> result) {
                answers.put(key, result);
            }

            @Override
            public void onFail(int code, String message) {
                answers.put(key, "fail " + code);
            }
        };
    }

    @Test
    public void usersAndBattleDetailsOfTwoPlayersAndOfNone() throws Exception {
        CalviLioUserCenter center = CalviLioUserCenter.getInstance();
        int me = center.getLoginUser().userID;
        // another player signs up on another phone
        new URL(server.getBaseUrl() + "/regit.do?mac=m2&deviceid=d2").openStream().close();
        Integer[] both = {me, me + 1};

        center.queryUserDetails(app, 1001, both, this.<CalviLioUser>collect("users"));
        center.queryUserBattleDetails(app, 1001, both, this.<CalviLioBattleDetail>collect("details"));
        // An empty id array must still answer through onSuccess with an empty list, since a fail
        // string would not cast to List below.
        center.queryUserDetails(app, 1001, new Integer[0], this.<CalviLioUser>collect("none"));
        AppHost.until(() -> answers.size() == 3, 100, 10);

        List<CalviLioUser> users = (List<CalviLioUser>) answers.get("users");
        assertEquals(2, users.size());
        assertEquals(me, users.get(0).userID);
        assertEquals("Player" + (me + 1), users.get(1).userName);
        List<CalviLioBattleDetail> details = (List<CalviLioBattleDetail>) answers.get("details");
        assertEquals(2, details.size());
        assertEquals(me + 1, details.get(1).userID);
        assertEquals(0, ((List<?>) answers.get("none")).size());
    }
}
