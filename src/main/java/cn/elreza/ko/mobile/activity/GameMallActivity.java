/*
 * Shows a game's store screen: a two-page ViewPager of GameMallFragment goods lists, a header with
 * the player's currencies, level and avatar, and an optional slogan banner. launch packs the Game
 * and the start tab into the Intent. onCreate reads them back, builds the views in initActionBar
 * and then creates the pages. Player and game events reach the screen through two weakly held
 * listeners that onResume registers and onPause removes. The banner request runs only after
 * onCreate has set created, from onNetworkStateChanged, and the failure paths of its callback
 * re-issue it once.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.gamemall.GameMallFragment;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.mobile.mail.StoreApi;
import cn.elreza.ko.mobile.vo.SloganList;
import cn.elreza.ko.mobile.widgets.ViewPagerIndicatorView;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.tv.gamebox.KoTipsActivity;
import cn.elreza.widgets.GameLobbyUserInfoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 游戏商城页
 */
public class GameMallActivity extends KoCoreBaseActivity {
    final static Logger LOGGER = Logger.getLogger(GameMallActivity.class);

    private GameLobbyUserInfoView userInfoView;

    /** 游戏商品页面 */
    private ArrayList<GameMallFragment> goodsFragments;
    private GoodsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    ViewPagerIndicatorView indicatorView;
    private ImageView slogonView;
    /**
     * The banner is shown only when this equals 1; with any other value even a successful response
     * with slogans hides it.
     */
    private int slogonType;

