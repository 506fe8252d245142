/*
 * Keeps one process-wide online battle session. init stores the credentials and starts the engine
 * through EngineProxy, setGame enters a game's lobby, startMatch enters a room in the chosen
 * field, and release leaves the lobby and clears the session. Engine callbacks, room callbacks and
 * game-process connections all reach the single SessionListener, which updates the shared public
 * fields (state, roomId, roundId, the record arrays, gameLaunched) and then passes the event to
 * every registered GameEventListenerBase. The order init, then setGame, then startMatch matters:
 * setGame reports a login failure unless init has set initialized, and startMatch and notifyReady
 * only call the engine once initialized. state moves from IDLE through CONNECTING, LOGGED_IN,
 * MATCHING, READY and PLAYING, and falls back to LOGGED_IN or IDLE after results, stop,
 * resetBattle or disconnect.
 */
package cn.elreza.ko.api;

import android.app.Application;
import android.os.Messenger;

import cn.elreza.ko.entry.PlayerProfile;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.log.Logger;

import com.belviria.remote.MessageListener;
import com.belviria.remote.server.RemoteService;
import com.calvilio.data.BarInfo;
import com.calvilio.data.PlayRecord;
import com.calvilio.data.StatRecord;
import com.calvilio.data.TimeRecord;
import com.calvilio.engine.sdk.CalviLioEngine;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.calvilio.listener.EngineProxy;
import com.calvilio.listener.GameEventListener;
import com.calvilio.listener.ScoreCallback;
import com.calvilio.rocket.post.RoomEventDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 联网对战的会话：登录对战大厅、匹配、对局状态和对局记录，并把事件分发给各界面的监听。
 * <p>
 * 界面只持有单例的状态（是否已连接、当前游戏、房间、场次、本局的玩家），对战引擎
 * {@link CalviLioEngine} 的连接由这里经 {@link EngineProxy} 的对战会话发起。
 */
public class EventManager {
    private static final Logger LOG = Logger.getLogger(EventManager.class);

    /** 会话状态 */
    public static final int STATE_IDLE = 0;
    /**
     * CONNECTING is set by every init, even when the engine reports it is not initialised.
     * LOGGED_IN comes from setGame or onStateChanged, MATCHING from startMatch, READY from
     * notifyReady or notifyMatchSuccess, and PLAYING from onRoomUpdated.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_LOGGED_IN = 2;
    public static final int STATE_MATCHING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_PLAYING = 5;

    /**
     * Created lazily under the class lock in getInstance. It is never cleared, so release resets
     * the fields of this same object.
     */
    private static EventManager instance;

    /**
     * Copied from CalviLioEngine.isInit() right after init and cleared only by release. It gates
     * every engine call made in setGame, startMatch, notifyReady, stop and disconnect.
     */
    public boolean initialized;
    /**
     * Decides where stop, resetBattle and onGameItems send state: LOGGED_IN while connected, IDLE
     * otherwise.
     */
    public boolean connected;
    public boolean loggedIn;
    /** 断线期间有未同步的事件 */
    public boolean syncPending;
    /** 网络恢复后需要重连 */
    public boolean needReConnect;
    /** 对局已由游戏进程启动 */
    public boolean gameLaunched;
    /** 结算后"再来一局"直接回到对战 */
    public boolean goToBattle;

    public int gameId;
    public int gameVersion;
    public int roomId;
    /**
     * Zero means no round has started. It is set from the start time in onRoomUpdated, zeroed by
     * startMatch and resetBattle, and handleMessengerConnect uses it to choose between ready and
     * match-found callbacks.
     */
    public long roundId;
    public int state = STATE_IDLE;
    /** 最近一次服务器状态码（1701 重连失败） */
    public int statusCode;
    /**
     * Only stored here; nothing in this class reads it.
     */
    public int opponentUserId;

    /** 用户在大厅选中的场次 */
    public FieldConfig selectedField;
    /** 正在进行的场次 */
    public FieldConfig currentField;

