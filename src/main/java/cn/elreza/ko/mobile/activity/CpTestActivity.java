/*
 * Runs a test match for one fixed game: it queues missing plugins, waits five seconds, then, if a
 * user is logged in, initializes EventManager for that game and enters it with a listener
 * attached. The listener drives the match. onPlayersJoined records the opponent and room, fills
 * the two-slot players array and requests the opponent's profile. BattleUserInfoCallback completes
 * the opponent slot from that response. onPlayerReady starts the match once both sides are ready,
 * onGameStart launches the game, and onReportRoom reports the players array. Plugin broadcasts
 * received while resumed can trigger login, a direct launch or a re-queue. Every helper holds the
 * activity only through a WeakReference.
 */
package cn.elreza.ko.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.entry.PlayerProfile;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.game.PluginLoader;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.KOSecureRequest;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.launch.GameLauncher;

import com.calvilio.data.TimeRecord;

import java.lang.ref.WeakReference;

public class CpTestActivity extends KoCoreBaseActivity {

    private static final Logger logger = Logger.getLogger(CpTestActivity.class);

    private TextView contentText;

    /**
     * Created lazily in onResume, registered there and unregistered in onPause, so plugin
     * broadcasts arrive only while the activity is resumed.
     */
    private PluginReceiver pluginReceiver;
    /**
     * Created once in onCreate and handed to EventManager by loginGame; onDestroy removes it
     * before releasing the manager.
     */
    private CalvilioEventListener calvilioListener;
    /**
     * Holds the delayed login task so that onDestroy can cancel it if the activity closes within
     * the five seconds.
     */
    private Handler loginHandler;

    /* package */ Game game;
    /* package */ long roomId;
    /* package */ long tableId;
    /* package */ int opponentUserId;
    /**
     * Set by onPlayerReady for the local user and the stored opponent; the match is started only
     * when both are true.
     */
    boolean selfReady = false;
    boolean opponentReady = false;
    /**
     * Slot 0 is the local user and slot 1 the opponent; both slots stay null until onPlayersJoined
     * creates them, and the array is passed as-is to reportRoom.
     */
    com.calvilio.data.Result2[] players = new com.calvilio.data.Result2[2];

    /**
     * Delegates to EventManager.reset; it is reached from the listener's onSessionReset.
     */
    public static void resetGameSession() {
        EventManager.getInstance().reset();
    }

