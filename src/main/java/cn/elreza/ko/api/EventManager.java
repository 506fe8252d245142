package cn.elreza.ko.api;

import android.app.Application;

import cn.elreza.ko.entry.PlayerProfile;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.log.Logger;

import com.calvilio.data.PlayRecord;
import com.calvilio.data.TimeRecord;
import com.calvilio.currency.sdk.bean.BattleFields;
import com.calvilio.engine.sdk.CalviLioEngine;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioRoomDelay;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.calvilio.engine.sdk.listener.GameListener;
import com.calvilio.engine.sdk.protocol.CalviLioBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 联网对战的会话：登录对战大厅、匹配、对局状态和对局记录，并把事件分发给各界面的监听。
 * <p>
 * 界面只持有单例的状态（是否已连接、当前游戏、房间、场次、玩家），对战引擎
 * {@link CalviLioEngine} 的连接由这里发起。
 */
public class EventManager {
    private static final Logger LOG = Logger.getLogger(EventManager.class);

    /** 会话状态 */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_LOGGED_IN = 2;
    public static final int STATE_MATCHING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_PLAYING = 5;

    private static EventManager instance;

    public boolean initialized;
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
    public long roundId;
    public int state = STATE_IDLE;
    /** 最近一次服务器状态码（1701 重连失败） */
    public int statusCode;
    public int opponentUserId;

    /** 用户在大厅选中的场次 */
    public FieldConfig selectedField;
    /** 正在进行的场次 */
    public FieldConfig currentField;

    public PlayerProfile[] players;
    public PlayerProfile[] profiles;
    public PlayerProfile[] matchedPlayers;

    private Application application;
    private String appKey;
    private int userId;
    private String token;
    private int onlineType;

    private com.calvilio.data.PlayRecord[] playRecords;
    private PlayRecord[] battleRecords;

    private final List<GameEventListenerBase> listeners = new ArrayList<GameEventListenerBase>();
    private final EngineListener engineListener = new EngineListener();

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

    private synchronized List<GameEventListenerBase> copyListeners() {
        return new ArrayList<GameEventListenerBase>(listeners);
    }

    /**
     * 保存登录凭据并初始化对战引擎
     */
    public final void init(Application application, String appKey, int userId, String token, int onlineType) {
        this.application = application;
        this.appKey = appKey;
        this.userId = userId;
        this.token = token;
        this.onlineType = onlineType;
        LOG.d("init appKey " + appKey + " user " + userId + " onlineType " + onlineType);
        initialized = CalviLioEngine.getInstance().isInit() || CalviLioEngine.getInstance().init(application);
        // 引擎的回调经 engineListener 转给界面; a second add is ignored by the engine
        CalviLioEngine.getInstance().addCalviLioEngineListener(engineListener);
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
        if (!initialized) {
            LOG.w("setGame before init " + gameId);
            for (GameEventListenerBase l : copyListeners()) {
                l.onLoginFailed();
            }
            return;
        }
        int fieldId = selectedField != null && selectedField.fieldId != null ? selectedField.fieldId.getValue() : 0;
        CalviLioEngine.getInstance().enterLobby(0, parseAppId(), gameId, versionCode, fieldId, 0, token);
        connected = CalviLioEngine.getInstance().isEnterLobby();
        loggedIn = connected;
        if (connected) {
            state = STATE_LOGGED_IN;
        }
    }

    public final void joinGame(int gameId, int versionCode) {
        setGame(gameId, versionCode);
    }

    public final void enterGame(int gameId, int versionCode) {
        setGame(gameId, versionCode);
    }

    public final void loginGame(int gameId, int versionCode) {
        setGame(gameId, versionCode);
    }

    public final void notifyGameVersion(int gameId, int versionCode) {
        this.gameId = gameId;
        this.gameVersion = versionCode;
    }

