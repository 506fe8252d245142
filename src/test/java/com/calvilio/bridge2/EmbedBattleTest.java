/*
 * Runs EmbedBattle through a session against the local server: init2, lobby entry, room entry,
 * suspend and resume, a score sent over RemoteService's Messenger, a room report and lobby exit. A
 * Recorder listener turns GameEventListener callbacks into strings in events, and each step waits
 * with AppHost.until for the string it expects. Messages the service sends back to the game land
 * in toGame. The other tests cover a score sent before binding, the MessengerClient connect
 * callback, and ko_battle_jni's reachability flag turned off.
 */
package com.calvilio.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.battle.sdk.jni.ko_battle_jni;
import cn.elreza.ko.mobile.arena.AppHost;
import com.belviria.bridge.client.RemoteClient;
import com.belviria.remote.MessageListener;
import com.belviria.remote.messenger.MessengerClient;
import com.belviria.remote.server.RemoteService;
import com.calvilio.data.BarInfo;
import com.calvilio.data.PlayRecord;
import com.calvilio.data.Result2;
import com.calvilio.data.StatRecord;
import com.calvilio.data.TimeRecord;
import com.calvilio.engine.sdk.CalviLioEngine;
import com.calvilio.engine.sdk.ICalviLioEngineListener;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.calvilio.listener.GameEventListener;
import standin.server.StandInServer;