    /**
     * Reached from the five-second timer and from a PLUGIN_ADDED broadcast; each call that passes
     * the checks runs init, addListener and enterGame again. Nothing happens when no user is
     * logged in.
     */
    public final void loginGame() {
        if (UserAccountManager.getAccountDirectory().isLogin()) {
            // 登录游戏
            game = KoGameManager.getInstance().getGameById(200557);
            // getGameById may return null, for example before the game is known, and only online
            // types 2 and 3 go through the event manager.
            if (game != null && (game.getOnlineType() == 2 || game.getOnlineType() == 3)) {
                // The manager gets the game's app key, the user's id and token, and the online
                // type before the listener is added and the game entered.
                EventManager.getInstance()
                        .init(this.getApplication(), game.getAppKey(), UserAccountManager.getAccountDirectory().getLoginUserId(),
                                UserAccountManager.getAccountDirectory().getLoginUserToken(), game.getOnlineType());
                EventManager.getInstance().addListener(calvilioListener);
                EventManager.getInstance().enterGame(game.getID(), game.getVersionCode());
            }
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one. After 2000 ms it requests the field config for field id 0. It is called from
     * onUserListReceived, onRoomStateChanged and onDisconnected.
     */
    public final void scheduleDelayedRequest() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FieldConfig fieldConfig = new FieldConfig();
                fieldConfig.fieldId = new KOInteger(0);
                EventManager.getInstance().requestFieldConfig(fieldConfig);
            }
        }, 2000);
    }

    // -----------------------
    // Activity life cycle
    // -----------------------

    @Override
    public void onBackPressed() {

    }

    /**
     * Sets up the view, queues any missing plugins into the roms path, creates the listener and
     * schedules loginGame five seconds later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_test);
        contentText = findViewById(R.id.cp_test_tv_content);
        // CopyAssetGameCallback receives the results of the queued plugin copies; the same call is
        // repeated when a PLUGIN_ADDED_FAILED broadcast arrives.
        PluginLoader.getInstance().enqueueMissing(this,
                StoragePathManager.getInstance(this).getRomsPath(this, 7),
                new HomeActivity.CopyAssetGameCallback(this));
        // The null check keeps a single listener instance, so the one removed in onDestroy is the
        // one loginGame added.
        if (calvilioListener == null) {
            calvilioListener = new CalvilioEventListener(this);
        }

        loginHandler = new Handler();
        loginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginGame();
            }
        }, 5_000);
    }

    /**
     * The pending login is cancelled first, so it cannot re-initialize the manager after release;
     * the listener is removed before release, and super runs last.
     */
    @Override
    protected void onDestroy() {
        loginHandler.removeCallbacksAndMessages(null);
        EventManager.getInstance().removeListener(calvilioListener);
        EventManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * Pairs with registration in onResume; unregistering a receiver that was never registered
     * throws IllegalArgumentException, which this lifecycle order avoids.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(pluginReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.elreza.ko.plugin.PLUGIN_ADDED");
        filter.addAction("cn.elreza.ko.plugin.PLUGIN_ADDED_FAILED");
        filter.addAction("cn.elreza.ko.plugin.PLUGIN_REMOVED");
        if (pluginReceiver == null) {
            pluginReceiver = new PluginReceiver(this);
        }
        registerReceiver(pluginReceiver, filter);
    }

    /**
     * The weak reference lets the activity be collected even while the receiver object is still
     * referenced.
     */
    private static final class PluginReceiver extends BroadcastReceiver {
        private WeakReference<CpTestActivity> activityRef;

        public PluginReceiver(CpTestActivity activity) {
            activityRef = new WeakReference<CpTestActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without a non-empty package extra are ignored, whatever their action.
            String packageName = intent.getStringExtra("package");
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            final String action = intent.getAction();
            if (activityRef != null && activityRef.get() != null) {
                // An added plugin whose package maps to no known game is ignored; online types 2
                // and 3 go through loginGame, and any other type is started directly.
                if (action.equals("cn.elreza.ko.plugin.PLUGIN_ADDED")) {
                    Game game = KoGameManager.getInstance().getGameByPackageName(packageName);
                    if (game != null) {
                        if (game.getOnlineType() == 2 || game.getOnlineType() == 3) {
                            activityRef.get().loginGame();
                        } else {
                            GameLauncher.startGame(activityRef.get(), game, "CpTest", 0);
                        }
                    }
                } else if (action.equals("cn.elreza.ko.plugin.PLUGIN_ADDED_FAILED")) {
                    // A failed add re-queues the missing plugins exactly as onCreate does.
                    // PLUGIN_REMOVED is registered for but matches no branch here.
                    PluginLoader.getInstance().enqueueMissing(activityRef.get(),
                            StoragePathManager.getInstance(activityRef.get()).getRomsPath(activityRef.get(), 7),
                            new HomeActivity.CopyAssetGameCallback(activityRef.get()));
                }
            }
        }
    }

    /**
     * Most callbacks do nothing; the ones that act first check that the activity is still
     * reachable.
     */
    private static final class CalvilioEventListener extends EventManager.GameEventListenerBase {
        private WeakReference<CpTestActivity> activityRef;

        public CalvilioEventListener(CpTestActivity activity) {
            activityRef = new WeakReference<CpTestActivity>(activity);
        }

        @Override
        public void onConnected() {
            // Nothing to do
        }

        @Override
        public void onStateChanged(int code) {
            // Nothing to do
        }

        @Override
        public void onRoomCreated(long roomId) {
            // Nothing to do
        }

        @Override
        public void onRoomJoined(long roomId, long tableId) {
            // Nothing to do
        }

        @Override
        public void onGameStart(long roomId, long tableId, long seed) {
            if (activityRef != null && activityRef.get() != null) {
                CpTestActivity activity = activityRef.get();
                // The launch uses the room stored by onPlayersJoined and this callback's table
                // id.
                GameLauncher.launchGame(activity, activity.game, activity.roomId, tableId, "CPTest");
            }
        }

        /**
         * The users array is not read; the opponent id comes from onPlayersJoined and is still 0
         * if that callback has not found an opponent yet.
         */
        @Override
        public void onUserListReceived(long roomId, com.calvilio.data.PlayRecord[] users) {
            if (activityRef != null && activityRef.get() != null) {
                EventManager.getInstance().setOpponentUserId(activityRef.get().opponentUserId);
                activityRef.get().scheduleDelayedRequest();
            }
        }

        /**
         * For each entry whose id differs from the login user, this stores the room and opponent,
         * fills both players slots and sends a profile request. Example: login id 1001 and entries
         * 1001 and 2002 give opponentUserId 2002 and userList "1001,2002". With several non-local
         * entries, each one overwrites the fields and sends its own request.
         */
        @Override
        public void onPlayersJoined(long roomId, TimeRecord[] allPlayers) {
            if (activityRef != null && activityRef.get() != null) {
                if (allPlayers != null) {
                    for (TimeRecord player : allPlayers) {
                        // The id is taken from startTime and narrowed from long to int, so it
                        // matches getLoginUserId only when the value fits in an int.
                        int userId = (int) player.startTime;
                        if (UserAccountManager.getAccountDirectory().getLoginUserId() != userId) {
                            activityRef.get().roomId = roomId;
                            activityRef.get().tableId = roomId;
                            activityRef.get().opponentUserId = (int) player.startTime;

                            CpTestActivity activity = activityRef.get();

                            // my own info
                            activity.players[0] = new com.calvilio.data.Result2();
                            // Slot 0 gets the local user's id, nickname and avatar URL; slot 1
                            // gets only the id here, and BattleUserInfoCallback adds the name and
                            // avatar later.
                            activity.players[0].timestamp = UserAccountManager.getAccountDirectory().getLoginUserId();
                            activity.players[0].detail = UserAccountManager.getAccountDirectory().getLoginUserNickName();
                            activity.players[0].message = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();

                            activity.players[1] = new com.calvilio.data.Result2();
                            activity.players[1].timestamp = activity.opponentUserId;

                            String userList = UserAccountManager.getAccountDirectory().getLoginUserId() + "," + activity.opponentUserId;

                            // The request is signed with the game's app key and the user's token,
                            // and it carries the game id, version, field 0, the user id and the
                            // comma-joined pair.
                            KOSecureRequest request = new KOSecureRequest(
                                    ServerConfigsManager.getServerConfigs().openServer, "/rocket/wc6", "getBattleUserInfo");
                            request.config(activity.game.getAppKey(), UserAccountManager.getAccountDirectory().getLoginUserToken());
                            request.put("gameID", activity.game.getID(), true);
                            request.put("gameVersion", activity.game.getVersionCode(), true);
                            request.put("fieldID", 0, true);
                            request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId(), true);
                            request.put("userList", userList, true);

                            request.buildRequestParams2Json = false;

                            ResultWorker worker = new ResultWorker();
                            BattleUserInfoCallback callback = new BattleUserInfoCallback(activity);
                            // The response is parsed as a PlayerProfile array and delivered to
                            // BattleUserInfoCallback, which holds its own weak reference.
                            worker.doPostRequest(activity, request, PlayerProfile[].class, callback);
                        }
                    }
                }
            }
        }

        @Override
        public void onReady() {
            // Nothing to do
        }

        /**
         * A single id can set both flags only if the opponent id equals the login id; once both
         * flags are true, startMatch is called.
         */
        @Override
        public void onPlayerReady(long userId) {
            if (activityRef != null && activityRef.get() != null) {
                CpTestActivity activity = activityRef.get();
                int id = (int) userId;
                if (UserAccountManager.getAccountDirectory().getLoginUserId() == id) {
                    activity.selfReady = true;
                }
                if (activity.opponentUserId == id) {
                    activity.opponentReady = true;
                }

                if (activity.selfReady && activity.opponentReady) {
                    EventManager.getInstance().startMatch();
                }
            }
        }

        @Override
        public void onRoomLeft() {

        }

        /**
         * The decision uses the engine proxy's state code rather than the state argument; a code
         * of 2 schedules the field config request.
         */
        @Override
        public void onRoomStateChanged(long state) {
            if (activityRef != null && activityRef.get() != null) {
                com.calvilio.listener.EngineProxy engine = com.calvilio.listener.EngineProxy.Holder.INSTANCE;
                int currentState = EventManager.getInstance().state;
                if (engine.getStateCode() == 2) {
                    activityRef.get().scheduleDelayedRequest();
                }
            }
        }

        /**
         * Resets the shared EventManager only while the activity is still reachable.
         */
        @Override
        public void onSessionReset() {
            if (activityRef != null && activityRef.get() != null) {
                resetGameSession();
            }
        }

        @Override
        public void onEvent1() {

        }

        @Override
        public void onEvent2() {

        }

        @Override
        public void onEvent3() {

        }

        @Override
        public void onEvent4() {

        }

        @Override
        public void onEvent5() {

        }

        @Override
        public void onEvent6() {

        }

        @Override
        public void onEvent7() {

        }

        /**
         * A disconnect schedules the same delayed field config request used after the user list
         * arrives.
         */
        @Override
        public void onDisconnected() {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().scheduleDelayedRequest();
            }
        }

        /**
         * Reports the players array with an empty BarInfo array. Any exception is printed and
         * swallowed so that it does not propagate out of the engine callback.
         */
        @Override
        public void onReportRoom() {
            if (activityRef != null && activityRef.get() != null) {
                CpTestActivity activity = activityRef.get();
                try {
                    com.calvilio.data.BarInfo[] barInfos = new com.calvilio.data.BarInfo[0];
                    com.calvilio.listener.EngineProxy.Holder.INSTANCE.reportRoom(activity.players, barInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Completes slot 1 of players from the profile response; slot 1 already exists because
     * onPlayersJoined creates it before sending the request.
     */
    private static final class BattleUserInfoCallback extends SimpleRequestCallback<PlayerProfile[]> {
        private WeakReference<CpTestActivity> activityRef;

        public BattleUserInfoCallback(CpTestActivity activity) {
            activityRef = new WeakReference<CpTestActivity>(activity);
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
        }

        @Override
        public void onRequestError(int errorCode, String errorMsg) {
            super.onRequestError(errorCode, errorMsg);
        }

        @Override
        public void onResponseFailure(Response<PlayerProfile[]> response) {
            new StringBuilder("onResponseFailure errorCode : ").append(response.code).append(" errorMsg : ")
                    .append(response.message);
            super.onResponseFailure(response);
        }

        /**
         * Only the profile whose userId equals opponentUserId is used; its avatar goes to message
         * and its userName to detail, and the local user's entry is skipped.
         */
        @Override
        public void onResponseSucceed(Response<PlayerProfile[]> response) {
            new StringBuilder("onResponseSucceed ").append(response.dataJson);
            if (response == null || activityRef == null || activityRef.get() == null) {
                return;
            }

            for (PlayerProfile player : response.data) {
                if (player.userId.getValue() == activityRef.get().opponentUserId) {
                    activityRef.get().players[1].message = player.avatar;
                    activityRef.get().players[1].detail = player.userName;
                }
            }
        }
    }
}