    private int parseAppId() {
        try {
            return appKey == null ? 0 : Integer.parseInt(appKey.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final void reconnect() {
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
        syncPending = false;
        for (GameEventListenerBase l : copyListeners()) {
            l.onDataSync();
        }
    }

    public final void selectField(FieldConfig field) {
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

    public final void startMatch(FieldConfig field) {
        if (field != null) {
            currentField = field;
        }
        state = STATE_MATCHING;
        gameLaunched = false;
    }

    public final void startMatch(int gameId, int versionCode) {
        setGame(gameId, versionCode);
        startMatch(selectedField);
    }

    public final void notifyMatchSuccess() {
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

    public final void notifyLoginFailed() {
        loggedIn = false;
        for (GameEventListenerBase l : copyListeners()) {
            l.onLoginFailed();
        }
    }

    /**
     * 通知界面提示联网游戏的说明
     */
    public final void showOnlineGameTips() {
        for (GameEventListenerBase l : copyListeners()) {
            l.onUserReady();
        }
    }

    /**
     * 取消匹配
     */
    public final void stop() {
        if (state == STATE_MATCHING || state == STATE_READY) {
            if (initialized) {
                CalviLioEngine.getInstance().gameCancel();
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
        clearRecords();
        players = null;
        roundId = 0;
        state = connected ? STATE_LOGGED_IN : STATE_IDLE;
    }

    public final void reset() {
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
        if (connected && initialized) {
            CalviLioEngine.getInstance().exitLobby();
        }
        connected = false;
        loggedIn = false;
        state = STATE_IDLE;
    }

    public final void release() {
        disconnect();
        reset();
        initialized = false;
    }

    /**
     * 对战引擎的回调：登录大厅、离开大厅、错误、进入房间、开局和结束更新会话状态，再通知界面的监听。
     * 其余回调界面不关心。
     */
    private final class EngineListener extends GameListener {
        @Override
        public void onEnterLobbyRsp(CalviLioLoginRsp rsp) {
            if (rsp != null && rsp.rtn == CalviLioLoginRsp.CODE_LOGIN_SUCCESS) {
                connected = true;
                loggedIn = true;
                state = STATE_LOGGED_IN;
                for (GameEventListenerBase l : copyListeners()) {
                    l.onLoginSucceed();
                }
            } else {
                statusCode = rsp != null ? rsp.rtn : 0;
                notifyLoginFailed();
            }
        }

        @Override
        public void onExitLobby() {
            connected = false;
            loggedIn = false;
            state = STATE_IDLE;
            for (GameEventListenerBase l : copyListeners()) {
                l.onDisconnected();
            }
        }

        /**
         * 1606 强制退出大厅, 1607 强制退出房间: the lobby screens read them as login errors.
         */
        @Override
        public void onError(int error) {
            statusCode = error;
            for (GameEventListenerBase l : copyListeners()) {
                l.onError(error);
                l.onLoginError(error);
            }
        }

        @Override
        public void onEnterRoom(int pRoomId) {
            roomId = pRoomId;
            for (GameEventListenerBase l : copyListeners()) {
                l.onRoomJoined(gameId, pRoomId, userId);
            }
        }

        @Override
        public void onGameStart(long roundID) {
            roundId = roundID;
            state = STATE_PLAYING;
            for (GameEventListenerBase l : copyListeners()) {
                l.onGameStart();
            }
        }

        @Override
        public void onGameOver(CalviLioScore score) {
            for (GameEventListenerBase l : copyListeners()) {
                l.onGameOver();
            }
        }

        @Override
        public void onQueryRoomNum(int result, int num, int max) {
        }

        @Override
        public void onRoomDelay(CalviLioRoomDelay[] roomDelaies) {
        }

        @Override
        public void onGameResult(int status, CalviLioScore[] scoreArr, String gameID) {
        }

        @Override
        public void onDataReceived(int srcUserId, CalviLioBundle data) {
        }

        @Override
        public void onDataReceived(int srcUserId, byte[] data) {
        }

        @Override
        public void onGetBattleFieldsResponse(int result, BattleFields[] battleFields, String message) {
        }

        @Override
        public void onRecvPush(int pushType, byte[] data) {
        }
    }

    /**
     * 对战事件的监听。界面只覆盖关心的事件，其余事件忽略。
     */
    public static abstract class GameEventListenerBase {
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

        public void onLoginFailed() {
        }

        public void onLoginSucceed() {
        }

        public void onLoginTimeout() {
        }

        public void onMatchError(int error) {
        }

        public void onMatchFailed() {
        }

        public void onMatchFound() {
        }

        public void onMatchFound(long joinTimeStamp, long playerID, long userID) {
        }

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