    /** 本局的玩家（匹配界面和训练赛写入，结算界面读取） */
    public PlayerProfile[] players;

    /**
     * The five credential fields are kept so that reconnect can replay init with the same values.
     * A null application is how reconnect tells that init never ran.
     */
    private Application application;
    private String appKey;
    private int userId;
    private String token;
    private int onlineType;

    /**
     * onGameItems sets playRecords and battleRecords to the same array. clearRecords drops both,
     * while startMatch drops only battleRecords.
     */
    private com.calvilio.data.PlayRecord[] playRecords;
    private PlayRecord[] battleRecords;
    /** 房间内的用户（对战引擎的记录） */
    private TimeRecord[] timeRecords;

    /**
     * Guarded by this object's lock. addListener ignores null and duplicates, so each listener is
     * notified at most once per event.
     */
    private final List<GameEventListenerBase> listeners = new ArrayList<GameEventListenerBase>();
    /**
     * One SessionListener serves every room, so its joined and ready lists carry over until
     * onGameInfo clears them for the next room.
     */
    private final SessionListener sessionListener = new SessionListener();

    private EventManager() {
    }

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public final synchronized void addListener(GameEventListenerBase listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final synchronized void removeListener(GameEventListenerBase listener) {
        listeners.remove(listener);
    }

    /**
     * Dispatch iterates over this snapshot outside the lock, so a listener may add or remove
     * listeners from inside a callback without disturbing the loop.
     */
    private synchronized List<GameEventListenerBase> copyListeners() {
        return new ArrayList<GameEventListenerBase>(listeners);
    }

    /**
     * 保存登录凭据并初始化对战引擎
     */
    public final void init(Application application, String appKey, int userId, String token, int onlineType) {
        // The credentials are stored before the engine call, so reconnect still has them if the
        // engine fails to initialise.
        this.application = application;
        this.appKey = appKey;
        this.userId = userId;
        this.token = token;
        this.onlineType = onlineType;
        LOG.d("init appKey " + appKey + " user " + userId + " onlineType " + onlineType);
        // The same SessionListener is passed for both listener parameters, so all engine events
        // for this session reach that one object.
        EngineProxy.INSTANCE.init(application, appKey, userId, token, onlineType, sessionListener, sessionListener);
        RemoteService.addListener(sessionListener);
        // This can be false. state still becomes CONNECTING, and the next setGame will then report
        // onLoginFailed instead of entering the lobby.
        initialized = CalviLioEngine.getInstance().isInit();
        state = STATE_CONNECTING;
    }

    public final void connect(Application application, String appKey, int userId, String token, int onlineType) {
        init(application, appKey, userId, token, onlineType);
    }

    /**
     * 进入游戏的对战大厅
     */
    public final void setGame(int gameId, int versionCode) {
        this.gameId = gameId;
        this.gameVersion = versionCode;
        // gameId and gameVersion are already stored, so a later reconnect retries this same game.
        // Each listener's onLoginFailed by default also fires onRspGameLoginError.
        if (!initialized) {
            LOG.w("setGame before init " + gameId);
            for (GameEventListenerBase l : copyListeners()) {
                l.onLoginFailed();
            }
            return;
        }
        EngineProxy.INSTANCE.enterLobby(gameId, versionCode, token);
        // connected takes whatever isEnterLobby reports right after the call. When it is false,
        // state is left unchanged, and onStateChanged can still set connected and LOGGED_IN later.
        connected = CalviLioEngine.getInstance().isEnterLobby();
        loggedIn = connected;
        if (connected) {
            state = STATE_LOGGED_IN;
        }
    }

    /**
     * joinGame, enterGame and loginGame are aliases of setGame with identical behaviour.
     */
    public final void joinGame(int gameId, int versionCode) {
        setGame(gameId, versionCode);
    }

    public final void enterGame(int gameId, int versionCode) {
        setGame(gameId, versionCode);
    }

    public final void loginGame(int gameId, int versionCode) {
        setGame(gameId, versionCode);
    }

    /**
     * Records the game without entering the lobby, so a later reconnect or startMatch(int, int)
     * uses these values.
     */
    public final void notifyGameVersion(int gameId, int versionCode) {
        this.gameId = gameId;
        this.gameVersion = versionCode;
    }

    public final void reconnect() {
        // The flag is cleared even when application is null, in which case nothing else happens
        // because init never ran.
        needReConnect = false;
        if (application != null) {
            init(application, appKey, userId, token, onlineType);
            setGame(gameId, gameVersion);
        }
    }

    /**
     * 把断线期间积累的事件通知给界面
     */
    public final void syncPendingEvents() {
        // Cleared before dispatch, so a listener that sets syncPending again inside onDataSync
        // keeps that new value.
        syncPending = false;
        for (GameEventListenerBase l : copyListeners()) {
            l.onDataSync();
        }
    }

    public final void selectField(FieldConfig field) {
        // Setting both fields makes the selected field the next one matched; sendFieldConfig
        // changes only currentField.
        selectedField = field;
        currentField = field;
    }

    public final void setSelectedField(FieldConfig field) {
        selectField(field);
    }

    public final void sendFieldConfig(FieldConfig field) {
        currentField = field;
    }

    public final void requestFieldConfig(FieldConfig field) {
        selectField(field);
    }

    public final void setOpponentUserId(int opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    public final void startMatch() {
        startMatch(selectedField);
    }

    /**
     * 在场次里进入一个房间（引擎分配），之后的房间事件经 SessionListener 通知界面
     */
    public final void startMatch(FieldConfig field) {
        // A null field keeps the previous currentField. For example, startMatch() with
        // selectedField null, after sendFieldConfig(f), enters a room in f.
        if (field != null) {
            currentField = field;
        }
        state = STATE_MATCHING;
        gameLaunched = false;
        // With roundId back at 0 and gameLaunched false, the next game-process connection counts
        // as a match found until onRoomUpdated starts a round.
        roundId = 0;
        battleRecords = null;
        if (initialized) {
            // fieldId is 0 when there is no current field or the field has no id.
            int fieldId = currentField != null && currentField.fieldId != null ? currentField.fieldId.getValue() : 0;
            // EmbedBattle.enterRoom leaves the last round's room first (its users go), so the new room's users join
            EngineProxy.INSTANCE.enterRoom(fieldId, 0);
        }
    }

    public final void startMatch(int gameId, int versionCode) {
        // If setGame fails because init has not run, startMatch still sets MATCHING but makes no
        // engine call.
        setGame(gameId, versionCode);
        startMatch(selectedField);
    }

    public final void notifyMatchSuccess() {
        // Changes state only; unlike notifyReady it does not tell the engine.
        state = STATE_READY;
    }

    public final void notifyReady() {
        state = STATE_READY;
        if (initialized) {
            CalviLioEngine.getInstance().gameReady();
        }
    }

    public final void notifyPlayerReady(int userId) {
        for (GameEventListenerBase l : copyListeners()) {
            l.onPlayerReady(userId);
        }
    }

    /**
     * Used both for setGame without init and for the engine's login-failure callbacks.
     */
    public final void notifyLoginFailed() {
        loggedIn = false;
        for (GameEventListenerBase l : copyListeners()) {
            l.onLoginFailed();
        }
    }

    /**
     * 联网类型 3 的游戏没有匹配界面：在大厅选中的场次里开始匹配，房间里有了对手就准备，开局时大厅启动游戏
     */
    public final void showOnlineGameTips() {
        // Relies on selectedField already being chosen in the lobby; the rest of the flow for
        // online type 3 runs in onPlayerStatus and onRoomUpdated.
        startMatch();
    }

    /**
     * 取消匹配
     */
    public final void stop() {
        // Outside MATCHING and READY this does nothing, so calling it during PLAYING neither
        // cancels the round nor leaves the room.
        if (state == STATE_MATCHING || state == STATE_READY) {
            if (initialized) {
                // The engine is told to cancel before leaving, and the room left is whichever room
                // the engine reports as current.
                CalviLioEngine.getInstance().gameCancel();
                CalviLioEngine.getInstance().exitRoom(CalviLioEngine.getInstance().getCurrentRoomID());
            }
            state = connected ? STATE_LOGGED_IN : STATE_IDLE;
        }
    }

    public final void abort() {
        stop();
        gameLaunched = false;
    }

    public final void flush() {
        syncPendingEvents();
    }

    public final com.calvilio.data.PlayRecord[] getPlayRecords() {
        return playRecords;
    }

    public final PlayRecord[] getBattleRecords() {
        return battleRecords;
    }

    public final void clearRecords() {
        playRecords = null;
        battleRecords = null;
    }

    /**
     * 一局结束：清掉本局的记录和玩家
     */
    public final void resetBattle() {
        // Keeps roomId, gameId and the fields, so a rematch can reuse them.
        clearRecords();
        players = null;
        roundId = 0;
        state = connected ? STATE_LOGGED_IN : STATE_IDLE;
    }

    public final void reset() {
        // Credentials, gameVersion, initialized and connected survive a reset; only release clears
        // the engine state.
        resetBattle();
        gameId = 0;
        roomId = 0;
        selectedField = null;
        currentField = null;
    }

    /**
     * 离开大厅
     */
    public final void disconnect() {
        // leaveLobby is called only when both flags are set, but the flags and state are cleared
        // either way, so a second call makes no engine call.
        if (connected && initialized) {
            EngineProxy.INSTANCE.leaveLobby();
        }
        connected = false;
        loggedIn = false;
        state = STATE_IDLE;
    }

    public final void release() {
        // After this, init must run again before setGame will enter a lobby, because initialized
        // is false.
        disconnect();
        reset();
        initialized = false;
    }

    /**
     * 对战会话的事件：EngineProxy 的 RoomEventDispatcher 把引擎回调转成 GameEventListener 调用（在主线程），
     * 这里更新会话状态，再通知界面的监听。游戏进程经 RemoteService 连上时通知对局就绪，上报的分数交给引擎结束本局。
     */
    private final class SessionListener implements GameEventListener, ScoreCallback, MessageListener {
        /** 本次房间变化中新加入的用户，在 onPlayerStatus 通知完玩家列表后逐个通知 */
        private final List<Long> joined = new ArrayList<Long>();
        /**
         * Distinct ids of users who reported ready in the current room. They are compared with the
         * size of timeRecords to decide when the round starts.
         */
        private final List<Long> ready = new ArrayList<Long>();

        @Override
        public void onError2(int error) {
            // Each error reaches every listener three times (onError, onLoginError, onMatchError).
            // Only -1 also clears loggedIn through notifyLoginFailed.
            statusCode = error;
            for (GameEventListenerBase l : copyListeners()) {
                l.onError(error);
                l.onLoginError(error);
                l.onMatchError(error);
            }
            // -1: 引擎拒绝了大厅的登录（CalviLioEngine.enterLobby 的认证失败）
            if (error == -1) {
                notifyLoginFailed();
            }
        }

        /** 登录大厅成功（rtn 200） */
        @Override
        public void onStateChanged(long state) {
            // The state argument is ignored; any call marks the lobby login as successful.
            connected = true;
            loggedIn = true;
            EventManager.this.state = STATE_LOGGED_IN;
            for (GameEventListenerBase l : copyListeners()) {
                l.onLoginSucceed();
            }
        }

        /** 登录大厅失败 */
        @Override
        public void onRoomMessage(long roomId, String message) {
            // Any call, whatever its arguments, is handled as a lobby login failure.
            notifyLoginFailed();
        }

        /** 进入了房间 */
        @Override
        public void onGameInfo(long pRoomId, long count, long state, long userCount) {
            // roomId is taken from the engine rather than from pRoomId. Clearing both lists here
            // starts the join and ready bookkeeping fresh for this room.
            roomId = CalviLioEngine.getInstance().getCurrentRoomID();
            joined.clear();
            ready.clear();
            for (GameEventListenerBase l : copyListeners()) {
                l.onRoomJoined(gameId, roomId, userId);
            }
        }

        /** 进入房间失败 */
        @Override
        public void onGameMessage(long pRoomId, long count, long state, String message) {
            for (GameEventListenerBase l : copyListeners()) {
                l.onRoomEnterFailed();
            }
        }

        /** 用户加入房间 */
        @Override
        public void onRoomLeft(long pRoomId, long count, long joinedUserId) {
            // Ids are only buffered here and are announced after the next player list in
            // onPlayerStatus.
            joined.add(joinedUserId);
        }

        /** 房间内的用户列表 */
        @Override
        public void onPlayerStatus(long pRoomId, long count, StatRecord info, TimeRecord[] roomPlayers) {
            timeRecords = roomPlayers;
            for (GameEventListenerBase l : copyListeners()) {
                l.onPlayersJoined(roomId, roomPlayers);
            }
            // The buffer is copied and then emptied, so ids added while listeners run wait for the
            // next player list. Each id is announced once, after onPlayersJoined.
            List<Long> ids = new ArrayList<Long>(joined);
            joined.clear();
            for (Long id : ids) {
                for (GameEventListenerBase l : copyListeners()) {
                    l.onMyIdJoined(id);
                }
            }
            // For online type 3 a second player triggers notifyReady. That moves state to READY,
            // so later player lists do not call gameReady again; a room with one player keeps
            // waiting.
            if (onlineType == 3 && EventManager.this.state == STATE_MATCHING && roomPlayers.length > 1) {
                notifyReady();
            }
        }

        /** 用户已准备；全部准备好后由房主开局 */
        @Override
        public void onRoundStart(long pRoomId, long count, long readyUserId) {
            // Repeated ready events from one user count once. For example, with 2 room records, A,
            // A, B gives a ready size of 2, which is at least 2, so the room master starts the
            // round. Before any player list arrives (timeRecords null) the round never starts
            // here.
            if (!ready.contains(readyUserId)) {
                ready.add(readyUserId);
            }
            for (GameEventListenerBase l : copyListeners()) {
                l.onPlayerReady(readyUserId);
            }
            if (timeRecords != null && ready.size() >= timeRecords.length && CalviLioEngine.getInstance().isRoomMaster()) {
                RoomEventDispatcher.gameStart2();
            }
        }

        /** 开局：startTime 是本局的 id */
        @Override
        public void onRoomUpdated(long pRoomId, long count, long startTime) {
            // For online type 3 listeners get onMatchFound and onGameLaunch with (gameId, roomId,
            // roundId); other types get onRoomReady with (count, roomId, roundId).
            roundId = startTime;
            EventManager.this.state = STATE_PLAYING;
            for (GameEventListenerBase l : copyListeners()) {
                if (onlineType == 3) {
                    l.onMatchFound(gameId, roomId, roundId);
                    l.onGameLaunch(gameId, roomId, roundId);
                } else {
                    l.onRoomReady(count, roomId, roundId);
                }
            }
        }

        @Override
        public void onRoundEnd(long pRoomId, long count, long startTime) {
            // This engine callback is forwarded to listeners as onGameStart().
            for (GameEventListenerBase l : copyListeners()) {
                l.onGameStart();
            }
        }

        /** 本局结果，每个玩家一条 */
        @Override
        public void onGameItems(long pRoomId, long count, long state, PlayRecord[] items) {
            // The session returns to LOGGED_IN or IDLE before listeners run, so a listener may
            // start the next match from inside onBattleFinished.
            battleRecords = items;
            playRecords = items;
            EventManager.this.state = connected ? STATE_LOGGED_IN : STATE_IDLE;
            for (GameEventListenerBase l : copyListeners()) {
                l.onBattleFinished(roomId, items);
                l.onRecordsReceived(roomId, items);
            }
        }

        @Override
        public void onPlayerLeft(long pRoomId, long count, long leftUserId) {
            // Each departure is sent as both onCompetitorLeft and onPlayerLeft.
            for (GameEventListenerBase l : copyListeners()) {
                l.onCompetitorLeft(leftUserId);
                l.onPlayerLeft(leftUserId);
            }
        }

        /**
         * The engine events from here to onPlayerReady are accepted and ignored.
         */
        @Override
        public void onRoomUserChanged(long pRoomId, long count) {
        }

        @Override
        public void onProductsLoaded(String name, long price, BarInfo[] products) {
        }

        @Override
        public void onRoomDestroyed(long masterId) {
        }

        @Override
        public void onRoomJoined(long pRoomId, long count) {
        }

        @Override
        public void onPlayerReady(long pRoomId, long pUserId) {
        }

        /** 游戏上报的分数（第一个扩展值）结束本局；胜负由对战服务器判定 */
        @Override
        public void onScore(int score, int reason) {
            CalviLioScore result = new CalviLioScore();
            // roundId is narrowed to int, so a start time beyond the int range wraps. The score
            // goes in as the single extension value; for example onScore(120, 0) sends ext0 120
            // with isEscape false, and any nonzero reason marks an escape.
            result.userID = userId;
            result.roomID = roomId;
            result.roundID = (int) roundId;
            result.extend_num = 1;
            result.ext0 = score;
            result.isEscape = reason != 0;
            CalviLioEngine.getInstance().gameOver(result);
        }

        /** 游戏进程连上（每条消息都会先调用这里）：对局就绪，训练赛则是匹配到陪练；游戏已载入 */
        @Override
        public void handleMessengerConnect(Messenger messenger) {
            // Only the first connection after a launch notifies listeners. The guard is reset by
            // handleMessengerDisConnect, startMatch and abort.
            if (gameLaunched) {
                return;
            }
            gameLaunched = true;
            for (GameEventListenerBase l : copyListeners()) {
                // Once a round has an id, listeners get onGameReady and onUserReady; otherwise, as
                // in a training game, onMatchFound. onProgress(1, 1) always follows, marking
                // loading complete.
                if (roundId != 0) {
                    l.onGameReady();
                    l.onUserReady();
                } else {
                    l.onMatchFound();
                }
                l.onProgress(1, 1);
            }
        }

        @Override
        public void handleMessengerDisConnect(Messenger messenger) {
            // Clearing the flag lets the next game-process connection notify again.
            gameLaunched = false;
        }

        /**
         * Time-outs and game-process messages are ignored in this session.
         */
        @Override
        public void handleMessengerConnectTimeOut() {
        }

        @Override
        public void handleMessage(String json) {
        }

        @Override
        public void handleMessage(int action, byte[] data) {
        }
    }

    /**
     * 对战事件的监听。界面只覆盖关心的事件，其余事件忽略。
     */
    public static abstract class GameEventListenerBase {
        /**
         * Every callback is a no-op by default, so a listener overrides only the events it needs;
         * several are never invoked by EventManager.
         */
        public void onAchievementEvent(int resultCode) {
        }

        public void onActionResult(int actionType) {
        }

        public void onBattleCancelled() {
        }

        public void onBattleFinished(long roomId, PlayRecord[] scoreInfo) {
        }

        public void onBattleGameInfoReady(long asstMask, long gameMask, long chatroomMask) {
        }

        public void onBattleStart() {
        }

        public void onCompetitorLeft(long competitor) {
        }

        public void onConnectFailed() {
        }

        public void onConnected() {
        }

        public void onDataSync() {
        }

        public void onDisconnected() {
        }

        public void onError(int errorCode) {
        }

        public void onEvent(int event) {
        }

        public void onEvent1() {
        }

        public void onEvent2() {
        }

        public void onEvent3() {
        }

        public void onEvent4() {
        }

        public void onEvent5() {
        }

        public void onEvent6() {
        }

        public void onEvent7() {
        }

        public void onGameError(int errCode) {
        }

        /**
         * EventManager passes gameId, roomId and roundId here, in that order.
         */
        public void onGameLaunch(long gameId, long gameType, long serverId) {
        }

        public void onGameOver() {
        }

        public void onGameReady() {
        }

        public void onGameReset() {
        }

        public void onGameRoomInfoReport() {
        }

        public void onGameStart() {
        }

        public void onGameStart(long roomId, long tableId, long seed) {
        }

        public void onLoginError(int code) {
        }

        /** 大厅登录的结果也以 onRspGameLogin* 通知（比赛详情页只监听这些） */
        public void onLoginFailed() {
            // A subclass that overrides any of these three methods without calling super stops
            // receiving the matching onRspGameLogin* callback. EventManager never calls
            // onLoginTimeout itself.
            onRspGameLoginError();
        }

        public void onLoginSucceed() {
            onRspGameLoginSuccess();
        }

        public void onLoginTimeout() {
            onRspGameLoginTimeout();
        }

        public void onMatchError(int error) {
        }

        public void onMatchFailed() {
        }

        public void onMatchFound() {
        }

        /**
         * EventManager passes gameId, roomId and roundId here for online type 3.
         */
        public void onMatchFound(long joinTimeStamp, long playerID, long userID) {
        }

        /**
         * Receives each joined user id that onPlayerStatus buffered from onRoomLeft.
         */
        public void onMyIdJoined(long myTimestamp) {
        }

        public void onPlayerLeft(long userId) {
        }

        public void onPlayerReady(long userId) {
        }

        public void onPlayerRejoined(long userId) {
        }

        public void onPlayersJoined(long roomId, com.calvilio.data.TimeRecord[] players) {
        }

        public void onProgress(long completed, long total) {
        }

        public void onReady() {
        }

        public void onReadyTimeout() {
        }

        public void onRecordsReceived(long roomId, com.calvilio.data.PlayRecord[] records) {
        }

        public void onReportRequired() {
        }

        public void onReportRoom() {
        }

        public void onResourceProgress(long part, long total) {
        }

        public void onResourceProgressDetail(long part, long total, long loadStatus) {
        }

        public void onRetry() {
        }

        public void onRoomCreated(long roomId) {
        }

        public void onRoomEnterFailed() {
        }

        public void onRoomEnterTimeout() {
        }

        /**
         * EventManager passes the game id, the engine's current room and this session's own user
         * id.
         */
        public void onRoomJoined(long gameId, long roomId, long userId) {
        }

        public void onRoomJoined(long roomId, long tableId) {
        }

        public void onRoomLeaveTimeout() {
        }

        public void onRoomLeft() {
        }

        public void onRoomLeft(long roomId) {
        }

        /**
         * Receives the round-start count, roomId and roundId for games other than online type 3.
         */
        public void onRoomReady(long timestampA, long timestampB, long myTimestamp) {
        }

        public void onRoomStateChanged(long state) {
        }

        public void onRoomUpdated(long a, long b) {
        }

        public void onRoundEnd() {
        }

        public void onRoundStart() {
        }

        public void onRspGameLoginError() {
        }

        public void onRspGameLoginSuccess() {
        }

        public void onRspGameLoginTimeout() {
        }

        public void onScoreUpdated(long a, long b, long c) {
        }

        public void onSessionReset() {
        }

        public void onStartTimeout() {
        }

        public void onStateChanged(int code) {
        }

        public void onStatusChanged(int newStatus) {
        }

        public void onTimeRecordsUpdated(long roomId, TimeRecord[] records) {
        }

        public void onUserListReceived(long roomId, com.calvilio.data.PlayRecord[] users) {
        }

        public void onUserReady() {
        }

        public void uploadPropsToCalviLio() {
        }
    }
}