    /**
     * Toggled by the banner callback's failure paths so a failed request is re-issued once: false
     * means the next failure retries, true means a retry is in flight and the next failure gives
     * up.
     */
    private boolean requestPending;
    private UserInfoListener userInfoListener;
    private ActivityEventListener activityListener;
    /**
     * Set once the banner image has been shown; onNetworkStateChanged reads it to decide whether
     * to re-request.
     */
    private boolean slogonShown;
    private boolean created;
    private Game game;
    private String[] goodsTypes;
    /**
     * Tab to open, taken from the FROM extra; the pager built in onCreate has two pages, so 0 and
     * 1 name them.
     */
    int from;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. When KoGameManager does
     * not know gameId, a bare Game carrying only that ID is sent, so the screen still opens. The
     * second stats hit keys on the game ID with the tab: gameId 7 and from 1 report "7" with
     * "game_mall_tab_index_1".
     */
    public static void launch(Context context, int gameId, int from) {
        Intent intent = new Intent(context, GameMallActivity.class);
        Game game = KoGameManager.getInstance().getGameById(gameId);
        if (game == null) {
            game = new Game();
            game.setID(gameId);
        }
        intent.putExtra("GAME", game);
        intent.putExtra("FROM", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        StatsReporter.getInstance().hitStats("enter_game_mall_page");
        StatsReporter.getInstance().hitStats(String.valueOf(game.getID()), "game_mall_tab_index_" + from);
    }

    /**
     * With null, only the logged-in account's avatar and nickname are set; onCreate primes the
     * header this way before UserInfoListener delivers data. Each currency is applied only when
     * present, and missing experience leaves the progress bar at 0.
     */
    private void updateUserInfo(PlayerInfo playerInfo) {
        if (playerInfo != null) {
            if (playerInfo.diamond != null) {
                userInfoView.setDiamondNum(playerInfo.diamond.getValue());
            }
            if (playerInfo.gold != null) {
                userInfoView.setGoldNum(playerInfo.gold.getValue());
            }
            if (playerInfo.mmr != null) {
                userInfoView.setMMR(playerInfo.mmr.getValue());
            }

            int experienceProgress = 0;
            if (playerInfo.experience != null) {
                experienceProgress = GameDataManager.getInstance().getGradeInfo(playerInfo.experience.getValue()).getPercent();
            }
            userInfoView.setExperienceProgress(experienceProgress);
            // The level shown is the scale of the grade info for the experience value, read
            // through KOInteger.valueOf.
            PlatformConfig.ProgressPercent progressPercent = GameDataManager.getInstance().getGradeInfo(KOInteger.valueOf(playerInfo.experience));
            userInfoView.setLevel(progressPercent.scale);
            userInfoView.setAvatarFrame(playerInfo.getTip(),playerInfo.flags);
        }

        userInfoView.setAvatar(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
        userInfoView.setNickname(UserAccountManager.getAccountDirectory().getLoginUserNickName());
    }


    /**
     * Forwards player data changes to updateUserInfo. The WeakReference keeps the manager's
     * listener list from holding a finished activity; once the activity is collected, updates are
     * dropped.
     */
    private static final class UserInfoListener implements UserGameInfoManager.UserGameInfoListener {
        private WeakReference<GameMallActivity> activityRef;

        public UserInfoListener(GameMallActivity target) {
            activityRef = new WeakReference<GameMallActivity>(target);
        }

        @Override
        public void onUserGameInfoChanged(PlayerInfo playerInfo) {
            final GameMallActivity target = activityRef.get();
            if (target == null) return;
            target.updateUserInfo(playerInfo);
        }
    }

    /**
     * Closes the screen on certain global events. Event 15 first shows tips with argument 1 and
     * then closes, events 1606 and 1607 close without tips, and all others get only the base
     * handling run by super.
     */
    private static final class ActivityEventListener extends EventManager.GameEventListenerBase {
        private WeakReference<GameMallActivity> activityRef;

        private ActivityEventListener(GameMallActivity target) {
            activityRef = new WeakReference<GameMallActivity>(target);
        }

        @Override
        public void onEvent(int event) {
            super.onEvent(event);
            final KoCoreBaseActivity target = activityRef.get();
            if (target == null) return;
            switch (event) {
                case 15:
                    {
                        target.showTips(1);
                        target.closeActivity();
                    }
                    break;
                case 1606:
                case 1607: {
                    target.closeActivity();
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles the store-resource response that drives the slogan banner.
     */
    private static final class SlogonRequestCallback extends SimpleRequestCallback<SloganList> {
        private WeakReference<GameMallActivity> activityRef;

        private SlogonRequestCallback(GameMallActivity target) {
            super(target);
            activityRef = new WeakReference<GameMallActivity>(target);
        }

        /**
         * The banner needs at least one slogan and slogonType 1. It then fades from 0.3 to full
         * opacity together with toast_anim_in over 800 ms, shows the first slogan's image and
         * marks slogonShown. Any other outcome hides the view.
         */
        @Override
        public void onResponseSucceed(Response<SloganList> response) {
            GameMallActivity target = activityRef.get();
            if (target == null || response.data == null) return;
            SloganList slogonList = response.data;
            if (slogonList != null && slogonList.slogans != null && slogonList.slogans.length > 0) {
                if (target.slogonType == 1) {
                    target.slogonView.setVisibility(View.VISIBLE);
                    AnimationSet set = new AnimationSet(true);
                    Animation animation = AnimationUtils.loadAnimation(target, R.anim.toast_anim_in);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
                    set.addAnimation(alphaAnimation);
                    set.addAnimation(animation);
                    set.setDuration(800);
                    set.setInterpolator(new LinearInterpolator());
                    target.slogonView.setAnimation(set);
                    set.start();
                    ImageUtils.getInstance().showImageAsBackground(slogonList.slogans[0].image, target.slogonView);
                    target.slogonShown = true;
                } else {
                    target.slogonView.setVisibility(View.GONE);
                }
            } else {
                target.slogonView.setVisibility(View.GONE);
            }
            LOGGER.d("GetGameMallSlogonCallback onResponseSucceed:\n" + response.dataJson);
        }

        /**
         * A response with code 15 leaves this screen for KoTipsActivity. Otherwise the request is
         * retried once. On the first failure requestPending is false, so the request is sent
         * again, the flag becomes true and the base failure handling runs. When the retry fails
         * too, the flag goes back to false and the base handling is skipped.
         */
        @Override
        public void onResponseFailure(Response response) {
            LOGGER.d("GetGameMallSlogonCallback onResponseFailure:");
            GameMallActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            if (response != null && response.code == 15) {
                KoTipsActivity.launch(target);
                target.finish();
                return;
            }
            if (!target.requestPending) {
                target.requestStoreResources();
                target.requestPending = true;
            } else {
                target.requestPending = false;
            }

            if (target.requestPending) {
                super.onResponseFailure(response);
            }
        }

        /**
         * Same one-retry toggle as onResponseFailure, applied to transport errors.
         */
        @Override
        public void onRequestError(int errorNo, String errorDetail) {
            LOGGER.d("GetGameMallSlogonCallback onRequestError:\n" + "error code:" + errorNo + " errMsg:" + errorDetail);
            GameMallActivity target = activityRef.get();
            if (target == null) {
                return;
            }

            if (!target.requestPending) {
                target.requestStoreResources();
                target.requestPending = true;
            } else {
                target.requestPending = false;
            }

            if (target.requestPending) {
                super.onRequestError(errorNo, errorDetail);
            }
        }
    }

    /**
     * Sends the store-resource request for the current game with a fresh callback. Does nothing
     * before onCreate finishes or when there is no game.
     */
    private void requestStoreResources() {
        if (!created || game == null) return;
        StoreApi.getInstance(this).fetchStoreResources(this, game.getID(), new SlogonRequestCallback(this));
    }

    /**
     * Exposes goodsFragments as pages and reports no pages while that list is null. As an inner
     * class it reads the list straight from the activity.
     */
    private final class GoodsPagerAdapter extends FragmentPagerAdapter {
        private GoodsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return goodsFragments == null ? 0 : goodsFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return goodsFragments == null ? null : goodsFragments.get(position);
        }
    }

    /**
     * On reconnect, re-requests the banner and refreshes both pages if the banner was never shown
     * and the first page has no goods, or if the second page has no goods. A shown banner with
     * both pages loaded does nothing. The get(0) and get(1) calls rely on onCreate putting exactly
     * two fragments into goodsFragments whenever it creates the list.
     */
    @Override
    protected final void onNetworkStateChanged(boolean hasNetwork) {
        super.onNetworkStateChanged(hasNetwork);
        if(!hasNetwork){
            return;
        }
        if (hasNetwork && goodsFragments != null) {
            if((!slogonShown && !goodsFragments.get(0).goodsLoaded)|| !goodsFragments.get(1).goodsLoaded){
                requestStoreResources();
                if (goodsFragments != null) {
                    for (GameMallFragment goods : goodsFragments) {
                        goods.onRefresh();
                    }
                }
            }
        }
    }

    /**
     * Runs from onCreate after game is read, so a null game finishes the activity here. Otherwise
     * each currency icon is set only when its config exists: MMR from the game's level reward
     * property, gold from the game's first product, diamond from the platform default product.
     * Recharge is turned off for this game.
     */
    @Override
    protected final void initActionBar() {
        super.initActionBar();
        indicatorView = (ViewPagerIndicatorView) findViewById(R.id.game_ranks_indicator);
        userInfoView = (GameLobbyUserInfoView) findViewById(R.id.ko_game_mall_user_info);
        if (game == null) {
            finish();
        } else {
            GameConfig.GameProperty gameProperty = GameDataManager.getInstance().getGameRewardForLevel(game.getID());
            GameConfig.GameProduct gameProduct = GameDataManager.getInstance().getFirstProduct(game.getID());
            PlatformConfig platformConfig = GameDataManager.getInstance().arenaInfo;
            if (gameProperty != null) {
                userInfoView.setMMRIcon(gameProperty.icon);
            }
            if (gameProduct != null) {
                userInfoView.setGoldIcon(gameProduct.icon);
            }
            if (platformConfig != null && platformConfig.findDefaultProduct() != null) {
                userInfoView.setDiamondIcon(platformConfig.findDefaultProduct().icon);
            }
            userInfoView.setRechargeVisible(game.getID(), false);
            // Avatar taps open the logged-in user's info dialog through the platform fragment
            // manager and record a stats hit.
            userInfoView.setAvatarOnClickListener(new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    UserInfoDialog.newInstance(game.getID(), UserAccountManager.getAccountDirectory().getLoginUserId(), UserAccountManager.getAccountDirectory().getLoginUserNickName(),
                            UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(), UserAccountManager.getAccountDirectory().getLoginUserLocation()).show(getFragmentManager(), GameMallActivity.class.getSimpleName());
                    StatsReporter.getInstance().hitStats(String.valueOf(game.getID()), "game_mall_user_icon");
                }
            });
            viewPager = (ViewPager) findViewById(R.id.game_mall_viewpager);
            slogonView = (ImageView) findViewById(R.id.game_mall_slogon_iv);
            slogonView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    StatsReporter.getInstance().hitStats(String.valueOf(game.getID()), "game_mall_banner");
                }
            });
            final ActionBarView actionBarView = (ActionBarView) findViewById(R.id.ko_actionbar);
            actionBarView.setActionBarTitle(getString(R.string.ko_home_mall));
            this.actionBarView.setBackButtonListener(true, this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.toggleOrientation(this);
        setContentView(R.layout.game_mall_activity);
        // Falls back to the Intent extras on a first start. FROM and GAME must be read before
        // initActionBar, which depends on game.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            from = savedInstanceState.getInt("FROM");
            game = (Game) savedInstanceState.getSerializable("GAME");
        }
        initActionBar();
        goodsTypes = getResources().getStringArray(R.array.ko_game_mall_goods_type);
        userInfoListener = new UserInfoListener(this);
        activityListener = new ActivityEventListener(this);

        if (game != null) {
            goodsFragments = new ArrayList<GameMallFragment>();
            // Counts down, so index 0 holds the fragment built with 1 and index 1 the one built
            // with 0; page order follows list order.
            for (int i = 1; i >= 0; --i) {
                GameMallFragment fragment =  GameMallFragment.newInstance(game.getID(), i);
                goodsFragments.add(fragment);
            }
            pagerAdapter = new GoodsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
        indicatorView.setViewPager(viewPager);
        // The start tab is applied only once the indicator has laid out its tabs.
        indicatorView.setOnIndicatorInitFinishListener(new ViewPagerIndicatorView.OnIndicatorInitFinishListener() {
            @Override
            public void onIndicatorInitFinish() {
                indicatorView.setCurrentTab(from);
            }
        }) ;
        indicatorView.setOnIndicatorItemSelectListener(new ViewPagerIndicatorView.OnIndicatorItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                LOGGER.e("setOnIndicatorItemSelectListener at "+ position);
            }
        });
        updateUserInfo(null);
        // Set last so requestStoreResources does nothing while the activity is still being built.
        created = true;
    }

    /**
     * Unregisters what onResume registered, so no updates reach a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (userInfoListener != null) {
            UserGameInfoManager.getInstance().removeListener(userInfoListener);
        }
        if (activityListener != null) {
            EventManager.getInstance().removeListener(activityListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A from of 1 reselects tab 1 on every resume, not only on the first start.
        if(from == 1) {
            indicatorView.setCurrentTab(1);
        }
        UserGameInfoManager.getInstance().addListener(userInfoListener);
        EventManager.getInstance().addListener(activityListener);
    }

    /**
     * Only GAME is saved, so after recreation onCreate reads FROM from a bundle that lacks it, and
     * getInt returns 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("GAME", game);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
