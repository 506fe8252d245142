/*
 * Implements the RocketApi calls by working with three things: the CalviLioEngine singleton, a
 * RoomEventDispatcher session that the engine calls back, and a RocketMessageHandler that holds
 * reported data and posts results out. init2 does the wiring. It initialises the engine and adds
 * the session as its listener, points the session and the remote at each other, and registers this
 * object and the remote with RemoteService; release removes both registrations and uninitialises
 * the engine. Lobby and room calls reset the session's user cache and gameState, then pass the ids
 * to the engine narrowed to int. reportRoom turns reported results and bars into a Room and posts
 * it as JSON.
 */
package com.calvilio.bridge2;

import android.app.Application;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;

import com.google.gson.Gson;
import com.calvilio.bridge.BridgeHolder;
import com.calvilio.data.BarInfo;
import com.calvilio.data.Result2;
import com.calvilio.data.StatRecord;
import com.calvilio.data.TimeRecord;
import com.calvilio.engine.sdk.CalviLioEngine;
import com.calvilio.lo.Product;
import com.calvilio.lo.Room;
import com.calvilio.lo.User;
import com.calvilio.listener.GameEventListener;
import com.calvilio.listener.ScoreCallback;
import com.calvilio.rocket.post.RocketMessageHandler;
import com.calvilio.rocket.post.RoomEventDispatcher;
import com.belviria.remote.server.RemoteService;

/**
 * Drives CalviLioEngine directly. Session state lives in battleSession and outgoing data goes
 * through battleRemote, and both are created in the constructor.
 */
public final class EmbedBattle extends RocketBase {
    /**
     * Receives the score callback and the reported results; once init2 runs, its listener field
     * points back at battleSession.
     */
    private RocketMessageHandler battleRemote = null;
    /**
     * Holds gameState, room ids, the user cache and listeners. This class sets gameState to 10 in
     * init2, leaveLobby and release, to 11 when a lobby or room is entered, and to 2 when
     * reportRoom finds an erroring result first.
     */
    private RoomEventDispatcher battleSession = null;

    /**
     * RemoteService callbacks to this object are ignored; init2 registers battleRemote as a
     * separate listener for that traffic.
     */
    @Override
    public final void handleMessage(int messageWhat, byte[] messageBytes) {
    }

    @Override
    public final void handleMessage(String message) {

    }

    @Override
    public final void handleMessengerConnect(Messenger messenger) {

    }

    @Override
    public final void handleMessengerDisConnect(Messenger messenger) {

    }

    @Override
    public final void handleMessengerConnectTimeOut() {

    }

    @Override
    public final void reportScore(int score, int reason) {
        // Score reporting is only logged as a warning in this mode, and nothing is sent.
        Log.w("post-BattleEmbed", "reportScore: not be support in EmbedBattle");
    }

    @Override
    public final void sendMessage(int messageWhat, String text) {
        RocketMessageHandler.reportError(messageWhat, text);
    }

    @Override
    public final void enterRoom(long userId, long roomId) {
        RoomEventDispatcher session = this.battleSession;
        int id = (int) userId;
        session.userCache.clear();
        // The current room is left only when the state is not already 11, and the state is then
        // set to 11, so a second enterRoom in a row skips leaveRoom.
        if (session.gameState != 11) {
            session.leaveRoom();
            session.gameState = 11;
        }
        // Both ids are narrowed to int by cast, so a room id of 4294967297 reaches the engine as
        // 1.
        CalviLioEngine.getInstance().enterRoomInField((int) roomId, id);
    }

    @Override
    public final void enterLobby2(long sceneGroup, long scene, String accountLobby) {
        RoomEventDispatcher session = this.battleSession;
        // sceneGroup is kept as the session's roomId and is also the engine's third argument; the
        // first argument is always 0, and the appKey stored by init2 is sent.
        session.roomId = sceneGroup;
        int myUserId = (int) session.myUserId;
        session.userCache.clear();
        // Unlike enterRoom, this sets state 11 without leaving a previous room first.
        session.gameState = 11;
        CalviLioEngine.getInstance().enterLobby(0, myUserId, (int) sceneGroup, (int) scene, session.appKey);
    }

