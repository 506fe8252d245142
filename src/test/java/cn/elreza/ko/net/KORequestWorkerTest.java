/*
 * Sends requests end to end to a StandInServer: an encrypted one through ApiRequestWorker, a plain
 * cached one through KORequestWorker, and two that fail. Outcome records which callback fired, and
 * each test waits for its ended flag before asserting. Both hooks reset ServerConfigsManager with
 * null, so no configuration carries over between tests.
 */
package cn.elreza.ko.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.data.GradingInfo;
import cn.elreza.ko.mobile.arena.AppHost;
import com.calvilio.callback.ApiRequest;
import com.calvilio.callback.ApiRequestWorker;
import com.calvilio.callback.HostUrls;
import com.calvilio.user.sdk.bean.GuestRegisterEntry;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KORequestWorkerTest {

    private Application app;
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        ServerConfigsManager.setServerConfigs(null, app);
    }

    @After
    public void stopServer() {
        server.stop();
        ServerConfigsManager.setServerConfigs(null, app);
    }

    /** What a request ended with, as the worker reports it. */
    public static class Outcome<T> extends SimpleRequestCallback<T> {
        public Response<T> succeeded;
        public Response<T> failed;
        /**
         * Boxed so that null means onRequestError never ran, as the cache test asserts.
         */
        public Integer errorCode;
        public boolean ended;

        @Override
        public void onResponseSucceed(Response<T> response) {
            succeeded = response;
        }

        @Override
        public void onResponseFailure(Response<T> response) {
            failed = response;
        }

        @Override
        public void onRequestError(int code, String message) {
            errorCode = code;
        }

        @Override
        public void afterResponseEnd() {
            ended = true;
        }
    }

    @Test
    public void encryptedParamsAndAnswerReachTheResponseClass() throws Exception {
        // as UserManager.registerGuest sends it: params as encrypted JSON, the answer encrypted
        ApiRequest request = new ApiRequest(HostUrls.getHostUrl(HostUrls.HOST_USER), "regit.do");
        request.put("mac", "02:00:00:00:00:01");
        request.put("deviceid", "device-1");
        Outcome<GuestRegisterEntry> outcome = new Outcome<GuestRegisterEntry>();

        new ApiRequestWorker<GuestRegisterEntry>().doRequest(app, request, GuestRegisterEntry.class,
                KORequestWorker.REQ_METHOD_GET, outcome);
        // Nothing is checked before afterResponseEnd, so a request still in progress cannot look
        // like a missing result.
        AppHost.until(() -> outcome.ended, 0, 10);

        assertNotNull(outcome.succeeded);
        // userId arrives as text; a positive parsed value shows the encrypted answer was decrypted
        // and mapped onto GuestRegisterEntry.
        assertTrue(Integer.parseInt(outcome.succeeded.data.userId) > 0);
        assertFalse(outcome.succeeded.data.token.isEmpty());
    }

    @Test
    public void plainAnswerIsCachedAndServedFromTheCacheWithoutTheServer() throws Exception {
        // as GameDataManager.loadAvatarFrames asks for the grades: plain, cached by date
        Outcome<GradingInfo[]> first = gradings();
        assertNotNull(first.succeeded);
        assertFalse(first.succeeded.fromLocalCache);
        assertTrue(first.succeeded.data.length > 0);

        // With the server down, the second call can succeed only from what the first call cached;
        // fromLocalCache tells the two apart.
        server.stop();
        Outcome<GradingInfo[]> second = gradings();

        assertNotNull(second.succeeded);
        assertTrue(second.succeeded.fromLocalCache);
        assertEquals(first.succeeded.data.length, second.succeeded.data.length);
        assertEquals(null, second.errorCode);
    }

    private Outcome<GradingInfo[]> gradings() throws Exception {
        KORequest request = new KORequest("json/grade/battlegrade");
        request.host = ServerConfigsManager.getServerConfigs().snsKoboxServer;
        // Parameters go out as they are and the answer is read as plain JSON, unlike the
        // registration request.
        request.buildRequestParams2Json = false;
        request.isParamRequireEncrypt = false;
        KORequestWorker<GradingInfo[]> worker = new KORequestWorker<GradingInfo[]>(NetRequestCacheManager.CACHE_POLICY_BY_DATE);
        worker.isResponseEncrypted = false;
        Outcome<GradingInfo[]> outcome = new Outcome<GradingInfo[]>();
        worker.doGetRequest(app, request, GradingInfo[].class, outcome);
        AppHost.until(() -> outcome.ended, 0, 10);
        return outcome;
    }

    @Test
    public void errorAnswersReachTheErrorMethods() throws Exception {
        // a nonzero status: onResponseFailure with the server's code
        Outcome<Object> unknownGame = plainGet("/rocket/wc6/getGameInfo?gameID=999999");
        assertNotNull(unknownGame.failed);
        assertEquals(1, unknownGame.failed.status);
        // Game id 999999 is unknown, so the server answers status 1 with code 13, which goes to
        // onResponseFailure, not onRequestError.
        assertEquals(13, unknownGame.failed.code);

        // an HTTP error (404): onRequestError
        Outcome<Object> noSuchPath = plainGet("/no/such/path.do");
        // A 404 reaches onRequestError as KORequestWorker.UNKNOW_ERROR, not as the HTTP status.
        assertEquals(Integer.valueOf(KORequestWorker.UNKNOW_ERROR), noSuchPath.errorCode);
        assertEquals(null, noSuchPath.succeeded);
    }

    private Outcome<Object> plainGet(String path) throws Exception {
        // The URL is already absolute, openServer plus the path, so no host field is set here,
        // unlike gradings.
        KORequest request = new KORequest(ServerConfigsManager.getServerConfigs().openServer + path, false);
        request.buildRequestParams2Json = false;
        KORequestWorker<Object> worker = new KORequestWorker<Object>(false);
        Outcome<Object> outcome = new Outcome<Object>();
        worker.doGetRequest(app, request, Object.class, outcome);
        AppHost.until(() -> outcome.ended, 0, 10);
        return outcome;
    }
}
