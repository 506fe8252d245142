/*
 * Runs a practice match against a fixed sparring partner instead of a real opponent. onCreate
 * looks up the game from the "gameID" extra, builds a two-entry player array for the login user
 * and the partner, and registers a match listener and a currency listener. onResume switches the
 * screen to the matched state and plays the match animations. It then launches the game once,
 * either when the outgoing animation ends or after 2500 ms, whichever comes first. When a match is
 * found, MatchListener reports the room and publishes player profiles. Download progress updates
 * the loading text and closes the screen when complete.
 */
package cn.elreza.ko.mobile.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.SoundPlayer;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.entry.PlayerProfile;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.extras.AnimationListenerAdapter;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.BallClipRotateView;
import cn.elreza.widgets.RippleView;

import java.lang.ref.WeakReference;

/**
 * The started flag stops a second launch, and also closes the screen when the user returns from
 * the game.
 */
public class TrainMatchActivity extends KoCoreBaseActivity {
    /*--------------------------------------------------
     * Constants
     */
    private static final Logger logger = Logger.getLogger(TrainMatchActivity.class);

    /*--------------------------------------------------
     * Members
     */

    Game game;// 游戏定义

    ImageView sImage, vImage;// 左右两侧背景图片

    ImageView bgImage;// 中间光芒图片

    /**
     * Created in onCreate only when a game id is present. It carries the delayed launch and the
     * outgoing-animation start, and onPause clears it.
     */
    Handler handler;

    private MatchListener matchListener;// 匹配事件监听者

    private GameCurrencyListener currencyListener;

    /**
     * Latest PlayerInfo pushed by GameCurrencyListener. It stays null until the first callback,
     * and onMatchFound then logs instead of filling bar info.
     */
    private PlayerInfo gameCurrency;

    private TextView loadingText;

    private LinearLayout matchLayout;

    private RippleView rippleView;// 水波扩散象匹配布局

    private LinearLayout tipLayout;// 匹配等待动画布局

    private BallClipRotateView matchingView;

    private ImageView myAvatar;

    private TextView myNameText;

    private TextView myInfoText;

    private ImageView battlerAvatar;

    private TextView battlerNameText;

    private TextView battlerInfoText;

    private ImageView battlerAvatarShader;

    /**
     * Index 0 is the login user and index 1 the sparring partner. It stays null when the intent
     * has no game id, which makes onResume return early.
     */
    private com.calvilio.data.Result2[] players;

    /**
     * Set true right after GameLauncher.launchGame, so the two launch paths in onResume run the
     * launch at most once.
     */
    boolean started = false;