    @Override
    public final void init2(Application application, String gameKey, long userId, String appKey, long unused, int gameType) {
        // The base class stores userId as its appId, narrowed to int.
        super.init2(application, gameKey, userId, appKey, unused, gameType);
        RemoteService.addListener(this);
        RoomEventDispatcher session = this.battleSession;
        RocketMessageHandler eventSink = this.battleRemote;
        // The engine is initialised before the session is added as its listener.
        CalviLioEngine.getInstance().init(application);
        CalviLioEngine.getInstance().addCalviLioEngineListener(session);
        session.eventSink = eventSink;
        session.myUserId = userId;
        session.appKey = appKey;
        // roomInfo starts zeroed except for userId, so until something else changes it, the
        // default branch of reportRoom reports room 0 and round 0 for this user.
        session.roomInfo.roomId = 0L;
        session.roomInfo.roundId = 0L;
        session.roomInfo.avg = 0L;
        session.roomInfo.userId = userId;
        session.gameState = 10;
        // new Handler() binds to the calling thread's Looper, so init2 has to run on a thread that
        // has one, such as the main thread.
        session.handler = new Handler();
        RocketMessageHandler remote = this.battleRemote;
        // reportRoom reads roomInfo and players through this link, and also sets gameState through
        // it.
        remote.listener = this.battleSession;
        // The holder's handle refers back to the remote itself, so code given the holder reaches
        // the same RocketMessageHandler.
        BridgeHolder bridge = new BridgeHolder();
        remote.client = bridge;
        remote.client.handle = remote;
        RemoteService.addListener(remote);
    }

    @Override
    public final void accept(GameEventListener listener) {
        RoomEventDispatcher session = this.battleSession;
        // Null is rejected and a listener already present is not added again. Listeners go to the
        // session, not to the base class's broadcaster.
        if (listener == null) {
            throw new NullPointerException("onLobbyListener can not be null");
        }
        if (!session.listeners.contains(listener)) {
            session.listeners.add(listener);
        }
    }

    @Override
    public final void setScoreListener(ScoreCallback callback) {
        this.battleRemote.scoreCallback = callback;
    }