/** The battle API a game uses: EmbedBattle from the lobby to the score, with the game on RemoteService's messenger. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmbedBattleTest {

    /**
     * User id passed to init2, then expected back in player lists, in score lines and in the score
     * handed to gameOver.
     */
    private static final int USER = 4242;

    /**
     * Strings that Recorder adds in callback order; the tests wait on and assert their contents.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The json payload of each Message that the service sends to the game's Messenger.
     */
    private final List<String> toGame = new ArrayList<>();
    private StandInServer server;
    private Application app;
    private EmbedBattle battle;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        app = AppHost.app();
        battle = new EmbedBattle();
    }

    @After
    public void stop() {
        battle.release();
        // Restores the static reachability flag that one test turns off, because static state
        // outlives each test.
        ko_battle_jni.serverReachable = true;
        server.stop();
    }

    @Test
    public void aGamePlaysFromTheLobbyToItsScore() throws Exception {
        battle.init2(app, "key", USER, "token", 0, 2);
        battle.accept(new Recorder());
        // Wraps the score the game reports in a CalviLioScore for this user with one extra value,
        // and hands it to the engine's gameOver.
        battle.setScoreListener((score, reason) -> {
            CalviLioScore s = new CalviLioScore();
            s.userID = USER;
            s.extend_num = 1;
            s.ext0 = score;
            CalviLioEngine.getInstance().gameOver(s);
        });
        // Calls RemoteService's onBind directly and wraps the returned binder in a Messenger, so
        // messages reach the service without bindService.
        Messenger service = new Messenger(new RemoteService().onBind(null));
        // The game's side: a Messenger on the main looper that stores the json string of each
        // incoming message.
        Messenger game = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toGame.add(msg.getData().getString("json"));
            }
        });

        final CalviLioLoginRsp[] login = {null};
        // A dynamic proxy implements ICalviLioEngineListener. It captures the onEnterLobbyRsp
        // argument, answers equals by identity and returns null from every other method.
        CalviLioEngine.getInstance().addCalviLioEngineListener((ICalviLioEngineListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ICalviLioEngineListener.class}, (p, m, args) -> {
                    if (m.getName().equals("onEnterLobbyRsp")) login[0] = (CalviLioLoginRsp) args[0];
                    return m.getName().equals("equals") ? (Object) (p == args[0]) : null;
                }));
        battle.enterLobby2(1001, 1, "token");
        // Recorder adds "login" from onStateChanged.
        AppHost.until(() -> events.contains("login"), 100, 5);
        assertNotNull(login[0].score); // the login answer carries the user's score
        battle.enterRoom(1, 0);
        // Waits for a player list that names this user and then the opponent id from
        // ko_battle_jni.
        AppHost.until(() -> events.contains("players " + USER + "," + ko_battle_jni.OPPONENT_USER_ID), 100, 5);
        // After suspend, the test waits for Recorder's "ready <opponent>" entry from onRoundStart.
        // After resume, it waits for a "round" entry from onRoomUpdated and expects state 2.
        battle.suspend();
        AppHost.until(() -> events.contains("ready " + ko_battle_jni.OPPONENT_USER_ID), 100, 5);
        battle.resume();
        AppHost.until(() -> events.toString().contains("round"), 100, 5);
        assertEquals(2, battle.getState());

        // Sends a reportScore post the way a game does, with replyTo set so that the service can
        // answer on the game's Messenger.
        Message hello = Message.obtain();
        hello.replyTo = game;
        hello.getData().putString("json", "{\"post\":\"reportScore\",\"parcel\":{\"score\":60,\"reason\":0}}");
        service.send(hello);
        // the battle server's opponent scores 10 to 50: 60 wins
        AppHost.until(() -> events.toString().contains("scores " + USER + ":60 won," + ko_battle_jni.OPPONENT_USER_ID + ":"), 100, 5);
        Result2 me = new Result2();
        me.timestamp = USER;
        me.detail = "me";
        // Reports this user's result with detail "me". The last message to the game must then be
        // onServiceConnected, carrying two users with the first named "me".
        battle.reportRoom(new Result2[] {me}, new BarInfo[0]);
        AppHost.until(() -> !toGame.isEmpty(), 100, 5);

        JSONObject room = new JSONObject(toGame.get(toGame.size() - 1));
        assertEquals("onServiceConnected", room.getString("post"));
        assertEquals(2, room.getJSONObject("parcel").getInt("userCount"));
        assertEquals("me", room.getJSONObject("parcel").getJSONArray("users").getJSONObject(0).getString("nickName"));
        // After leaving the lobby, the state reads 10 and the engine no longer reports being in
        // the lobby.
        battle.leaveLobby();
        assertEquals(10, battle.getState());
        assertTrue(!CalviLioEngine.getInstance().isEnterLobby());
    }

    @Test
    public void aScoreTheGameSendsBeforeItsServiceIsBoundReachesTheBattle() throws Exception {
        battle.init2(app, "key", USER, "token", 0, 2);
        final int[] scored = {-1};
        // No Recorder is attached here; the listener just stores the score that arrives.
        battle.setScoreListener((score, reason) -> scored[0] = score);

        // the game's side, as a game sends: its client is not bound yet when the score goes
        RemoteClient.remoteClientStub = new MessengerClient(app, app.getPackageName());
        RemoteClient.sendJSONMessage("{\"post\":\"reportScore\",\"parcel\":{\"score\":60,\"reason\":0}}");
        AppHost.until(() -> scored[0] == 60, 100, 5);
    }

    @Test
    public void theGamesClientHearsWhenItsServiceIsBound() throws Exception {
        final Messenger[] connected = {null};
        MessengerClient client = new MessengerClient(app, app.getPackageName());
        client.addListener(new MessageListener() {
            @Override public void handleMessengerConnect(Messenger messenger) { connected[0] = messenger; }
            @Override public void handleMessengerDisConnect(Messenger messenger) { }
            @Override public void handleMessengerConnectTimeOut() { }
            @Override public void handleMessage(String json) { }
            @Override public void handleMessage(int action, byte[] data) { }
        });
        // connect starts the binding, and handleMessengerConnect stores the Messenger that the
        // test waits for.
        client.connect();
        AppHost.until(() -> connected[0] != null, 100, 5);
    }

    @Test
    public void withTheBattleServerUnreachableTheLobbyAnswersAnError() throws Exception {
        // With the flag off, the only recorded event must be "error -1", and the engine must not
        // be in the lobby.
        ko_battle_jni.serverReachable = false;
        battle.init2(app, "key", USER, "token", 0, 2);
        battle.accept(new Recorder());

        battle.enterLobby2(1001, 1, "token");
        AppHost.until(() -> !events.isEmpty(), 100, 5);

        assertEquals("[error -1]", events.toString());
        assertTrue(!CalviLioEngine.getInstance().isEnterLobby());
    }

    /** What the game hears of the session. */
    private final class Recorder implements GameEventListener {
        @Override public void onError2(int error) { events.add("error " + error); }
        @Override public void onStateChanged(long state) { events.add("login"); }
        @Override public void onRoomUserChanged(long roomId, long count) { }
        @Override public void onRoomUpdated(long roomId, long count, long round) { events.add("round " + round); }
        @Override public void onGameInfo(long roomId, long count, long state, long userCount) { events.add("room"); }
        @Override public void onGameMessage(long roomId, long count, long state, String message) { events.add(message); }
        @Override public void onGameItems(long roomId, long count, long state, PlayRecord[] items) {
            // Builds one line for all items with a comma between entries; the separator check
            // compares each item's identity with the last element.
            StringBuilder s = new StringBuilder("scores ");
            for (PlayRecord r : items) {
                s.append(r.wins).append(':').append(r.history[0]).append(r.startTime == 1 ? " won" : "")
                        .append(items[items.length - 1] == r ? "" : ",");
            }
            events.add(s.toString());
        }
        @Override public void onPlayerStatus(long roomId, long count, StatRecord roomInfo, TimeRecord[] players) {
            // Lists each player's startTime field, which these tests match against user ids.
            StringBuilder s = new StringBuilder("players ");
            for (TimeRecord p : players) {
                s.append(p.startTime).append(players[players.length - 1] == p ? "" : ",");
            }
            events.add(s.toString());
        }
        @Override public void onRoomMessage(long roomId, String message) { events.add(message); }
        @Override public void onProductsLoaded(String name, long price, BarInfo[] products) { }
        @Override public void onRoomDestroyed(long masterId) { events.add("owner " + masterId); }
        @Override public void onRoomJoined(long roomId, long count) { }
        @Override public void onRoomLeft(long roomId, long count, long userId) { events.add("joined " + userId); }
        @Override public void onPlayerReady(long roomId, long userId) { }
        @Override public void onPlayerLeft(long roomId, long count, long userId) { }
        @Override public void onRoundStart(long roomId, long count, long userId) { events.add("ready " + userId); }
        @Override public void onRoundEnd(long roomId, long count, long startTime) { }
    }
}