    /*--------------------------------------------------
     * Override and Implements
     */
    @Override
    protected final void initActionBar() {
        // Binds every view of train_match_activity, so it must run after setContentView in
        // onCreate.
        super.initActionBar();
        actionBarView = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionBarView.setActionBarTitle(this.getString(R.string.ko_novice_train));
        if (null != actionBarView) {
            actionBarView.setBackButtonListener(true, this);
        }
        loadingText = (TextView) findViewById(R.id.ko_resource_loading_value);
        bgImage = (ImageView) findViewById(R.id.ko_match_iv_bg);
        sImage = (ImageView) findViewById(R.id.ko_match_iv_s);
        vImage = (ImageView) findViewById(R.id.ko_match_iv_v);
        matchLayout = (LinearLayout) findViewById(R.id.ko_match_lyt);
        rippleView = (RippleView) findViewById(R.id.players_match_view_ripple);
        tipLayout = (LinearLayout) findViewById(R.id.ko_match_lyt_tip);
        matchingView = (BallClipRotateView) findViewById(R.id.battle_matching_player);
        myAvatar = (ImageView) findViewById(R.id.match_player_my_avatar_iv);
        myNameText = (TextView) findViewById(R.id.match_player_my_name_tv);
        myInfoText = (TextView) findViewById(R.id.players_match_tv_my_info);
        battlerInfoText = (TextView) findViewById(R.id.players_match_tv_battler_info);
        battlerNameText = (TextView) findViewById(R.id.battle_player_name_tv);
        battlerAvatar = (ImageView) findViewById(R.id.already_match_player_iv);
        battlerAvatarShader = (ImageView) findViewById(R.id.battle_player_avatar_shader);
        // Fills the user's own side of the match card from the logged-in account.
        myNameText.setText(UserAccountManager.getAccountDirectory().getLoginUserNickName());
        ImageUtils.getInstance().showImage(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(), myAvatar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0. Then nothing below runs: no layout, no listeners and players
        // stays null.
        int gameId = this.getIntent().getIntExtra("gameID", 0);
        if(0 != gameId){
            this.game = KoGameManager.getInstance().getGameById(gameId);
            //如果数据错误直接退出
            if (null == this.game) {
                this.finish();
                return;
            }
            // Orientation is set before the layout is inflated, so the layout for the final
            // orientation is used.
            ActivityUtils.toggleOrientation(this);
            this.setContentView(R.layout.train_match_activity);
            this.initActionBar();
            // 手动构造两个玩家
            this.players = new com.calvilio.data.Result2[2];
            this.players[0] = new com.calvilio.data.Result2();
            players[0].timestamp = UserAccountManager.getAccountDirectory().getLoginUserId();
            players[0].detail = UserAccountManager.getAccountDirectory().getLoginUserNickName();
            players[0].message = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();

            this.players[1] = new com.calvilio.data.Result2();
            // The partner's id, name and avatar URL must stay identical to profiles[1] built in
            // MatchListener.onMatchFound.
            this.players[1].timestamp = 3183157L;
            this.players[1].detail = "陪练";
            this.players[1].errorCode = -1;
            this.players[1].message = ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().resourceServer,
                    "http://pic.example/upload/avatar/1478765991.png");
            // Reuses an existing listener instead of registering a second instance.
            if (null == this.matchListener) {
                this.matchListener = new MatchListener(this);
            }
            EventManager.getInstance().addListener(this.matchListener);
            // Created on the main thread, so posted runnables run on the UI thread.
            this.handler = new Handler();

            if(null == this.currencyListener){
                this.currencyListener = new GameCurrencyListener(this);
            }
            UserGameInfoManager.getInstance().addListener(this.currencyListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The game has already been launched and the user came back, so the screen closes. The
        // toast is skipped when running as a plugin.
        if (this.started) {
            if (!AppUtils.isAsPlugin()) {
                ToastUtils.showToast(this, this.getResources().getString(R.string.ko_game_lobby_start_game_failed));
            }
            this.closeActivity();
            return;
        }

        // No game id was given in onCreate, so no views or players exist to show.
        if (null == this.players) {
            return;
        }
        if (null != this.players) {
            this.battlerNameText.setText(this.players[1].detail);
            ImageUtils.getInstance().showImage(this.players[1].message, this.battlerAvatar);
        }
        //播放匹配成功音效
        SoundPlayer.getInstance().playAsset(this, "sounds/matching_success.mp3", false);

        // Hides the matching spinner, ripple and tip, and shows the opponent's avatar, name and
        // both info texts.
        this.battlerAvatar.setVisibility(View.VISIBLE);
        this.battlerAvatarShader.setVisibility(View.VISIBLE);
        this.matchingView.setVisibility(View.INVISIBLE);
        this.myInfoText.setVisibility(View.VISIBLE);
        this.battlerInfoText.setVisibility(View.VISIBLE);
        this.battlerNameText.setVisibility(View.VISIBLE);
        this.rippleView.setVisibility(View.INVISIBLE);
        this.tipLayout.setVisibility(View.INVISIBLE);
        this.bgImage.clearAnimation();
        this.bgImage.setVisibility(View.INVISIBLE);
        this.matchLayout.setVisibility(View.VISIBLE);

        // One full turn around the image centre every 2600 ms, at constant speed, repeating until
        // cleared.
        final RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());//速率不变
        animation.setDuration(2600);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        // Both posts go through the view, not handler, so onPause does not cancel them. The light
        // spins from 200 ms to 2000 ms, about 1.8 s.
        this.bgImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrainMatchActivity.this.bgImage.startAnimation(animation);
            }
        }, 200L);

        this.bgImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrainMatchActivity.this.bgImage.clearAnimation();
                TrainMatchActivity.this.bgImage.setVisibility(View.INVISIBLE);
            }
        }, 2000);

        final Animation vAnimation = AnimationUtils.loadAnimation(this, R.anim.ko_match_v_anim);
        final Animation sAnimation = AnimationUtils.loadAnimation(this, R.anim.ko_match_s_anim);
        // Only sAnimation has a listener, so the outgoing phase is timed off the s image alone.
        sAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                final Animation outSAni = AnimationUtils.loadAnimation(TrainMatchActivity.this, R.anim.ko_match_s_anim_out);
                final Animation outVAni = AnimationUtils.loadAnimation(TrainMatchActivity.this, R.anim.ko_match_v_anim_out);
                outSAni.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        TrainMatchActivity.this.bgImage.clearAnimation();
                        TrainMatchActivity.this.bgImage.setVisibility(View.INVISIBLE);
                    }

                    // This is the first of the two launch paths; the 2500 ms runnable below is the
                    // other.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 如果游戏还没有启动,那么需要自己手动启动
                        if (!TrainMatchActivity.this.started) {
                            GameLauncher.launchGame(TrainMatchActivity.this, TrainMatchActivity.this.game, 0L, 0L, "TrainMatchActivity");
                            TrainMatchActivity.this.started = true;
                        }
                    }
                });
                // Waits 1000 ms after the slide-in ends before both images slide out.
                TrainMatchActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrainMatchActivity.this.sImage.startAnimation(outSAni);
                        TrainMatchActivity.this.vImage.startAnimation(outVAni);
                    }
                }, 1000L);

            }
        });
        this.sImage.startAnimation(sAnimation);
        this.vImage.startAnimation(vAnimation);

        // 如果游戏还没有启动,那么需要自己手动启动
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TrainMatchActivity.this.started) {
                    GameLauncher.launchGame(TrainMatchActivity.this, TrainMatchActivity.this.game, 0L, 0L, "TrainMatchActivity");
                    TrainMatchActivity.this.started = true;
                }
            }
        }, 2500L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != this.handler) {
            // Drops the pending launch and slide-out runnables. If paused before launch, started
            // stays false and onResume replays the whole sequence.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are unregistered from the singletons here. They hold only weak references, so
        // the activity is not retained in the meantime.
        if (null != this.matchListener) {
            EventManager.getInstance().removeListener(this.matchListener);
        }
        if (null != this.currencyListener) {
            UserGameInfoManager.getInstance().removeListener(this.currencyListener);
        }
        super.onDestroy();
    }

    /**
     * Static with a weak reference, so the EventManager singleton does not keep the finished
     * activity alive.
     */
    private static final class MatchListener extends EventManager.GameEventListenerBase {
        private WeakReference<TrainMatchActivity> activityRef;

        private MatchListener(TrainMatchActivity matchActivity) {
            this.activityRef = new WeakReference<TrainMatchActivity>(matchActivity);
        }

        @Override
        public void onMatchFound() {
            if (null != this.activityRef && null != this.activityRef.get()) {
                final TrainMatchActivity activity = this.activityRef.get();
                // A one-element array. Its element stays null when currency or product is missing,
                // and is reported that way.
                com.calvilio.data.BarInfo[] barInfo = new com.calvilio.data.BarInfo[1];

                //查找当前游戏的一个商品
                GameConfig.GameProduct product = GameDataManager.getInstance().getFirstProduct(activity.game.getID());
                if (null != activity.gameCurrency && null != product) {
                    barInfo[0] = new com.calvilio.data.BarInfo();
                    // startTime takes the product id, value takes the current gold, and level is
                    // always 1.
                    barInfo[0].startTime = product.productId.getValue();

                    barInfo[0].value = activity.gameCurrency.gold.getValue();

                    barInfo[0].level = 1;
                } else {
                    logger.e("mGameCurrency=NULL");
                }
                // A reportRoom failure is only printed; the profiles below are still published.
                try {
                    com.calvilio.listener.EngineProxy.Holder.INSTANCE.reportRoom(activity.players, barInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Mirrors the players array: the login user first, then the same fixed partner.
                PlayerProfile[] profiles = new PlayerProfile[2];
                profiles[0] = new PlayerProfile();
                profiles[0].userId = new KOInteger(UserAccountManager.getAccountDirectory().getLoginUserId());
                profiles[0].userName = UserAccountManager.getAccountDirectory().getLoginUserNickName();
                profiles[0].avatar = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();

                profiles[1] = new PlayerProfile();
                profiles[1].userId = new KOInteger(3183157);
                profiles[1].userName = "陪练";
                profiles[1].avatar = ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().resourceServer,
                        "http://pic.example/upload/avatar/1478765991.png");
                profiles[1].avatarLoaded = true;
                EventManager.getInstance().players = profiles;
            }
        }

        @Override
        public void onError(int errorCode) {
            // Only these four codes close the screen with a toast; any other error is ignored.
            if (errorCode == 1606 || errorCode == 1607 || errorCode == 107 || errorCode == 108) {
                if (null != this.activityRef && null != this.activityRef.get()) {
                    ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources().getString(R.string.ko_game_lobby_match_failed));
                    activityRef.get().closeActivity();
                }
            }
        }

        @Override
        public void onProgress(long completeFileSize, long fileSize) {
            if (null != this.activityRef && null != this.activityRef.get()) {
                this.activityRef.get().hideLoading();
                this.activityRef.get().updateProgress(completeFileSize, fileSize);
                // Equal sizes mean the download finished. The listener is removed first so no
                // further callbacks reach the closing activity.
                if (completeFileSize == fileSize) {
                    EventManager.getInstance().removeListener(this.activityRef.get().matchListener);
                    this.activityRef.get().closeActivity();
                }
            }

        }

    }

    /**
     * Percent is completeFileSize * 100 / fileSize. For example, 512 of 2048 gives 25.0 and the
     * text "25.0%". Float division makes a fileSize of 0 give Infinity or NaN rather than throw.
     * The text is only updated when the orientation is ORIENTATION_UNDEFINED.
     */
    private void updateProgress(long completeFileSize, long fileSize) {
        float number = completeFileSize * 100f / (float) fileSize;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            String progress = number + "%";
            if (this.loadingText != null) {
                this.loadingText.setVisibility(View.VISIBLE);
                String loadingStr = getString(R.string.ko_resource_loading, progress);
                this.loadingText.setText(loadingStr);
            }
        }
    }

    /**
     * Keeps gameCurrency current so onMatchFound can read the gold value; it holds the activity
     * only weakly.
     */
    private static final class GameCurrencyListener implements UserGameInfoManager.UserGameInfoListener {

        private WeakReference<TrainMatchActivity> activityRef;

        private GameCurrencyListener(TrainMatchActivity activity) {
            this.activityRef = new WeakReference<TrainMatchActivity>(activity);
        }

        @Override
        public void onUserGameInfoChanged(PlayerInfo playerInfo) {
            if(null != this.activityRef && null != this.activityRef.get()){
                this.activityRef.get().gameCurrency = playerInfo;
            }
        }
    }
}