    @Override
    public final void reportRoom(final Result2[] pResult, final BarInfo[] pBars) {
        // The results are stored on the remote first, so they are kept even if a null bar makes
        // this method throw later.
        RocketMessageHandler remote = this.battleRemote;
        remote.results = pResult;
        Room room = new Room();
        room.products = null;
        int productCount = 0;
        // Each bar becomes a Product field by field, with long values narrowed to int. A null
        // entry aborts the whole report. A null or empty pBars leaves products null and the count
        // at 0.
        if (pBars != null && pBars.length > 0) {
            productCount = pBars.length;
            room.products = new Product[productCount];
            for (int i = 0; i < pBars.length; i++) {
                if (pBars[i] == null) {
                    throw new IllegalArgumentException("the pProducts[" + i + "] is null");
                }
                Product product = new Product();
                BarInfo bar = pBars[i];
                product.icon = bar.title;
                product.name = bar.description;
                product.productGame = (int) bar.endTime;
                product.productID = (int) bar.startTime;
                product.currentCostCount = (int) bar.maxValue;
                product.userStockCount = (int) bar.value;
                product.productType = bar.level;
                room.products[i] = product;
            }
        }
        room.productCount = productCount;
        // The scan stops at the first result that is finished or has an error, checking finished
        // first, so that one result picks the branch. For example, [plain, error, finished] takes
        // the robot branch and [finished, error] takes the finished branch. A null array, or one
        // with only plain results, uses the session's player list.
        boolean hasRobot = false;
        boolean finished = false;
        if (pResult != null) {
            for (Result2 result : pResult) {
                if (result.finished) {
                    finished = true;
                    break;
                }
                if (result.hasError()) {
                    hasRobot = true;
                    break;
                }
            }
        }
        // In this branch every user gets errorCode as both isRobot and grade, the room ids are
        // left at 0, and myUserID ends up as the last result's timestamp.
        if (finished) {
            User[] users = new User[pResult.length];
            for (int i = 0; i < pResult.length; i++) {
                Result2 result = pResult[i];
                User user = new User();
                user.userID = (int) result.timestamp;
                user.avatar = result.message;
                user.nickName = result.detail;
                user.bars = result.bars;
                user.isRobot = result.errorCode;
                user.grade = result.errorCode;
                room.myUserID = (int) result.timestamp;
                users[i] = user;
            }
            room.gameID = 0;
            room.robotCount = 0;
            room.roomID = 0;
            room.roundID = 0;
            room.userCount = users.length;
            room.users = users;
        } else if (hasRobot) {
            User[] users = new User[pResult.length];
            int robotCount = 0;
            for (int i = 0; i < pResult.length; i++) {
                Result2 result = pResult[i];
                User user = new User();
                user.userID = (int) result.timestamp;
                user.avatar = result.message;
                user.nickName = result.detail;
                user.bars = result.bars;
                if (result.hasError()) {
                    user.isRobot = 1;
                    user.grade = result.errorCode;
                    robotCount++;
                } else {
                    user.isRobot = 0;
                    user.grade = 0;
                    room.myUserID = (int) result.timestamp;
                }
                users[i] = user;
            }
            room.gameID = 0;
            room.robotCount = robotCount;
            room.roomID = 0;
            room.roundID = 0;
            room.userCount = users.length;
            room.users = users;
            // Only this branch changes the session state, setting it to 2.
            remote.listener.gameState = 2;
        } else {
            // Room ids come from the session's roomInfo, and users come from its players, one per
            // player and in player order.
            int resultCount = 0;
            if (pResult != null && pResult.length > 0) {
                resultCount = pResult.length;
            }
            StatRecord info = remote.listener.roomInfo;
            room.gameID = (int) info.gameId;
            room.myUserID = (int) info.userId;
            room.productCount = productCount;
            room.robotCount = (int) info.robotCount;
            room.roomID = (int) info.roomId;
            room.roundID = (int) info.roundId;
            TimeRecord[] players = remote.listener.players;
            int length = players.length;
            User[] users = new User[length];
            for (int i = 0; i < length; i++) {
                User user = new User();
                TimeRecord player = players[i];
                user.grade = (int) player.elapsed;
                // Active players are marked as robots (1) and the others as 0.
                if (players[i].active) {
                    user.isRobot = 1;
                } else {
                    user.isRobot = 0;
                }
                user.roleID = (int) player.endTime;
                user.state = player.count;
                user.userID = (int) player.startTime;
                user.nickName = null;
                user.avatar = null;
                user.bars = null;
                if (resultCount > 0) {
                    // Fill in profile data of the matching reported user
                    for (int j = 0; j < resultCount; j++) {
                        // The int userID is widened to long and compared with the full timestamp,
                        // and the first equal result wins. A player with no match keeps a null
                        // avatar, name and bars.
                        if (user.userID == pResult[j].timestamp) {
                            user.avatar = pResult[j].message;
                            user.nickName = pResult[j].detail;
                            user.bars = pResult[j].bars;
                            break;
                        }
                    }
                }
                users[i] = user;
            }
            room.userCount = users.length;
            room.users = users;
        }
        if (room.users == null) {
            throw new IllegalArgumentException("users is  null");
        }
        // The Room is serialised with a new Gson and posted under the name onServiceConnected
        // through the static sendPost.
        RocketMessageHandler.sendPost("onServiceConnected", new Gson().toJson(room));
    }

    @Override
    public final void release() {
        // Both RemoteService registrations made in init2 are removed, the state goes back to 10
        // and the engine is uninitialised.
        RemoteService.removeListener(this);
        RoomEventDispatcher dispatcher = this.battleSession;
        dispatcher.gameState = 10;
        CalviLioEngine.getInstance().uninit();
        RemoteService.removeListener(battleRemote);
    }

    @Override
    public final void leaveLobby() {
        RoomEventDispatcher dispatcher = this.battleSession;
        // roomId and the cache are cleared and the state goes back to 10 before the engine is told
        // to exit.
        dispatcher.roomId = 0L;
        dispatcher.userCache.clear();
        dispatcher.gameState = 10;
        CalviLioEngine.getInstance().exitLobby();
    }

    @Override
    public final void resetSession() {
        // Leaves the room without changing gameState, so if the state is still 11, a later
        // enterRoom will not call leaveRoom again.
        battleSession.leaveRoom();
    }

    @Override
    public final void suspend() {
        RoomEventDispatcher.gameReady2();
    }

    @Override
    public final void resume() {
        RoomEventDispatcher.gameStart2();
    }

    @Override
    public final int getState() {
        return battleSession.gameState;
    }

    /**
     * Both helpers exist from construction, but they are linked to each other and to the engine
     * only by init2.
     */
    public EmbedBattle(){
        battleRemote = new RocketMessageHandler();
        battleSession = new RoomEventDispatcher();
    }
}
