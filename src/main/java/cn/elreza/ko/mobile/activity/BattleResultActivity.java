/*
 * Shows the outcome of a two-player battle. It displays both players, a win, tie or loss banner,
 * one score bar per category and up to three reward slots per side. onCreate either takes the
 * finished records from EventManager straight away or registers BattleStateListener and waits for
 * onBattleFinished. Both paths run initBattleResult, buildScoreList and fetchRoundResult.
 * showResultAfterLoading runs only once the records are applied and the reward fetch has answered.
 * showResult then fills rewards from the fetched team rewards, or from the field config when there
 * are none, and starts a timed chain of animations that can end in a race rank dialog.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.EventManager.GameEventListenerBase;
import cn.elreza.ko.api.FieldInfoManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.RoundResultManager;
import cn.elreza.ko.api.RoundResultManager.RoundResultListener;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.api.UserGameInfoManager.UserGameInfoListener;
import cn.elreza.ko.bnet.SoundPlayer;
import cn.elreza.ko.bnet.request.Base64ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.config.build.BuildFlags;
import cn.elreza.ko.data.BattleScore;
import cn.elreza.ko.data.BattleScore.ProductEntry;
import cn.elreza.ko.data.BattleScore.PropertyEntry;
import cn.elreza.ko.data.CounterInfo;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.data.FieldConfig.DrawReward;
import cn.elreza.ko.data.FieldConfig.LostReward;
import cn.elreza.ko.data.FieldConfig.WinReward;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.GameConfig.GameExtra;
import cn.elreza.ko.data.GameConfig.GameProduct;
import cn.elreza.ko.data.GameConfig.GameProperty;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlatformConfig.PlatformProduct;
import cn.elreza.ko.data.PlatformConfig.PlatformProperty;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.entry.PlayerProfile;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.dialog.BattleResultAlertRankChangeDialog;
import cn.elreza.ko.mobile.helper.GradeLookup;
import cn.elreza.ko.mobile.helper.MapSerializer;
import cn.elreza.ko.mobile.mail.PointsRequester;
import cn.elreza.ko.mobile.mail.PointsRequester.RankChangeListener;
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.service.NotifyingService;
import cn.elreza.ko.mobile.share.ShareLauncher;
import cn.elreza.ko.mobile.vo.CacheEntry;
import cn.elreza.ko.mobile.vo.PointsResponse;
import cn.elreza.ko.mobile.vo.RankResponse.RankResponseEntry;
import cn.elreza.ko.mobile.vo.RequestBody;
import cn.elreza.ko.mobile.vo.ServerStatus;
import cn.elreza.ko.mobile.widgets.TextProgressBar;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.tv.extras.AnimationListenerAdapter;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.widgets.BattleRewardView;

import com.google.gson.Gson;
import com.calvilio.listener.EngineProxy;
import com.calvilio.data.PlayRecord;
import com.calvilio.data.TimeRecord;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Listeners are registered at different points. RoomStateListener is added on every resume and
 * removed on every pause. BattleStateListener is added only when onCreate finds no records yet,
 * and it is removed in closeActivity and onDestroy.
 */
public class BattleResultActivity extends KoCoreBaseActivity {
    private static final Logger logger = Logger.getLogger(BattleResultActivity.class);
    private Game game;
    private RoomStateListener roomListener;
    private BattleStateListener battleListener;
    /**
     * The latest PlayerInfo pushed by RoomStateListener, which only reports while the activity is
     * resumed. It is passed to GamePropsActivtiy.enterGame on replay and stays null until the
     * first update arrives.
     */
    private PlayerInfo roomInfo;
    /**
     * The entry in EventManager.players whose id differs from the login user; if several differ,
     * the last one wins. It stays null when no other player is listed, and several buttons compare
     * its id with 3183157.
     */
    private PlayerProfile opponentPlayerInfo;

    /**
     * Built from the account directory. It then takes firstIn and mmr from this user's entry in
     * EventManager.players, and updateArenaScore later moves its mmr.
     */
    private PlayerProfile myPlayerInfo;

    /**
     * Set only by initFieldData. The reward loops in showResult, showLoseResult and showTieResult
     * index its wins, losts and draws arrays up to secondRewardCount, thirdRewardCount and
     * firstRewardCount.
     */
    private FieldConfig fieldEntry;

    /**
     * This game's catalogue, used to look up property and product icons for reward slots. It is
     * set in initPlayerInfo and again in initFieldData.
     */
    private GameConfig itemConfig;

    private LinearLayout calculatingLayout;
    private TextView leftNameText;
    private TextView rightNameText;
    private BattleRewardView[] leftRewardViews;
    private BattleRewardView[] rightRewardViews;
    private ImageView leftResultLogo;
    private ImageView rightResultLogo;
    private ImageView calculatingIcon;
    private ImageView topResultBg;
    private LinearLayout rewardContainer;
    private ImageView leftAvatarBg;
    private ImageView rightAvatarBg;
    private ImageView centerVsLogo;
    private AvatarFrameImageView leftAvatar;
    private AvatarFrameImageView rightAvatar;
    private Button playAgainButton;
    private Button shareButton;
    private ListView scoreList;

    /**
     * My record and the opponent's are told apart by comparing each record's wins value with the
     * login user id.
     */
    private PlayRecord myScore;
    private PlayRecord opponentScore;
    /**
     * The result from my side: 0 shows the win logos, 1 the tie logos, 2 the loss logos, and -1
     * means not yet resolved, which shows the calculating layout.
     */
    private int resultType = -1;

    /**
     * Read by the 10 second timeout runnable posted in onResume. showResult clears it only for a
     * resolved result type, so the timeout prompt appears only while no result has been shown.
     */
    boolean resultPending = true;

    /**
     * Written from BattleStateListener callbacks, which may come from another thread, hence
     * volatile. It is true after the login user's id is reported as having left and false again
     * after a rejoin.
     */
    private volatile boolean opponentQuit = false;

    private ScoreListAdapter scoreAdapter;
    /**
     * Null until buildScoreList runs. The adapter reports zero rows while it is null.
     */
    private ArrayList<CacheEntry> scoreItems = null;

    /**
     * Makes onResume post the timeout runnable once per activity instance, not again on each later
     * resume.
     */
    private boolean rankDialogScheduled;

    /**
     * How many reward slots on each side were filled from the fetched team rewards, capped at 3.
     * scheduleRewardAnimations fades in this many slots.
     */
    private int leftRewardCount = 0;
    private int rightRewardCount = 0;

    /**
     * Filled by initFieldData from the field config, each capped at 3. first counts draw rewards,
     * second win rewards and third loss rewards. They stay 0 when team rewards were fetched,
     * because buildRewardRows then never calls initFieldData.
     */
    private int firstRewardCount;
    private int secondRewardCount;
    private int thirdRewardCount;

    /**
     * Per-user reward lists from the reward fetch. The share button also searches them for the
     * login user's entry.
     */
    private BattleScore[] teamRewards;

    private Handler handler;
    private RankChangeCallback rankCallback;

    /**
     * Two halves of the handshake that calls showResultAfterLoading exactly once. loaderReady is
     * set by initBattleResult and rewardsLoaded by RewardLoadListener.
     */
    private boolean loaderReady = false;
    private boolean rewardsLoaded = false;

    /**
     * Cleared after the race points request answers with status 2. The replayed click then skips
     * the race branch and goes on to start a new game.
     */
    private boolean canPlayAgain = true;

    /**
     * True for games whose screen type is 0. These use the landscape layout, show the score rows
     * in reverse order and scroll the list more slowly.
     */
    private boolean reversedLayout = false;
    /**
     * Set by updateArenaScore to whether the login user's grade changed.
     */
    private boolean showRankAnim;

    /**
     * The login user's first score category (name and first history value), handed to
     * ShareLauncher by the share button.
     */
    private CacheEntry myScoreInfoVo;

    /**
     * Set just before starting a new game from the replay button, so that the following onPause
     * closes this screen.
     */
    private boolean leaving;

    @Override
    public void onBackPressed() {
        // Goes through closeActivity so the listener is removed and the pending timeout runnable
        // is cancelled before leaving.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder sb = new StringBuilder();
        sb.append("the player state ");
        sb.append(EngineProxy.Holder.INSTANCE.getStateCode());
        // The screen only builds when EventManager has a nonzero game id and the engine state code
        // is not 2. In every other case it closes at once.
        if (!(EventManager.getInstance().gameId == 0 || EngineProxy.Holder.INSTANCE.getStateCode() == 2)) {
            Game game = KoGameManager.getInstance().getGameById(EventManager.getInstance().gameId);
            if (game == null) {
                closeActivity();
                return;
            }
            // A game with screen type 0 and online type 3 moves to BattleResultLandsActivity
            // instead. Screen type 0 with any other online type uses this activity's landscape
            // layout.
            if (game == null || game.getGameScreen() != 0 || game.getOnlineType() != 3) {
                if (game != null && game.getGameScreen() == 0) {
                    reversedLayout = true;
                }
                if (reversedLayout) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    setContentView(R.layout.activity_battle_result_double_land);
                } else {
                    setContentView(R.layout.activity_battle_result);
                }
                // The handler has to exist before onResume, which posts the timeout through it. It
                // is created only on this path.
                handler = new Handler();
                // initPlayerInfo has to run before initActionBar, because the click handlers and
                // the id 3183157 checks there read game and opponentPlayerInfo.
                initPlayerInfo();
                initActionBar();
                showPlayerInfo(opponentPlayerInfo);
                showPlayerInfo(myPlayerInfo);
                // Pop-in for the header views with type -1. When leftAvatar's 300 ms animation
                // ends, its listener sets the avatar backgrounds, but only if resultType is
                // already resolved by then.
                playResultAnimation(leftAvatar, 0, -1);
                playResultAnimation(rightAvatar, 0, -1);
                playResultAnimation(centerVsLogo, 0, -1);
                playResultAnimation(leftNameText, 0, -1);
                playResultAnimation(rightNameText, 0, -1);
                showCalculating();
                PlayRecord[] scoreInfo = EventManager.getInstance().getBattleRecords();
                // Records the login user's first score for sharing. initBattleResult calls it
                // again with the same records.
                saveMyScoreInfo(scoreInfo);
                // The battle is not finished yet, so this waits for
                // BattleStateListener.onBattleFinished, which runs the same three steps as below.
                if (scoreInfo == null || scoreInfo.length <= 0) {
                    battleListener = new BattleStateListener(this);
                    EventManager.getInstance().addListener(battleListener);
                    return;
                }
                // Starting the reward fetch before initBattleResult is safe: the loaderReady and
                // rewardsLoaded handshake shows the result once whichever finishes second is done.
                fetchRoundResult();
                initBattleResult(scoreInfo);
                buildScoreList(scoreInfo);
                return;
            }
            startActivity(new Intent(getApplicationContext(), BattleResultLandsActivity.class));
            finish();
            return;
        }
        closeActivity();
    }

    @Override
    protected final void initActionBar() {
        super.initActionBar();
        this.calculatingLayout = (LinearLayout) findViewById(R.id.ko_battle_result_calculating_lyt);
        this.topResultBg = (ImageView) findViewById(R.id.ko_top_result_tip_bg);
        this.leftAvatar = (AvatarFrameImageView) findViewById(R.id.left_player_avatar);
        this.rightAvatar = (AvatarFrameImageView) findViewById(R.id.right_player_avatar);
        this.leftNameText = (TextView) findViewById(R.id.left_player_name);
        this.rightNameText = (TextView) findViewById(R.id.right_player_name);
        this.centerVsLogo = (ImageView) findViewById(R.id.center_vs_logo);
        // Three reward slots per side. Every fill loop caps its index below 3 to match.
        this.leftRewardViews = new BattleRewardView[]{(BattleRewardView) findViewById(R.id.left_player_reward1), (BattleRewardView) findViewById(R.id.left_player_reward2), (BattleRewardView) findViewById(R.id.left_player_reward3)};
        this.rightRewardViews = new BattleRewardView[]{(BattleRewardView) findViewById(R.id.right_player_reward1), (BattleRewardView) findViewById(R.id.right_player_reward2), (BattleRewardView) findViewById(R.id.right_player_reward3)};
        this.leftResultLogo = (ImageView) findViewById(R.id.left_player_result_logo);
        this.rightResultLogo = (ImageView) findViewById(R.id.right_player_result_logo);
        this.scoreList = (ListView) findViewById(R.id.ko_battle_result_score_list);
        this.rewardContainer = (LinearLayout) findViewById(R.id.container3);
        this.calculatingIcon = (ImageView) findViewById(R.id.calculating);
        this.leftAvatarBg = (ImageView) findViewById(R.id.left_player_avatar_bg);
        this.rightAvatarBg = (ImageView) findViewById(R.id.right_player_avatar_bg);
        ((Button) findViewById(R.id.battle_result_btn_return)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastActionTime > timeoutMillis) {
                    lastActionTime = currentTime;
                    String boxGameId = String.valueOf(game.getID());
                    StatsReporter.getInstance();
                    StatsReporter.reportClick(boxGameId, "game_battle_result_back_btn");
                    BattleResultActivity.this.closeActivity();
                    // The stats event is sent after closeActivity has already been called, and
                    // only when the opponent's id is 3183157.
                    if (!(BattleResultActivity.this.opponentPlayerInfo == null || BattleResultActivity.this.opponentPlayerInfo.userId == null || BattleResultActivity.this.opponentPlayerInfo.userId.getValue() != 3183157)) {
                        StatsReporter.getInstance();
                        StatsReporter.reportEvent("go_back_after_training", String.valueOf(game.getID()));
                    }
                }
            }
        });
        this.leftAvatar.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastActionTime > timeoutMillis) {
                    lastActionTime = currentTime;
                    if (!(opponentPlayerInfo == null || opponentPlayerInfo.userId == null || opponentPlayerInfo.userId.getValue() == 3183157)) {
                        // The left avatar opens the login user's own info dialog. No dialog opens
                        // when there is no opponent or the opponent's id is 3183157.
                        UserInfoDialog.newInstance(game.getID(), UserAccountManager.getAccountDirectory().getLoginUserId(), UserAccountManager.getAccountDirectory().getLoginUserNickName(), UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(), UserAccountManager.getAccountDirectory().getLoginUserLocation()).show(getFragmentManager(), BattleResultActivity.class.getSimpleName());
                        StatsReporter.getInstance();
                        StatsReporter.reportClick(String.valueOf(game.getID()), "left_player_avatar");
                    }
                }
            }
        });
        View.OnClickListener mPlayerInfoClickListener = new View.OnClickListener() {
            public final void onClick(View v) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastActionTime > timeoutMillis) {
                    lastActionTime = currentTime;
                    if (!(opponentPlayerInfo == null || opponentPlayerInfo.userId == null || opponentPlayerInfo.userId.getValue() == 3183157)) {
                        // The opponent's id is a long but is cast to int for UserInfoDialog.
                        long player2id = opponentPlayerInfo.userId.getValue();
                        String nickName = opponentPlayerInfo.userName;
                        try {
                            // Names arrive URL-encoded. If decoding throws, the raw name is kept
                            // and the dialog still opens.
                            nickName = URLDecoder.decode(nickName, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        UserInfoDialog.newInstance(game.getID(), (int) player2id, nickName, opponentPlayerInfo.avatar, opponentPlayerInfo.location).show(getFragmentManager(), BattleResultActivity.class.getSimpleName());
                        StatsReporter.getInstance();
                        StatsReporter.reportClick(String.valueOf(game.getID()), "right_player_avatar");
                    }
                }
            }
        };
        this.rightAvatar.setOnClickListener(mPlayerInfoClickListener);
        this.playAgainButton = (Button) findViewById(R.id.battle_result_btn_play_again);
        this.playAgainButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // With an active race match, the first tap asks RaceManager for points. Only
                // ResultRequestCallback's status 2 answer replays this click with canPlayAgain
                // cleared.
                if (RaceManager.getInstance().hasMatch() && canPlayAgain) {
                    RaceManager.getInstance();
                    RaceManager.requestPoints(BattleResultActivity.this, game.getID(), RaceManager.getInstance().matchId, new ResultRequestCallback());
                    return;
                }
                // Both the stats event and its name depend on whether the opponent's id is
                // 3183157.
                if (!(opponentPlayerInfo == null || opponentPlayerInfo.userId == null || opponentPlayerInfo.userId.getValue() != 3183157)) {
                    StatsReporter.getInstance();
                    StatsReporter.reportEvent("to_battle_after_training", String.valueOf(game.getID()));
                } else {
                    String boxGameId = String.valueOf(game.getID());
                    StatsReporter.getInstance();
                    StatsReporter.reportClick(boxGameId, "game_battle_result_try_again_btn");
                }
                FieldConfig fieldInfo = EventManager.getInstance().currentField;
                if (fieldInfo != null) {
                    // Setting leaving makes the onPause caused by the new game screen close this
                    // activity.
                    BattleResultActivity.this.leaving = true;
                    GamePropsActivtiy.enterGame(BattleResultActivity.this, fieldInfo, roomInfo, true);
                    return;
                }
                // With no current field, the first field that has neither props nor costs is
                // entered, and this screen closes at once.
                FieldConfig[] fields = FieldInfoManager.getInstance().fieldInfos;
                if (fields != null && fields.length > 0) {
                    for (FieldConfig fieldEntry : fields) {
                        if ((fieldEntry.props == null || fieldEntry.props.length == 0) && (fieldEntry.costs == null || fieldEntry.costs.length == 0)) {
                            GamePropsActivtiy.enterGame(BattleResultActivity.this, fieldEntry, roomInfo, true);
                            closeActivity();
                            return;
                        }
                    }
                }
                // No field could be entered, so the screen shows a toast and finishes without
                // going through closeActivity.
                ToastUtils.showToast(BattleResultActivity.this, getResources().getString(R.string.ko_novice_start_battle_failed));
                finish();
            }
        });
        this.shareButton = (Button) findViewById(R.id.btn_share);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Shares the login user's entry from teamRewards when there is one, or null when
                // the rewards were never fetched or hold no entry for this user.
                int myUserId = UserAccountManager.getAccountDirectory().getLoginUserId();
                BattleScore battleScoreInfo = null;
                if (teamRewards != null) {
                    for (int i = 0; i < teamRewards.length; i++) {
                        if (myUserId == teamRewards[i].userId) {
                            battleScoreInfo = teamRewards[i];
                            break;
                        }
                    }
                }
                ShareLauncher.shareBattleResult(BattleResultActivity.this, game.getID(), battleScoreInfo, myScoreInfoVo, "from_battle_result");
            }
        });
        // Against id 3183157 the replay button is relabelled, and the share button and container2
        // are hidden.
        if (!(this.opponentPlayerInfo == null || this.opponentPlayerInfo.userId == null || this.opponentPlayerInfo.userId.getValue() != 3183157)) {
            this.playAgainButton.setText(R.string.go_to_battle);
            this.shareButton.setVisibility(View.GONE);
            findViewById(R.id.container2).setVisibility(View.GONE);
            StatsReporter.getInstance();
            StatsReporter.reportEvent("finished_novice_training", String.valueOf(this.game.getID()));
        }
        // The build flag overrides every share visibility set elsewhere; showResult checks it
        // again after showing the button.
        if (BuildFlags.isShareDisabled()) {
            this.shareButton.setVisibility(View.GONE);
        }
        this.scoreAdapter = new ScoreListAdapter();
        this.scoreList.setAdapter(this.scoreAdapter);
        View footer = new View(this);
        // A blank footer of ko_dimen_30px height. It also counts in scoreList.getCount(), which
        // the auto-scroll uses.
        footer.setLayoutParams(new AbsListView.LayoutParams(-1, getResources().getDimensionPixelOffset(R.dimen.ko_dimen_30px)));
        this.scoreList.addFooterView(footer);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One listener instance is reused across resumes, because onPause removes the same
        // instance.
        if (this.roomListener == null) {
            this.roomListener = new RoomStateListener(this);
        }
        UserGameInfoManager.getInstance().addListener(this.roomListener);
        if (!this.rankDialogScheduled) {
            // After closeActivity the handler is null, so a later resume posts no timeout.
            if (this.handler != null) {
                // If no result has arrived after the delay, tell the user and offer to leave
                this.handler.postDelayed(new Runnable() {
                    public final void run() {
                        // Fires 10 seconds after the first resume while no resolved result has
                        // been shown and the screen is not finishing. The dialog can only be
                        // closed by its confirm button, which leaves the screen.
                        if (resultPending && !isFinishing()) {
                            final PromptDialog dialog = new PromptDialog(BattleResultActivity.this);
                            dialog.setCancelable(false);
                            dialog.hideCancelButton();
                            dialog.setTitle(R.string.ko_game_battle_result_dialog_title);
                            dialog.setMessage(R.string.ko_game_battle_result_dialog_message);
                            dialog.addConfirmButton(getString(R.string.ko_game_battle_result_dialog_confirm), new View.OnClickListener() {
                                public final void onClick(View v) {
                                    long currentTime = Calendar.getInstance().getTimeInMillis();
                                    if (currentTime - lastActionTime > timeoutMillis) {
                                        lastActionTime = currentTime;
                                        dialog.dismiss();
                                        closeActivity();
                                    }
                                }
                            });
                            dialog.show();
                            // initView is called after show.
                            dialog.initView();
                        }
                    }
                }, 10000L);
            }
            this.rankDialogScheduled = true;
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, so roomInfo stops updating while the screen is not
        // resumed.
        UserGameInfoManager.getInstance().removeListener(this.roomListener);
        super.onPause();
        // Stops any result sound when the screen goes into the background.
        SoundPlayer.getInstance().stop();
        if (this.leaving) {
            closeActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Safe to repeat after closeActivity has already removed this listener.
        EventManager.getInstance().removeListener(this.battleListener);
        if (this.rankCallback != null) {
            this.rankCallback = null;
        }
    }

    @Override
    public final void closeActivity() {
        EventManager.getInstance().removeListener(this.battleListener);
        // Clears every reward count and cancels all pending handler runnables, including the 10
        // second timeout. The handler is then dropped so onResume posts no new timeout.
        this.leftRewardCount = 0;
        this.rightRewardCount = 0;
        this.thirdRewardCount = 0;
        this.secondRewardCount = 0;
        this.firstRewardCount = 0;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;
        super.closeActivity();
    }

    private void initPlayerInfo() {
        // The game is looked up by EventManager's game id, and its catalogue feeds the reward
        // icons.
        this.game = KoGameManager.getInstance().getGameById(EventManager.getInstance().gameId);
        this.itemConfig = GameDataManager.getInstance().getGameInfo(this.game.getID());
        this.myPlayerInfo = new PlayerProfile();
        this.myPlayerInfo.userId = new KOInteger(UserAccountManager.getAccountDirectory().getLoginUserId());
        this.myPlayerInfo.avatar = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();
        this.myPlayerInfo.userName = UserAccountManager.getAccountDirectory().getLoginUserNickName();
        PlayerProfile[] players = EventManager.getInstance().players;
        if (players != null && players.length > 0) {
            for (PlayerProfile playerProfile : players) {
                // Any player whose id differs from the login user becomes the opponent. The login
                // user's own entry gives only firstIn and mmr, after which the avatar frame is
                // refreshed.
                if (playerProfile.userId.getValue() != UserAccountManager.getAccountDirectory().getLoginUserId()) {
                    this.opponentPlayerInfo = playerProfile;
                } else {
                    this.myPlayerInfo.firstIn = playerProfile.firstIn;
                    this.myPlayerInfo.mmr = playerProfile.mmr;
                    this.myPlayerInfo.refreshAvatarFrame();
                }
            }
            return;
        }
        // No players means there is nothing to compare, so the screen closes.
        closeActivity();
    }

    private void initFieldData() {
        FieldConfig[] infos = FieldInfoManager.getInstance().fieldInfos;
        // Matches each field's fieldId against FieldInfoManager's gameId value. The last match
        // wins and replaces game and itemConfig with that field's game.
        int fieldId = FieldInfoManager.getInstance().gameId;
        if (infos != null) {
            for (FieldConfig entry : infos) {
                if (fieldId == entry.fieldId.getValue()) {
                    this.fieldEntry = entry;
                }
            }
            if (this.fieldEntry != null) {
                this.game = KoGameManager.getInstance().getGameById(this.fieldEntry.gameId.getValue());
                this.itemConfig = GameDataManager.getInstance().getGameInfo(this.game.getID());
                // Each count is capped at the three slots per side. For example, 5 win rewards
                // give secondRewardCount 3 and 2 loss rewards give thirdRewardCount 2.
                this.secondRewardCount = this.fieldEntry.wins.length > 3 ? 3 : this.fieldEntry.wins.length;
                this.thirdRewardCount = this.fieldEntry.losts.length > 3 ? 3 : this.fieldEntry.losts.length;
                this.firstRewardCount = this.fieldEntry.draws.length > 3 ? 3 : this.fieldEntry.draws.length;
                return;
            }
            return;
        }
        // No field list is loaded, so the screen closes. When the list exists but nothing matches,
        // the counts stay as they were.
        logger.w("no field entry exit!");
        closeActivity();
    }

    private void saveMyScoreInfo(PlayRecord[] pScoreInfos) {
        int loginUserId = UserAccountManager.getAccountDirectory().getLoginUserId();
        if (pScoreInfos != null) {
            for (int i = 0; i < pScoreInfos.length; i++) {
                // Only the first record whose wins value is the login user id is used. If the game
                // has no product at index 0, myScoreInfoVo is left unchanged.
                if (pScoreInfos[i].wins == loginUserId) {
                    GameExtra extra = GameDataManager.getInstance().getProductAt(this.game.getID(), 0);
                    if (extra != null) {
                        CacheEntry scoreInfoVo = new CacheEntry();
                        scoreInfoVo.key = extra.name;
                        if (pScoreInfos[i].history != null && pScoreInfos[i].history.length > 0) {
                            // With empty history the entry is still stored, with only its key set.
                            scoreInfoVo.value = String.valueOf(pScoreInfos[i].history[0]);
                        } else {
                            logger.e("saveMyScoreInfo pScoreInfos[i].exts == null or pScoreInfos[i].exts.length > 0");
                        }
                        this.myScoreInfoVo = scoreInfoVo;
                    }
                    return;
                }
            }
            return;
        }
        logger.e("saveMyScoreInfo pScoreInfos == null");
    }

    /**
     * Builds one row per score category. The row count is the larger of the first two records'
     * losses values, each of which is used here as that record's number of history entries. Each
     * row is "id,myValue,otherValue," with the first record's wins value as id and "0" for a
     * missing entry. Example: record 0 has wins=1001, history {5,7}, losses 2, and record 1 has
     * history {3}, losses 1. That gives the rows "1001,5,3," and "1001,7,0,". The whole build sits
     * in one try, so an exception ends it and the list shows the rows built so far.
     */
    private void buildScoreList(PlayRecord[] pScoreInfos) {
        int maxLength = 0;
        try {
            if (pScoreInfos != null && pScoreInfos.length > 0) {
                this.scoreItems = new ArrayList<>();
                int len = pScoreInfos.length;
                int lossesLength1 = (int) pScoreInfos[0].losses;
                int lossesLength2 = pScoreInfos.length > 1 ? (int) pScoreInfos[1].losses : 0;
                if (lossesLength2 > lossesLength1) {
                    maxLength = lossesLength2;
                } else {
                    maxLength = lossesLength1;
                }
                if (maxLength > 0) {
                    for (int i = 0; i < maxLength; i++) {
                        int j;
                        String item = "";
                        for (j = 0; j < len; j++) {
                            String ext;
                            if (j == 0) {
                                if (lossesLength1 < maxLength) {
                                    if (i < lossesLength1) {
                                        ext = pScoreInfos[j].wins + "," + pScoreInfos[j].history[i];
                                    } else {
                                        ext = pScoreInfos[j].wins + "," + String.valueOf("0");
                                    }
                                } else {
                                    ext = pScoreInfos[j].wins + "," + pScoreInfos[j].history[i];
                                }
                            } else if (lossesLength2 >= maxLength || i < lossesLength2) {
                                ext = String.valueOf(pScoreInfos[j].history[i]);
                            } else {
                                ext = String.valueOf("0");
                            }
                            item = item + ext + ",";
                        }
                        CacheEntry cacheEntry = new CacheEntry();
                        // Row i is labelled with the game's product at index i, so labels follow
                        // the order of the history entries.
                        GameExtra extra = GameDataManager.getInstance().getProductAt(this.game.getID(), i);
                        cacheEntry.key = extra.name;
                        cacheEntry.value = item;
                        this.scoreItems.add(cacheEntry);
                    }
                }
                this.scoreAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.scoreAdapter.notifyDataSetChanged();
        }
    }

    private void showPlayerInfo(PlayerProfile mBattlePlayInfo) {
        if (mBattlePlayInfo != null) {
            String nickName = mBattlePlayInfo.userName;
            String headerUrl = mBattlePlayInfo.avatar;
            if (isLoginUser(mBattlePlayInfo.userId.getValue())) {
                this.leftNameText.setText(nickName);
                // The time query string differs on each call, which stops a cached copy of the
                // login user's avatar from being reused. The opponent's avatar URL is used as is.
                this.leftAvatar.showAvatarImage(headerUrl + "?time=" + System.currentTimeMillis());
                this.leftAvatar.showAvatarFrame(mBattlePlayInfo.getAvatarFrame(), mBattlePlayInfo.avatarFrameIndex);
                return;
            }
            this.rightNameText.setText(nickName);
            this.rightAvatar.showAvatarImage(headerUrl);
            this.rightAvatar.showAvatarFrame(mBattlePlayInfo.getAvatarFrame(), mBattlePlayInfo.avatarFrameIndex);
        }
    }

    private void showCalculating() {
        this.calculatingLayout.setVisibility(View.VISIBLE);
        // The dots have to be bound before startEllipsisAnimation, which reads them without a null
        // check.
        this.ellipsisDot1 = findViewById(R.id.calculating_iv_ellipsis_2);
        this.ellipsisDot2 = findViewById(R.id.calculating_iv_ellipsis_3);
        startEllipsisAnimation();
    }

    /**
     * Checks are made in a fixed order: startTime 1 gives 0, then endTime 1 gives 2, then duration
     * 1 gives 1. So a record with both startTime and endTime at 1 resolves to 0.
     */
    private static int resolveResultType(PlayRecord pScoreInfo) {
        if (pScoreInfo == null) {
            return -1;
        }
        if (pScoreInfo.startTime == 1) {
            return 0;
        }
        if (pScoreInfo.endTime == 1) {
            return 2;
        }
        if (pScoreInfo.duration == 1) {
            return 1;
        }
        return -1;
    }

    private static boolean isLoginUser(long sUserID) {
        return sUserID == UserAccountManager.getAccountDirectory().getLoginUserId();
    }

    /**
     * Acts only on rewards whose target equals the arena level. For example, mmr 1480 with
     * modifyValue 30 becomes 1510, and showRankAnim is set if GradeLookup gives different grades
     * for 1480 and 1510.
     */
    private void updateArenaScore(int modifTarget, int modifyValue, boolean pIsLoginPlayer) {
        int arenaLevel = GameDataManager.getInstance().getArenaLevel();
        if (modifTarget != arenaLevel) {
            return;
        }
        int oldRank;
        int newRank;
        if (pIsLoginPlayer) {
            this.showRankAnim = false;
            oldRank = GradeLookup.getGrade(this.myPlayerInfo.mmr.getValue());
            newRank = GradeLookup.getGrade(this.myPlayerInfo.mmr.getValue() + modifyValue);
            this.myPlayerInfo.mmr = new KOInteger(this.myPlayerInfo.mmr.getValue() + modifyValue);
            this.myPlayerInfo.firstIn = new KOInteger(0);
            this.myPlayerInfo.refreshAvatarFrame();
            if (oldRank != newRank) {
                this.showRankAnim = true;
            }
            // The new grade is passed as the frame index, so the frame reflects the changed mmr
            // right away.
            this.leftAvatar.showAvatarFrame(this.myPlayerInfo.getAvatarFrame(), newRank);
            return;
        }
        // The opponent branch updates mmr and the frame the same way but leaves showRankAnim
        // alone.
        oldRank = GradeLookup.getGrade(this.opponentPlayerInfo.mmr.getValue());
        newRank = GradeLookup.getGrade(this.opponentPlayerInfo.mmr.getValue() + modifyValue);
        this.opponentPlayerInfo.mmr = new KOInteger(this.opponentPlayerInfo.mmr.getValue() + modifyValue);
        this.opponentPlayerInfo.firstIn = new KOInteger(0);
        this.opponentPlayerInfo.refreshAvatarFrame();
        this.rightAvatar.showAvatarFrame(this.opponentPlayerInfo.getAvatarFrame(), newRank);
    }

    private void setRewardIcon(BattleRewardView rewardView, CounterInfo counterInfo) {
        // valueE holds the reward's gameId, set in buildRewardRows. Nonzero game ids use this
        // game's catalogue, and the rest use the platform catalogue. Within each, a positive
        // valueA is a product id; otherwise valueD is a property id.
        if (counterInfo.valueE > 0) {
            if (counterInfo.valueA > 0) {
                GameProduct product;
                if (this.itemConfig != null) {
                    product = this.itemConfig.findProduct(counterInfo.valueA);
                    if (product != null) {
                        rewardView.setIcon(product.icon);
                        return;
                    }
                    return;
                }
                return;
            }
            GameProperty property = this.itemConfig.findProperty(counterInfo.valueD);
            if (property != null) {
                rewardView.setIcon(property.icon);
                return;
            }
            return;
        }
        // Platform rewards look up GameDataManager.arenaInfo. When it is absent, or has no such
        // item, the slot keeps its current icon.
        PlatformConfig platformEntry = GameDataManager.getInstance().arenaInfo;
        if (counterInfo.valueA > 0) {
            PlatformProduct product2;
            if (platformEntry != null) {
                product2 = platformEntry.findProduct(counterInfo.valueA);
                if (product2 != null) {
                    rewardView.setIcon(product2.icon);
                    return;
                }
                return;
            }
            return;
        } else if (platformEntry != null) {
            PlatformProperty property2 = platformEntry.findProperty(counterInfo.valueD);
            if (property2 != null) {
                rewardView.setIcon(property2.icon);
                return;
            }
            return;
        } else {
            return;
        }
    }

    private void buildRewardRows() {
        CounterInfo counterInfo;
        // Turns each team's BattleScore into CounterInfo rows and fills at most three slots for
        // each one. The slot side is chosen by the row's user id rather than by team order.
        ArrayList<ArrayList<CounterInfo>> arrayList = new ArrayList<>();
        if (this.teamRewards != null) {
            for (BattleScore rewardInfo : this.teamRewards) {
                ArrayList<CounterInfo> teamEntry = new ArrayList<>();
                ArrayList<PropertyEntry> propertyList = rewardInfo.properties;
                if (propertyList != null) {
                    for (int i = 0; i < propertyList.size(); i++) {
                        PropertyEntry propertyEntry = propertyList.get(i);
                        counterInfo = new CounterInfo();
                        counterInfo.valueB = propertyEntry.count;
                        counterInfo.valueD = propertyEntry.propertyId;
                        counterInfo.valueE = propertyEntry.gameId;
                        counterInfo.valueC = rewardInfo.userId;
                        // Rows with property id 0 go to the front, ahead of the other properties
                        // and the products. For example, properties 5, 0, 7 and product 9 give the
                        // order 0, 5, 7, 9, and only the first three are shown.
                        if (propertyEntry.propertyId == 0) {
                            teamEntry.add(0, counterInfo);
                        } else {
                            teamEntry.add(counterInfo);
                        }
                    }
                }
                ArrayList<ProductEntry> productList = rewardInfo.products;
                if (productList != null) {
                    for (int i = 0; i < productList.size(); i++) {
                        ProductEntry productEntry = productList.get(i);
                        CounterInfo vo = new CounterInfo();
                        vo.valueB = productEntry.count;
                        vo.valueE = productEntry.gameId;
                        vo.valueA = productEntry.productId;
                        vo.valueC = rewardInfo.userId;
                        teamEntry.add(vo);
                    }
                }
                arrayList.add(teamEntry);
            }
            int teamCount = arrayList.size();
            if (teamCount > 0) {
                for (int i = 0; i < teamCount; i++) {
                    ArrayList<CounterInfo> counterInfoList = arrayList.get(i);
                    // Each team has three slots, so the slot index is the row's position within
                    // its team.
                    int rewardCount = counterInfoList.size() < 3 ? counterInfoList.size() : 3;
                    for (int rewardIndex = 0; rewardIndex < rewardCount; rewardIndex++) {
                        counterInfo = counterInfoList.get(rewardIndex);
                        if (isLoginUser(counterInfo.valueC)) {
                            if (this.leftRewardCount < 3) {
                                this.leftRewardCount++;
                            }
                            // valueD (the property id) is passed as the target, so only the
                            // property whose id equals the arena level changes mmr.
                            updateArenaScore(counterInfo.valueD, counterInfo.valueB, true);
                            // Non-negative counts get a plus sign: 12 shows as "+12" and -5 as
                            // "-5".
                            if (counterInfo.valueB >= 0) {
                                this.leftRewardViews[rewardIndex].setText("+" + counterInfo.valueB);
                            } else {
                                this.leftRewardViews[rewardIndex].setText("" + counterInfo.valueB);
                            }
                            setRewardIcon(this.leftRewardViews[rewardIndex], counterInfo);
                        } else {
                            if (this.rightRewardCount < 3) {
                                this.rightRewardCount++;
                            }
                            updateArenaScore(counterInfo.valueD, counterInfo.valueB, false);
                            if (counterInfo.valueB >= 0) {
                                this.rightRewardViews[rewardIndex].setText("+" + counterInfo.valueB);
                            } else {
                                this.rightRewardViews[rewardIndex].setText("" + counterInfo.valueB);
                            }
                            setRewardIcon(this.rightRewardViews[rewardIndex], counterInfo);
                        }
                    }
                }
                return;
            }
            // Fetched but empty rewards fall back to the field config, just as rewards that were
            // never fetched do.
            initFieldData();
            return;
        }
        initFieldData();
    }

    /**
     * Applies a finished battle's records to the screen. If a race match is active, it first posts
     * the round's points request, whose response RaceManager.RoundPointsCallback handles. It then sorts the records
     * into mine and the opponent's and works out the result type. The result is shown only once
     * both this method and the reward fetch have finished.
     */
    private void initBattleResult(PlayRecord[] pScoreInfos) {
        // Read before resetBattle below.
        int roundId = (int) EventManager.getInstance().roundId;
        if (this.game != null) {
            RaceManager raceManager = RaceManager.getInstance();
            int gameId = this.game.getID();
            // Sends the round's points to the race server when a match is active. The response
            // goes to RaceManager.RoundPointsCallback.
            if (raceManager.hasMatch()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("user_id", Integer.valueOf(UserAccountManager.getAccountDirectory().getLoginUserId()));
                params.put("game_id", Integer.valueOf(gameId));
                params.put("match_id", Integer.valueOf(raceManager.matchId));
                params.put("round_id", Integer.valueOf(roundId));
                String json = MapSerializer.serialize(params);
                RequestBody requestBody = new RequestBody();
                // The message is the Base64 of a JSON map holding the user, game, match and round
                // ids.
                requestBody.Message = EncryptUtils.encodeBase64(json.getBytes());
                requestBody.Type = 8;
                requestBody.cmd_id = 322;
                requestBody.version = AppUtils.getVersionCode(this);
                requestBody.user_id = UserAccountManager.getAccountDirectory().getLoginUserId();
                Base64ResultWorker base64Worker = new Base64ResultWorker();
                base64Worker.isResponseEncrypted = false;
                KORequest request = new KORequest(ServerConfigsManager.getServerConfigs().snsKoboxServer + "/points", false);
                request.isParamRequireEncrypt = false;
                // The request is fired and not waited on; the result display below goes ahead at
                // once.
                base64Worker.doPostRequest(this, request, PointsResponse.class, new Gson().toJson(requestBody), new RaceManager.RoundPointsCallback(raceManager, this));
            }
        }
        saveMyScoreInfo(pScoreInfos);
        // EventManager's battle is reset after the records are saved, but the passed array stays
        // in use here.
        EventManager.getInstance().resetBattle();
        if (pScoreInfos != null) {
            // Null records are logged and skipped. If more than one record belongs to the
            // opponent, the last one is kept.
            for (PlayRecord pScoreInfo : pScoreInfos) {
                if (pScoreInfo == null) {
                    logger.e("initBattleResult scoreInfo == null");
                } else if (isLoginUser(pScoreInfo.wins)) {
                    this.myScore = pScoreInfo;
                } else {
                    this.opponentScore = pScoreInfo;
                }
            }
            this.resultType = resolveResultType(this.myScore);
            // The opponent's code is mirrored (win and lose swapped) when mine gives no result. If
            // neither record resolves, the screen shows a toast and closes.
            if (this.resultType == -1) {
                this.resultType = resolveResultType(this.opponentScore);
                if (this.resultType == -1) {
                    ToastUtils.showToast(this, getString(R.string.ko_bnet_result_failed));
                    logger.e("BattleResultActivity initBattleResult mResultType == -1");
                    closeActivity();
                    return;
                }
                // The opponent's code becomes mine by 2 - x: opponent win 0 becomes my loss 2, tie
                // 1 stays 1, and opponent loss 2 becomes my win 0.
                this.resultType = 2 - this.resultType;
            }
            // Two-sided handshake with RewardLoadListener: whichever of loaderReady and
            // rewardsLoaded is set second calls showResultAfterLoading, so the result appears
            // exactly once whatever order the two finish in. When there is no opponent id or it is
            // 3183157, fetchRoundResult starts no reward fetch, so the result is shown here
            // straight away.
            this.loaderReady = true;
            if (this.rewardsLoaded || this.opponentPlayerInfo == null || this.opponentPlayerInfo.userId == null || this.opponentPlayerInfo.userId.getValue() == 3183157) {
                showResultAfterLoading();
            }
        } else {
            // With no records, resultType still holds its current value. At -1 that only shows the
            // calculating layout again.
            showResult(this.resultType);
        }
        // Tells EventManager the opponent is ready only if its avatar has finished loading.
        if (this.opponentPlayerInfo != null && this.opponentPlayerInfo.avatarLoaded) {
            EventManager.getInstance().notifyPlayerReady(this.opponentPlayerInfo.userId.getValue());
        }
    }

    private void fetchRoundResult() {
        // The same condition as initBattleResult's immediate-show check. When it fails, no fetch
        // starts and rewardsLoaded never becomes true.
        if (this.opponentPlayerInfo != null && this.opponentPlayerInfo.userId != null && this.opponentPlayerInfo.userId.getValue() != 3183157) {
            RoundResultManager.getInstance();
            RoundResultManager.fetchRoundResult(this, this.game, new RewardLoadListener());
        }
    }

    private void showResult(int resultType) {
        switch (resultType) {
            case 0:
                // Sound plays only while the activity is resumed, so a result that arrives in the
                // background is silent.
                if (isResumed()) {
                    SoundPlayer.getInstance().playAsset(this, "sounds/gameover_win.mp3", false);
                }
                this.leftResultLogo.setImageResource(R.drawable.ko_battle_result_win_logo);
                this.rightResultLogo.setImageResource(R.drawable.ko_battle_result_lose_logo);
                this.topResultBg.setImageResource(R.drawable.ko_battle_result_top_win);
                // The share button appears only on a win against an opponent whose id is not
                // 3183157.
                if (this.opponentPlayerInfo != null && this.opponentPlayerInfo.userId != null && this.opponentPlayerInfo.userId.getValue() != 3183157) {
                    this.shareButton.setVisibility(View.VISIBLE);
                }
                if (BuildFlags.isShareDisabled()) {
                    this.shareButton.setVisibility(View.GONE);
                }
                // Has to run before the loops below. When there are no team rewards, it calls
                // initFieldData, which sets fieldEntry and the counts these loops read.
                buildRewardRows();
                // On a win, the left slots (mine) show the field's win rewards and the right slots
                // show its loss rewards.
                for (int i = 0; i < this.secondRewardCount; i++) {
                    WinReward rewardEntry = this.fieldEntry.wins[i];
                    if (rewardEntry.count.getValue() >= 0) {
                        this.leftRewardViews[i].setText("+" + rewardEntry.count.getValue());
                    } else {
                        this.leftRewardViews[i].setText(String.valueOf(rewardEntry.count.getValue()));
                    }
                    // Type 1 rewards are properties. Every other type is looked up as a product,
                    // and a missed lookup leaves the icon as it was.
                    if (rewardEntry.type.getValue() == 1) {
                        GameProperty property = this.itemConfig.findProperty(rewardEntry.productId.getValue());
                        if (property != null) {
                            this.leftRewardViews[i].setIcon(property.icon);
                        }
                    } else {
                        GameProduct product = this.itemConfig.findProduct(rewardEntry.productId.getValue());
                        if (product != null) {
                            this.leftRewardViews[i].setIcon(product.icon);
                        }
                    }
                }
                for (int rewardIndex = 0; rewardIndex < this.thirdRewardCount; rewardIndex++) {
                    LostReward rewardEntry2 = this.fieldEntry.losts[rewardIndex];
                    if (rewardEntry2.count.getValue() >= 0) {
                        this.rightRewardViews[rewardIndex].setText("+" + rewardEntry2.count.getValue());
                    } else {
                        this.rightRewardViews[rewardIndex].setText(String.valueOf(rewardEntry2.count.getValue()));
                    }
                    if (rewardEntry2.type.getValue() == 1) {
                        GameProperty property2 = this.itemConfig.findProperty(rewardEntry2.productId.getValue());
                        if (property2 != null) {
                            this.rightRewardViews[rewardIndex].setIcon(property2.icon);
                        }
                    } else {
                        GameProduct product2 = this.itemConfig.findProduct(rewardEntry2.productId.getValue());
                        if (product2 != null) {
                            this.rightRewardViews[rewardIndex].setIcon(product2.icon);
                        }
                    }
                }
                // Clearing resultPending only for resolved types keeps the timeout prompt
                // available while the result is still unknown.
                scheduleRewardAnimations();
                this.resultPending = false;
                return;
            case 1:
                showTieResult();
                scheduleRewardAnimations();
                this.resultPending = false;
                return;
            case 2:
                showLoseResult();
                scheduleRewardAnimations();
                this.resultPending = false;
                return;
            default:
                // An unresolved type leaves the calculating layout up and restarts the dot
                // animation.
                showCalculating();
                return;
        }
    }

    private void showLoseResult() {
        if (isResumed()) {
            SoundPlayer.getInstance().playAsset(this, "sounds/gameover_fail.mp3", false);
        }
        this.leftResultLogo.setImageResource(R.drawable.ko_battle_result_lose_logo);
        this.rightResultLogo.setImageResource(R.drawable.ko_battle_result_win_logo);
        this.topResultBg.setImageResource(R.drawable.ko_battle_result_top_lose);
        // A loss always hides the share button, whatever the build flag says.
        this.shareButton.setVisibility(View.GONE);
        buildRewardRows();
        // The reverse of a win: the left slots show the field's loss rewards and the right slots
        // its win rewards.
        for (int loseIndex = 0; loseIndex < this.thirdRewardCount; loseIndex++) {
            LostReward loseReward = this.fieldEntry.losts[loseIndex];
            loseReward.count.getValue();
            if (loseReward.count.getValue() >= 0) {
                this.leftRewardViews[loseIndex].setText("+" + loseReward.count.getValue());
            } else {
                this.leftRewardViews[loseIndex].setText(String.valueOf(loseReward.count.getValue()));
            }
            if (loseReward.type.getValue() == 1) {
                GameProperty property = this.itemConfig.findProperty(loseReward.productId.getValue());
                if (property != null) {
                    this.leftRewardViews[loseIndex].setIcon(property.icon);
                }
            } else {
                GameProduct product = this.itemConfig.findProduct(loseReward.productId.getValue());
                if (product != null) {
                    this.leftRewardViews[loseIndex].setIcon(product.icon);
                }
            }
        }
        for (int winIndex = 0; winIndex < this.secondRewardCount; winIndex++) {
            WinReward winReward = this.fieldEntry.wins[winIndex];
            if (winReward.count.getValue() >= 0) {
                this.rightRewardViews[winIndex].setText("+" + winReward.count.getValue());
            } else {
                this.rightRewardViews[winIndex].setText(String.valueOf(winReward.count.getValue()));
            }
            if (winReward.type.getValue() == 1) {
                GameProperty property2 = this.itemConfig.findProperty(winReward.productId.getValue());
                if (property2 != null) {
                    this.rightRewardViews[winIndex].setIcon(property2.icon);
                }
            } else {
                GameProduct product2 = this.itemConfig.findProduct(winReward.productId.getValue());
                if (product2 != null) {
                    this.rightRewardViews[winIndex].setIcon(product2.icon);
                }
            }
        }
    }

    /**
     * Runs in this order: score list at 400 ms, result logos at 1700 ms, reward slots from 2000 ms
     * at 300 ms apart (2000, 2300, 2600), and reward container at 3200 ms.
     */
    private void scheduleRewardAnimations() {
        playResultAnimation(this.scoreList, 400, 2);
        playResultAnimation(this.leftResultLogo, 1700, 1);
        playResultAnimation(this.rightResultLogo, 1700, 1);
        int startTime = 2000;
        for (int i = 0; i < this.leftRewardCount; i++) {
            if (i < 3) {
                playFadeInAnimation(this.leftRewardViews[i], startTime);
                startTime += 300;
            }
        }
        startTime = 2000;
        for (int rewardIndex = 0; rewardIndex < this.rightRewardCount; rewardIndex++) {
            if (rewardIndex < 3) {
                playFadeInAnimation(this.rightRewardViews[rewardIndex], startTime);
                startTime += 300;
            }
        }
        // Field-config slots are animated by result type. Since their counts stay 0 when team
        // rewards were fetched, only one of the two slot sources normally animates.
        if (this.resultType == 0) {
            startTime = 2000;
            for (int winIndex = 0; winIndex < this.secondRewardCount; winIndex++) {
                playFadeInAnimation(this.leftRewardViews[winIndex], startTime);
                startTime += 300;
            }
            startTime = 2000;
            for (int loseIndex = 0; loseIndex < this.thirdRewardCount; loseIndex++) {
                playFadeInAnimation(this.rightRewardViews[loseIndex], startTime);
                startTime += 300;
            }
        } else if (this.resultType == 2) {
            startTime = 2000;
            for (int loseIndex2 = 0; loseIndex2 < this.thirdRewardCount; loseIndex2++) {
                playFadeInAnimation(this.leftRewardViews[loseIndex2], startTime);
                startTime += 300;
            }
            startTime = 2000;
            for (int winIndex2 = 0; winIndex2 < this.secondRewardCount; winIndex2++) {
                playFadeInAnimation(this.rightRewardViews[winIndex2], startTime);
                startTime += 300;
            }
        } else {
            // Ties and any other type animate the draw rewards on both sides at the same moments.
            startTime = 2000;
            for (int drawIndex = 0; drawIndex < this.firstRewardCount; drawIndex++) {
                playFadeInAnimation(this.leftRewardViews[drawIndex], startTime);
                playFadeInAnimation(this.rightRewardViews[drawIndex], startTime);
                startTime += 300;
            }
        }
        // When this animation ends, its listener performs a click on the score list.
        playResultAnimation(this.rewardContainer, 3200, 2);
    }

    private void showTieResult() {
        if (isResumed()) {
            // Ties play the same sound file as wins.
            SoundPlayer.getInstance().playAsset(this, "sounds/gameover_win.mp3", false);
        }
        this.rightResultLogo.setImageResource(R.drawable.ko_battle_result_tie_logo);
        this.leftResultLogo.setImageResource(R.drawable.ko_battle_result_tie_logo);
        this.topResultBg.setImageResource(R.drawable.ko_battle_result_top_tie);
        this.shareButton.setVisibility(View.GONE);
        buildRewardRows();
        // On a tie both sides show the same draw rewards, with the same text and icon.
        for (int i = 0; i < this.firstRewardCount; i++) {
            DrawReward rewardEntry = this.fieldEntry.draws[i];
            if (rewardEntry.count.getValue() >= 0) {
                this.leftRewardViews[i].setText("+" + rewardEntry.count.getValue());
                this.rightRewardViews[i].setText("+" + rewardEntry.count.getValue());
            } else {
                this.leftRewardViews[i].setText(String.valueOf(rewardEntry.count.getValue()));
                this.rightRewardViews[i].setText(String.valueOf(rewardEntry.count.getValue()));
            }
            if (rewardEntry.type.getValue() == 1) {
                GameProperty property = this.itemConfig.findProperty(rewardEntry.productId.getValue());
                if (property != null) {
                    this.leftRewardViews[i].setIcon(property.icon);
                    this.rightRewardViews[i].setIcon(property.icon);
                }
            } else {
                GameProduct product = this.itemConfig.findProduct(rewardEntry.productId.getValue());
                if (product != null) {
                    this.leftRewardViews[i].setIcon(product.icon);
                    this.rightRewardViews[i].setIcon(product.icon);
                }
            }
        }
    }

    private void showResultAfterLoading() {
        // Refreshes the current user's game info, then hides the calculating layout.
        UserGameInfoManager.getInstance().refreshCurrentUser();
        // The dot chain checks this flag before each step, so it stops within one 500 ms step.
        this.showEllipsis = false;
        this.calculatingLayout.setVisibility(View.GONE);
        showResult(this.resultType);
    }

    /**
     * Posts a delayed animation on the target. Type 1 and 3 animations only make the target
     * visible when they start. The other types also trigger follow-ups at the end for the score
     * list, the reward container and the left avatar. A null target does nothing.
     */
    public final void playResultAnimation(final View target, int delay, final int animType) {
        if (target != null) {
            target.postDelayed(new Runnable() {
                public final void run() {
                    ScaleAnimation sca = null;
                    AnimationSet animSet = null;
                    AnimationSet scaleAnimationSet = null;
                    // Types -1 and 0 both grow the view from nothing to full size around its
                    // centre, over 300 ms and 500 ms.
                    if (animType == -1) {
                        sca = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        sca.setDuration(300);
                        sca.setFillAfter(true);
                    } else if (animType == 0) {
                        sca = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        sca.setDuration(500);
                        sca.setFillAfter(true);
                    } else if (animType == 1) {
                        scaleAnimationSet = new AnimationSet(false);
                        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                        aa.setDuration(400);
                        aa.setFillAfter(true);
                        scaleAnimationSet.addAnimation(aa);
                        ScaleAnimation gsa = new ScaleAnimation(1.5f, 0.9f, 1.5f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        gsa.setDuration(400);
                        gsa.setFillAfter(true);
                        ScaleAnimation spa = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        spa.setDuration(100);
                        spa.setFillAfter(true);
                        spa.setStartOffset(400);
                        scaleAnimationSet.addAnimation(gsa);
                        scaleAnimationSet.addAnimation(spa);
                    } else if (animType == 2) {
                        // Type 2 keeps the scale at 1 for 500 ms. It makes the view visible and
                        // fires the start and end hooks at fixed times.
                        sca = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        sca.setDuration(500);
                        sca.setFillAfter(true);
                    } else if (animType == 3) {
                        // Type 3 is a pop: 0 to 1.4x, then 1.4x to 0.8x, then 0.8x to 1x, with
                        // each step starting when the previous one ends.
                        animSet = new AnimationSet(false);
                        ScaleAnimation sa1 = new ScaleAnimation(0.0f, 1.4f, 0.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        ScaleAnimation sa2 = new ScaleAnimation(1.4f, 0.8f, 1.4f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        ScaleAnimation sa3 = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        sa1.setDuration(200);
                        sa2.setDuration(200);
                        sa3.setDuration(100);
                        sa2.setStartOffset(200);
                        sa3.setStartOffset(400);
                        animSet.addAnimation(sa1);
                        animSet.addAnimation(sa2);
                        animSet.addAnimation(sa3);
                    }
                    if (animType == 3) {
                        animSet.setDuration(600);
                        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animSet.setAnimationListener(new AnimationListenerAdapter() {
                            public final void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                target.setVisibility(View.VISIBLE);
                            }
                        });
                        target.startAnimation(animSet);
                        return;
                    } else if (animType == 1) {
                        scaleAnimationSet.setDuration(500);
                        scaleAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        scaleAnimationSet.setAnimationListener(new AnimationListenerAdapter() {
                            public final void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                target.setVisibility(View.VISIBLE);
                            }
                        });
                        target.startAnimation(scaleAnimationSet);
                        return;
                    } else {
                        sca.setInterpolator(new AccelerateDecelerateInterpolator());
                        sca.setAnimationListener(new AnimationListenerAdapter() {
                            public final void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                target.setVisibility(View.VISIBLE);
                                // The calculating icon is hidden only when the score list starts
                                // to appear.
                                if (target == scoreList) {
                                    calculatingIcon.setVisibility(View.INVISIBLE);
                                }
                            }

                            public final void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                if (target == rewardContainer) {
                                    scoreList.performClick();
                                }
                                // The score list's end starts the rest of the chain: the top
                                // banner pops after 10 ms, the list auto-scrolls after 2000 ms,
                                // and the race rank dialog check runs after 2500 ms.
                                if (target == scoreList) {
                                    playResultAnimation(topResultBg, 10, 3);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public final void run() {
                                            View view = View.inflate(BattleResultActivity.this, R.layout.item_game_result_list, null);
                                            view.measure(0, 0);
                                            // The scroll distance is one measured row height times
                                            // getCount, which includes the footer. For example, 60
                                            // px rows with 4 items plus the footer give 300 px,
                                            // scrolled over 10 s in landscape and 3.5 s otherwise.
                                            int i = view.getMeasuredHeight() * scoreList.getCount();
                                            if (reversedLayout) {
                                                scoreList.smoothScrollBy(i, 10000);
                                            } else {
                                                scoreList.smoothScrollBy(i, 3500);
                                            }
                                        }
                                    }, 2000);
                                    View decorView = BattleResultActivity.this.getWindow().getDecorView();
                                    Runnable rankAnimRunnable = new Runnable() {
                                        public final void run() {
                                            BattleResultActivity.this.showRaceRankChangeDialog();
                                        }
                                    };
                                    decorView.postDelayed(rankAnimRunnable, 2500);
                                }
                                if (target == leftAvatar) {
                                    // Only the winner's avatar background is shown. A tie hides
                                    // both, and an unresolved -1 changes neither.
                                    if (resultType == 2) {
                                        leftAvatarBg.setVisibility(View.INVISIBLE);
                                        rightAvatarBg.setVisibility(View.VISIBLE);
                                    } else if (resultType == 0) {
                                        leftAvatarBg.setVisibility(View.VISIBLE);
                                        rightAvatarBg.setVisibility(View.INVISIBLE);
                                    } else if (resultType == 1) {
                                        leftAvatarBg.setVisibility(View.INVISIBLE);
                                        rightAvatarBg.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                        target.startAnimation(sca);
                    }
                }
            }, (long) delay);
        }
    }

    /**
     * Fades the view in while sliding it up from twice ko_dimen_52px below its place, all over 250
     * ms. The view becomes visible as the animation starts.
     */
    private void playFadeInAnimation(final View target, int delay) {
        if (target != null) {
            target.postDelayed(new Runnable() {
                public final void run() {
                    int offset = getResources().getDimensionPixelSize(R.dimen.ko_dimen_52px);
                    AnimationSet animSet = new AnimationSet(false);
                    animSet.setDuration(250);
                    AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                    aa.setFillAfter(true);
                    aa.setDuration(250);
                    animSet.addAnimation(aa);
                    TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, (float) (offset * 2), 0.0f);
                    ta.setDuration(250);
                    ta.setFillAfter(true);
                    animSet.addAnimation(ta);
                    target.setVisibility(View.VISIBLE);
                    target.startAnimation(animSet);
                }
            }, (long) delay);
        }
    }

    /**
     * Registered on PointsRequester while ranks are missing. The weak reference lets the activity
     * be collected while the requester still holds this callback, and a collected activity makes
     * the call do nothing.
     */
    private static final class RankChangeCallback implements RankChangeListener {
        private final WeakReference<BattleResultActivity> activityRef;

        public RankChangeCallback(BattleResultActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onRankChanged() {
            if (!(this.activityRef == null || this.activityRef.get() == null)) {
                ((BattleResultActivity) this.activityRef.get()).showRaceRankChangeDialog();
            }
        }
    }

    final class ResultRequestCallback extends SimpleRequestCallback {
        public final void onLoading(long total, long current) {
            super.onLoading(total, current);
        }

        public final void onResponseSucceed(Object obj) {
            Response response = (Response) obj;
            if (response != null && response.data != null) {
                // Status 2 clears canPlayAgain and replays the button click, so the click now
                // skips the race check. Any other status shows the race-over toast and stays here.
                // A null response or null data does nothing.
                switch (((ServerStatus) response.data).status) {
                    case 2:
                        canPlayAgain = false;
                        playAgainButton.performClick();
                        return;
                    default:
                        ToastUtils.showToast(BattleResultActivity.this, getString(R.string.ko_game_battle_result_race_over));
                        return;
                }
            }
        }

        public final void onResponseFailure(Object obj) {
            onResponseFailure((Response) obj);
        }

        public final void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            // Failures and request errors show the same network toast, and the user can tap again.
            ToastUtils.showToast(BattleResultActivity.this, getString(R.string.ko_game_battle_result_net_faild));
        }

        public final void onRequestError(int pErrorCode, String pErrorMessage) {
            super.onRequestError(pErrorCode, pErrorMessage);
            ToastUtils.showToast(BattleResultActivity.this, getString(R.string.ko_game_battle_result_net_faild));
        }

        public final void afterResponseEnd() {
            super.afterResponseEnd();
        }
    }

    /**
     * Runs only during a race match. When either rank is not loaded, it registers the callback and
     * runs again once the requester calls it back.
     */
    public final void showRaceRankChangeDialog() {
        RankResponseEntry myOldRank;
        RankResponseEntry myNewRank;
        if (RaceManager.getInstance().hasMatch()) {
            myOldRank = PointsRequester.getInstance().oldRank;
            myNewRank = PointsRequester.getInstance().newRank;
            if (myOldRank == null || myNewRank == null) {
                // Ranks not loaded yet: retry when they arrive
                if (this.rankCallback == null) {
                    this.rankCallback = new RankChangeCallback(this);
                }
                // A missing old rank is registered as rankListener and a missing new rank as
                // oldRankListener. Both can be set on one call.
                if (myOldRank == null) {
                    PointsRequester.getInstance().rankListener = this.rankCallback;
                }
                if (myNewRank == null) {
                    PointsRequester.getInstance().oldRankListener = this.rankCallback;
                }
            } else {
                // The dialog appears only when the value rises. For example, old 120 and new 150
                // animates 120 to 150 along with both rank numbers.
                if (myNewRank.value > myOldRank.value) {
                    BattleResultAlertRankChangeDialog battleResultRankDialog = new BattleResultAlertRankChangeDialog(this);
                    battleResultRankDialog.show();
                    battleResultRankDialog.playAnim(myOldRank.value, myNewRank.value, myOldRank.rank, myNewRank.rank);
                }
                // The race notification service starts when the rank number grows from a nonzero
                // old rank, for example from 8 to 12 but not from 0 to 12.
                if (myNewRank.rank > myOldRank.rank && myOldRank.rank != 0) {
                    NotifyingService.start(NotifyingService.typeOpenRace, getApplicationContext(), RaceManager.getInstance().matchId, 0L);
                }
            }
        }
    }

    /**
     * Copies each pushed PlayerInfo into roomInfo. A weak reference is used so the registration
     * does not keep the activity alive.
     */
    private static final class RoomStateListener implements UserGameInfoListener {
        private WeakReference<BattleResultActivity> activityRef;

        RoomStateListener(BattleResultActivity ref) {
            this.activityRef = new WeakReference<>(ref);
        }

        @Override
        public final void onUserGameInfoChanged(PlayerInfo info) {
            if (!(this.activityRef == null || this.activityRef.get() == null)) {
                ((BattleResultActivity) this.activityRef.get()).roomInfo = info;
            }
        }
    }

    /**
     * Reads from scoreItems directly, so notifyDataSetChanged is needed after buildScoreList
     * changes it.
     */
    private final class ScoreListAdapter extends BaseAdapter {

        final class ScoreViewHolder {
            TextProgressBar progressBar;

            ScoreViewHolder(View itemView) {
                if (itemView != null) {
                    this.progressBar = (TextProgressBar) itemView.findViewById(R.id.total_progress);
                }
            }
        }

        private ScoreListAdapter() {
        }

        public final int getCount() {
            return BattleResultActivity.this.scoreItems == null ? 0 : BattleResultActivity.this.scoreItems.size();
        }

        public final Object getItem(int position) {
            return null;
        }

        public final long getItemId(int position) {
            return 0;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            // In landscape the rows are shown bottom-up: with 4 items, position 0 shows item 3 and
            // position 3 shows item 0.
            if (reversedLayout) {
                position = (getCount() - position) - 1;
            }
            CacheEntry cacheEntry = (CacheEntry) BattleResultActivity.this.scoreItems.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(BattleResultActivity.this).inflate(R.layout.item_game_result_list, parent, false);
            }
            ScoreViewHolder holder = (ScoreViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ScoreViewHolder(convertView);
                convertView.setTag(holder);
            }
            long playerId = 0;
            String leftScore = "";
            String rightScore = "";
            String extText = cacheEntry.value;
            cacheEntry.toString();
            if (extText != null) {
                // split drops the trailing empty field, so "1001,5,3," gives id 1001, left 5 and
                // right 3. A missing value becomes "0".
                String[] ext = extText.split(",");
                if (ext.length > 0) {
                    playerId = Long.parseLong(ext[0]);
                }
                if (ext.length >= 2) {
                    leftScore = ext[1];
                }
                if (ext.length >= 3) {
                    rightScore = ext[2];
                }
                if ("".equals(leftScore)) {
                    leftScore = "0";
                }
                if ("".equals(rightScore)) {
                    rightScore = "0";
                }
                int lScore = Integer.parseInt(leftScore);
                int rScore = Integer.parseInt(rightScore);
                // When the row's id is the login user, the first value goes first in the bar.
                // Otherwise the two values swap, so the login user's value is always passed first.
                if (BattleResultActivity.isLoginUser(playerId)) {
                    holder.progressBar.setProgress(lScore, rScore).setProgressBarName(cacheEntry.key).setClipSpeed(400);
                } else {
                    holder.progressBar.setProgress(rScore, lScore).setProgressBarName(cacheEntry.key).setClipSpeed(400);
                }
            }
            return convertView;
        }
    }

    /**
     * Only the leave, rejoin and battle-finished events act; every other callback is empty. A weak
     * reference is used so the registration does not keep the activity alive.
     */
    private static final class BattleStateListener extends GameEventListenerBase {
        private WeakReference<BattleResultActivity> activityRef;

        BattleStateListener(BattleResultActivity ref) {
            this.activityRef = new WeakReference<>(ref);
        }

        @Override
        public final void onPlayerLeft(long a) {
            if (this.activityRef != null) {
                BattleResultActivity activity = this.activityRef.get();
                // Only a leave by the login user's own id sets opponentQuit.
                if (activity != null && a == UserAccountManager.getAccountDirectory().getLoginUserId()) {
                    activity.opponentQuit = true;
                }
            }
        }

        @Override
        public final void onRoomUpdated(long a, long b) {
        }

        @Override
        public final void onScoreUpdated(long a, long b, long c) {
        }

        @Override
        public final void onBattleFinished(long roomId, PlayRecord[] scoreInfo) {
            // Closes the finished room in KoGameManager before the records are applied.
            KoGameManager.getInstance().finishRoom((int) roomId, null);
            for (PlayRecord pScoreInfo : scoreInfo) {
                StringBuilder sb = new StringBuilder();
                sb.append(" a ");
                sb.append(pScoreInfo.startTime);
                sb.append(" b ");
                sb.append(pScoreInfo.endTime);
                sb.append(" c ");
                sb.append(pScoreInfo.duration);
                long[] datas = pScoreInfo.history;
                if (datas != null) {
                    for (int j = 0; j < datas.length; j++) {
                        long data = datas[j];
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("ext");
                        sb2.append(data);
                        sb2.append("j=");
                        sb2.append(j);
                    }
                }
            }
            if (this.activityRef != null) {
                BattleResultActivity matchResultActivty = this.activityRef.get();
                if (matchResultActivty != null) {
                    // Here initBattleResult runs before fetchRoundResult, the reverse of the order
                    // in onCreate. The handshake makes the result appear once either way.
                    matchResultActivty.initBattleResult(scoreInfo);
                    matchResultActivty.buildScoreList(scoreInfo);
                    matchResultActivty.fetchRoundResult();
                }
            }
        }

        @Override
        public final void onTimeRecordsUpdated(long a, TimeRecord[] b) {
        }

        @Override
        public final void onGameStart() {
        }

        @Override
        public final void onPlayerRejoined(long a) {
            if (a == UserAccountManager.getAccountDirectory().getLoginUserId() && this.activityRef != null) {
                BattleResultActivity activity = this.activityRef.get();
                if (activity != null) {
                    activity.opponentQuit = false;
                }
            }
        }

        @Override
        public final void onGameReset() {
        }

        @Override
        public final void onPlayerReady(long a) {
        }

        @Override
        public final void onRoundStart() {
        }

        @Override
        public final void onRoundEnd() {
        }

        @Override
        public final void onGameOver() {
        }

        @Override
        public final void onBattleStart() {
        }

        @Override
        public final void onBattleCancelled() {
        }

        @Override
        public final void onDataSync() {
        }
    }

    /**
     * Runs on the reward fetch started by fetchRoundResult; both outcomes go through the
     * loaderReady handshake.
     */
    private final class RewardLoadListener implements RoundResultListener {
        private RewardLoadListener() {
        }

        @Override
        public final void onSucceed(BattleScore[] rewards) {
            // Null rewards leave teamRewards unchanged but still count as loaded.
            if (rewards != null) {
                teamRewards = rewards;
                for (BattleScore tScore : rewards) {
                    tScore.toString();
                }
            }
            rewardsLoaded = true;
            if (loaderReady) {
                showResultAfterLoading();
            }
        }

        @Override
        public final void onFailure() {
            // A failed fetch still completes the handshake, so the result shows with field-config
            // rewards.
            rewardsLoaded = true;
            if (loaderReady) {
                showResultAfterLoading();
            }
        }
    }

    /**
     * Each dot step lasts this long, so one full cycle of hidden, one dot, two dots takes 1500 ms.
     */
    private static final int ELLIPSIS_ANIM_DURATION = 500;
    View ellipsisDot1;
    View ellipsisDot2;
    /**
     * Cleared by showResultAfterLoading. Each posted step checks it before changing the dots.
     */
    boolean showEllipsis = true;

    /**
     * Hides both dots, shows the first after 500 ms, both after another 500 ms, and restarts after
     * a further 500 ms. It returns at once when showEllipsis is false.
     */
    final void startEllipsisAnimation() {
        if (!showEllipsis) {
            return;
        }
        ellipsisDot1.setVisibility(View.GONE);
        ellipsisDot2.setVisibility(View.GONE);
        ellipsisDot1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showEllipsis) {
                    ellipsisDot1.setVisibility(View.VISIBLE);// 显示第一个点
                    ellipsisDot2.setVisibility(View.GONE);
                } else {
                    return;
                }

                ellipsisDot1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showEllipsis) {
                            ellipsisDot1.setVisibility(View.VISIBLE);
                            ellipsisDot2.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }

                        // 继续递归动画
                        ellipsisDot1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startEllipsisAnimation();
                            }
                        }, ELLIPSIS_ANIM_DURATION);
                    }
                }, ELLIPSIS_ANIM_DURATION);
            }
        }, ELLIPSIS_ANIM_DURATION);
    }


}
