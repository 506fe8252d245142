/*
 * Shows the player's score and up to three reward slots after a landscape match, with a dotted
 * "calculating" view until the result arrives. onCreate exits at once when there is no current
 * game id or the engine reports state code 2; otherwise it binds the views. onResume arms a
 * 10-second timeout, starts the ellipsis loop, and either consumes play records already cached in
 * EventManager or registers a GameEventListener to receive them. showRecords picks the logged-in
 * user's record, shows its score and requests the round result, whose callback fills the award
 * slots and animates them in. The fields calculating, dataReady and handler are shared by these
 * paths: stopCalculating clears the timeout and the loop, and closeActivity detaches listeners and
 * drops the handler.
 */
package cn.elreza.ko.mobile.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.FieldInfoManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.RoundResultManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.SoundPlayer;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.BattleScore;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.CacheEntry;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.extras.AnimationAdapter;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.ScoreNumView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity driven from both lifecycle callbacks and listener callbacks. Every listener holds it
 * through a WeakReference and checks for null, so work that completes after the activity is gone
 * does nothing.
 */
public class BattleResultLandsActivity extends KoCoreBaseActivity {
    static final Logger logger = Logger.getLogger(BattleResultLandsActivity.class);
    /**
     * KO游戏
     */
    Game game;
    /**
     * KO游戏事件监听器
     */
    private GameEventListener gameEventListener;
    /**
     * KO用户游戏信息监听器
     */
    private UserInfoListener userInfoListener;
    /**
     * 返回按钮
     */
    private Button returnButton;
    /**
     * 再玩一次按钮
     */
    private Button playAgainButton;
    /**
     * 是否已获得结算结果
     */
    private boolean dataReady = false;
    /**
     * 最后一次在结算页点击 “再玩一次” 的时间
     */
    long lastClickTime;
    /**
     * 成绩结算正在报报文
     */
    private LinearLayout calculatingLayout;
    /**
     * 序列帧动画images
     */
    View ellipsis2, ellipsis3;
    /**
     * 分数奖励
     */
    private ImageView gainBgView;
    /**
     * Shows the integer value taken from history[0] of the logged-in user's play record.
     */
    private ScoreNumView scoreView;
    /**
     * The three reward slots, filled in order: properties first, then products. A slot's layout is
     * animated in only when showAward has put text into its number view.
     */
    private RelativeLayout awardOneLayout, awardTwoLayout, awardThreeLayout;
    private ImageView awardOneIcon, awardTwoIcon, awardThreeIcon;
    private TextView awardOneNum, awardTwoNum, awardThreeNum;
    /**
     * Holds the return and play-again buttons. It is the last element animated in, 2200 ms after a
     * result or failure arrives.
     */
    private LinearLayout buttonsLayout;
    /**
     * 用户对局信息
     */
    PlayerInfo playerInfo;
    /**
     * Reward lists from the round-result request. Set only by onSucceed. The failure path reads
     * whatever is already stored here, which may be null, in which case only the score and buttons
     * appear.
     */
    private BattleScore[] battleScores;
    /**
     * Pairs the name of the game's first product (index 0) with history[0] of the user's record.
     * It is written in showRecords.
     */
    private CacheEntry myEntry;
    /**
     * The timeout runnable does nothing unless this is true.
     */
    private boolean awaitingResult = true;
    /**
     * True from scheduleTimeout until stopCalculating. The ellipsis loop keeps running only while
     * it is set, and onResume does not arm a second timeout while it is set.
     */
    boolean calculating;
    /**
     * Carries the result timeout. Created in onCreate or lazily in scheduleTimeout, and set to
     * null by closeActivity. Because stopCalculating removes all of its callbacks, the pending
     * timeout is cancelled as soon as any result or failure arrives.
     */
    private Handler handler;
    /**
     * 成绩报报文失败对话框
     */
    private PromptDialog failDialog;
    /**
     * The logged-in user's record once found. While it stays null, the timeout shows a dialog;
     * once it is set, the timeout does nothing.
     */
    private com.calvilio.data.PlayRecord myRecord;

    /**
     * Finds the record whose wins equals the logged-in user id, stores it, shows its score and
     * fetches the round result. If no record matches, nothing is fetched and the screen stays in
     * the calculating state until the timeout fires its dialog.
     */
    private void showRecords(com.calvilio.data.PlayRecord[] records) {
        if (records != null) {
            // Consumes the cached records so a later onResume, which reads
            // EventManager.getPlayRecords, does not process the same match again.
            EventManager.getInstance().clearRecords();
            for (com.calvilio.data.PlayRecord r : records) {
                if (r != null) {
                    logger.debug("user id " + r.wins);
                    logger.debug("my id " + UserAccountManager.getAccountDirectory().getLoginUserId());
                    // The loop stops at the first match, so a duplicate entry for the same user is
                    // ignored.
                    if (r.wins == UserAccountManager.getAccountDirectory().getLoginUserId()) {
                        myRecord = r;
                        // Takes the product at index 0 of the current game's config; its name
                        // becomes the entry key.
                        GameConfig.GameExtra extra = GameDataManager.getInstance().getProductAt(game.getID(), 0);
                        CacheEntry entry = new CacheEntry();
                        entry.key = extra.name;
                        if (r.history != null && r.history.length > 0) {
                            // An empty or null history leaves entry.value unset; the entry is
                            // still stored.
                            entry.value = String.valueOf(r.history[0]);
                        }
                        myEntry = entry;
                        break;
                    }
                }
            }
        }
        // Runs even when records is null, so the cache is always emptied once this method is
        // called.
        EventManager.getInstance().clearRecords();
        if (myRecord != null) {
            if (myRecord.history != null && myRecord.history.length > 0) {
                // history[0] is cast to int. For example, 1250 displays as 1250, and a fractional
                // value is truncated toward zero.
                scoreView.setScore((int) myRecord.history[0]);
            }
            // Passes a weak-referencing callback, so the pending request does not keep a closed
            // activity alive.
            RoundResultManager.getInstance().fetchRoundResult(this, game, new RoundResultCallback(this));
        }
    }

    /**
     * Fills one reward slot from a ProductEntry or a PropertyEntry; any other object leaves the
     * slot untouched. A positive gameId looks the item up in that game's config, while zero or a
     * negative gameId looks it up in the platform arenaInfo. The icon loads only when the item is
     * found. The count text, which decides whether the slot animates in, is written even when the
     * item is missing, except when arenaInfo itself is null.
     */
    private static void showAward(ImageView imageView, TextView textView, Object entry) {
        if (entry instanceof BattleScore.ProductEntry) {
            BattleScore.ProductEntry product = (BattleScore.ProductEntry) entry;
            // For example, gameId 7 with productId 3 resolves through the config of game 7. gameId
            // 0 with the same productId resolves through the platform product list instead.
            if (product.gameId > 0) {
                logger.debug("product id " + product.productId);
                final GameConfig.GameProduct game = GameDataManager.getInstance().getGameInfo(product.gameId).findProduct(product.productId);
                if (game != null) {
                    String icon = game.icon;
                    logger.debug("setLandscapeAwardInfo" + icon);
                    ImageUtils.getInstance().showImage(icon, imageView);
                }
                textView.setText(String.valueOf(product.count));
            } else {
                PlatformConfig arenaInfo = GameDataManager.getInstance().arenaInfo;
                if (arenaInfo != null) {
                    final PlatformConfig.PlatformProduct product1 = arenaInfo.findProduct(product.productId);
                    if (product1 != null) {
                        String icon1 = product1.icon;
                        logger.debug("BattleResultLandsActivity" + icon1);
                        ImageUtils.getInstance().showImage(icon1, imageView);
                    }
                    // The count is set whether or not the product was found, so the slot can
                    // appear with a number but no icon.
                    textView.setText(String.valueOf(product.count));
                }
            }
        } else if (entry instanceof BattleScore.PropertyEntry) {
            BattleScore.PropertyEntry property = (BattleScore.PropertyEntry) entry;
            if (property.gameId > 0) {
                logger.debug("property id " + property.propertyId);
                final GameConfig.GameProperty game = GameDataManager.getInstance().getGameInfo(property.gameId).findProperty(property.propertyId);
                if (game != null) {
                    String icon = game.icon;
                    logger.debug("BattleResultLandsActivity" + icon);
                    ImageUtils.getInstance().showImage(icon, imageView);
                }
                textView.setText(String.valueOf(property.count));
            } else {
                PlatformConfig arenaInfo = GameDataManager.getInstance().arenaInfo;
                if (arenaInfo != null) {
                    final PlatformConfig.PlatformProperty property1 = arenaInfo.findProperty(property.propertyId);
                    if (property1 != null) {
                        String icon1 = property1.icon;
                        logger.debug("BattleResultLandsActivity" + icon1);
                        ImageUtils.getInstance().showImage(icon1, imageView);
                    }
                    // As with products, the count text is written even when the property lookup
                    // fails.
                    textView.setText(String.valueOf(property.count));
                }
            }
        }
    }

    /**
     * Receives the round-result outcome. Both branches end the calculating state and run the same
     * reveal sequence: the gain background at 0 ms, the score at 200 ms, the filled award slots at
     * 1200 ms and the buttons at 2200 ms.
     */
    private static final class RoundResultCallback implements RoundResultManager.RoundResultListener {
        private WeakReference<BattleResultLandsActivity> activityRef;

        public RoundResultCallback(BattleResultLandsActivity activity) {
            this.activityRef = new WeakReference<BattleResultLandsActivity>(activity);
        }

        @Override
        public void onFailure() {
            if (activityRef != null && activityRef.get() != null) {
                // Marking the data ready stops onResume from showing the calculating view again or
                // re-arming the timeout.
                activityRef.get().dataReady = true;
                activityRef.get().stopCalculating();
                activityRef.get().showViewDelayed(activityRef.get().gainBgView, 0);
                activityRef.get().showViewDelayed(activityRef.get().scoreView, 200);
                if (activityRef.get().battleScores != null) {
                    // Each BattleScore starts again from slot one, so when there are several
                    // non-null items, a later item overwrites the slots an earlier one filled.
                    for (BattleScore item : activityRef.get().battleScores) {
                        if (item == null) {
                            continue;
                        }
                        // 先显示道具
                        ArrayList<BattleScore.PropertyEntry> properties = item.properties;
                        if (properties != null) {
                            for (int i = 0; i < properties.size(); i++) {
                                switch (i) {
                                    case 0:
                                        showAward(activityRef.get().awardOneIcon, activityRef.get().awardOneNum, properties.get(i));
                                        break;
                                    case 1:
                                        showAward(activityRef.get().awardTwoIcon, activityRef.get().awardTwoNum, properties.get(i));
                                        break;
                                    case 2:
                                        showAward(activityRef.get().awardThreeIcon, activityRef.get().awardThreeNum, properties.get(i));
                                        break;
                                }
                            }
                        }

                        // 再显示礼品
                        int propSize = properties == null ? 0 : properties.size();
                        ArrayList<BattleScore.ProductEntry> products = item.products;

                        if (products != null) {
                            for (int i = 0; i < products.size(); i++) {
                                switch (i + propSize) {
                                    case 0:
                                        showAward(activityRef.get().awardOneIcon, activityRef.get().awardOneNum, products.get(i));
                                        break;
                                    case 1:
                                        showAward(activityRef.get().awardTwoIcon, activityRef.get().awardTwoNum, products.get(i));
                                        break;
                                    case 2:
                                        showAward(activityRef.get().awardThreeIcon, activityRef.get().awardThreeNum, products.get(i));
                                        break;
                                }
                            }
                        }

                    }
                }
                // A slot whose number text is still empty stays hidden, so only slots that
                // received an award animate in.
                if (!TextUtils.isEmpty(activityRef.get().awardOneNum.getText())) {
                    activityRef.get().animateViewIn(activityRef.get().awardOneLayout, 1200);
                }
                if (!TextUtils.isEmpty(activityRef.get().awardTwoNum.getText())) {
                    activityRef.get().animateViewIn(activityRef.get().awardTwoLayout, 1200);
                }
                if (!TextUtils.isEmpty(activityRef.get().awardThreeNum.getText())) {
                    activityRef.get().animateViewIn(activityRef.get().awardThreeLayout, 1200);
                }
                activityRef.get().animateViewIn(activityRef.get().buttonsLayout, 2200);
            }
        }

        @Override
        public void onSucceed(BattleScore[] scores) {
            // Logs each score before the reference check, so logging happens even if the activity
            // is already gone.
            for (BattleScore s : scores) {
                logger.debug("BattleAwardResultCallback onDataChanged " + s.toString());
            }
            if (activityRef != null && activityRef.get() != null) {
                // Stored before rendering, because the loop below reads the scores back through
                // the activity.
                activityRef.get().battleScores = scores;
                activityRef.get().dataReady = true;
                activityRef.get().stopCalculating();
                activityRef.get().showViewDelayed(activityRef.get().gainBgView, 0);
                activityRef.get().showViewDelayed(activityRef.get().scoreView, 200);
                if (activityRef.get().battleScores != null) {
                    for (BattleScore item : activityRef.get().battleScores) {
                        if (item == null) {
                            continue;
                        }
                        // 先显示道具
                        ArrayList<BattleScore.PropertyEntry> properties = item.properties;
                        if (properties != null) {
                            for (int i = 0; i < properties.size(); i++) {
                                switch (i) {
                                    case 0:
                                        showAward(activityRef.get().awardOneIcon, activityRef.get().awardOneNum, properties.get(i));
                                        break;
                                    case 1:
                                        showAward(activityRef.get().awardTwoIcon, activityRef.get().awardTwoNum, properties.get(i));
                                        break;
                                    case 2:
                                        showAward(activityRef.get().awardThreeIcon, activityRef.get().awardThreeNum, properties.get(i));
                                        break;
                                }
                            }
                        }

                        // 再显示礼品
                        int propSize = properties == null ? 0 : properties.size();
                        ArrayList<BattleScore.ProductEntry> products = item.products;

                        if (products != null) {
                            for (int i = 0; i < products.size(); i++) {
                                switch (i + propSize) {
                                    case 0:
                                        showAward(activityRef.get().awardOneIcon, activityRef.get().awardOneNum, products.get(i));
                                        break;
                                    case 1:
                                        showAward(activityRef.get().awardTwoIcon, activityRef.get().awardTwoNum, products.get(i));
                                        break;
                                    case 2:
                                        showAward(activityRef.get().awardThreeIcon, activityRef.get().awardThreeNum, products.get(i));
                                        break;
                                }
                            }
                        }

                    }
                }
                if (!TextUtils.isEmpty(activityRef.get().awardOneNum.getText())) {
                    activityRef.get().animateViewIn(activityRef.get().awardOneLayout, 1200);
                }
                if (!TextUtils.isEmpty(activityRef.get().awardTwoNum.getText())) {
                    activityRef.get().animateViewIn(activityRef.get().awardTwoLayout, 1200);
                }
                if (!TextUtils.isEmpty(activityRef.get().awardThreeNum.getText())) {
                    activityRef.get().animateViewIn(activityRef.get().awardThreeLayout, 1200);
                }
                activityRef.get().animateViewIn(activityRef.get().buttonsLayout, 2200);
            }
        }
    }

    /**
     * Posts a pop-in animation on the view itself after the given delay; a null view is ignored.
     * The local animType picks one of the animation builds below.
     */
    private void showViewDelayed(final View view, int delayed) {
        if (null == view) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fixed at 3, so the three-step scale branch and its matching start block are the
                // ones that run. Types -1, 0 and 2 all build animAlpha for the final else, and
                // type 1 builds animationSet2.
                int animType = 3;

                ScaleAnimation animAlpha = null;
                AnimationSet animationSet2 = null;
                AnimationSet animationSet3 = null;
                if (animType == -1) {
                    animAlpha = new ScaleAnimation(0.00f, 1.00f, 0.00f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animAlpha.setDuration(300);
                    animAlpha.setFillAfter(true);
                } else if (animType == 0) {
                    animAlpha = new ScaleAnimation(0.00f, 1.00f, 0.00f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animAlpha.setDuration(500);
                    animAlpha.setFillAfter(true);

                } else if (animType == 1) {
                    animationSet2 = new AnimationSet(false);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(400);
                    alphaAnimation.setFillAfter(true);
                    animationSet2.addAnimation(alphaAnimation);

                    Animation zoomInAni = new ScaleAnimation(1.5f, 0.9f, 1.5f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    zoomInAni.setDuration(400);
                    zoomInAni.setFillAfter(true);

                    Animation zoomOutAni = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    zoomOutAni.setDuration(100);
                    zoomOutAni.setStartOffset(400);
                    zoomOutAni.setFillAfter(true);

                    animationSet2.addAnimation(zoomInAni);
                    animationSet2.addAnimation(zoomOutAni);
                } else if (animType == 2) {
                    animAlpha = new ScaleAnimation(1.00f, 1.00f, 1.00f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animAlpha.setDuration(500);
                    animAlpha.setFillAfter(true);
                } else if (animType == 3) {
                    logger.debug("ANIM_SCALE");
                    animationSet3 = new AnimationSet(false);
                    // The three scales run in sequence through start offsets at 0, 200 and 400 ms:
                    // from nothing up to 1.4, then down toward 0.8, then settling at 0.9, all
                    // about the view's centre.
                    final Animation zoomingAni = new ScaleAnimation(0.00f, 1.40f, 0.00f, 1.40f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    final Animation zoomInAni = new ScaleAnimation(1.40f, 0.80f, 1.40f, 0.80f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    final Animation zoomOutAni = new ScaleAnimation(0.80f, 0.90f, 0.80f, 0.90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    zoomingAni.setDuration(200);
                    zoomInAni.setDuration(200);
                    zoomOutAni.setDuration(100);
                    zoomInAni.setStartOffset(200);
                    zoomOutAni.setStartOffset(400);
                    animationSet3.addAnimation(zoomingAni);
                    animationSet3.addAnimation(zoomInAni);
                    animationSet3.addAnimation(zoomOutAni);
                }
                if (animType == 3) {
                    // On an AnimationSet, setDuration is pushed down to every child animation, so
                    // each child runs for 500 ms from its own offset rather than for the durations
                    // set above.
                    animationSet3.setDuration(500);
                    animationSet3.setInterpolator(new AccelerateDecelerateInterpolator());
                    // In this branch the view becomes VISIBLE only when the animation ends,
                    // whereas the other branches make it visible when the animation starts.
                    animationSet3.setAnimationListener(new AnimationAdapter() {
                        @Override
                        public void onAnimationEnd(Animation anim) {
                            super.onAnimationStart(anim);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                    view.startAnimation(animationSet3);
                } else if (animType == 1) {
                    animationSet2.setDuration(500);
                    animationSet2.setInterpolator(new AccelerateDecelerateInterpolator());
                    animationSet2.setAnimationListener(new AnimationAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                    view.startAnimation(animationSet2);
                } else {
                    // Reached for animType -1, 0 and 2, the only values that build animAlpha.
                    animAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
                    animAlpha.setAnimationListener(new AnimationAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                    view.startAnimation(animAlpha);
                }
            }
        }, delayed);
    }

    /**
     * Fades the view in while sliding it up from twice the ko_dimen_52px dimension below its
     * place, over 250 ms, after the given delay. Visibility is set before the animation starts so
     * the view is drawn throughout.
     */
    private void animateViewIn(final View view, int delayed) {
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int DuraTime = 250;
                int marginBottom = getResources().getDimensionPixelSize(R.dimen.ko_dimen_52px);
                AnimationSet set = new AnimationSet(false);
                set.setDuration(DuraTime);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(DuraTime);
                set.addAnimation(alphaAnimation);

                // For example, if the dimension is 52 px, the view starts 104 px lower and ends at
                // its laid-out position.
                TranslateAnimation translaAnim = new TranslateAnimation(0, 0, marginBottom * 2, 0);
                translaAnim.setDuration(DuraTime);
                translaAnim.setFillAfter(true);

                set.addAnimation(translaAnim);
                view.setVisibility(View.VISIBLE);
                view.startAnimation(set);

            }
        }, delayed);
    }

    /**
     * Arms a 10-second check on the shared handler; both stopCalculating and closeActivity cancel
     * it. reportFailed selects the dialog: false, as used by onResume, gives a single-button
     * dialog that closes the screen; true, as used by the retry button, reopens the retry dialog.
     */
    private void scheduleTimeout(final boolean reportFailed) {
        if (handler == null) {
            handler = new Handler();
        }
        // Must be set before showCalculatingView runs, otherwise animateEllipsis returns at its
        // first check and the dots never animate.
        calculating = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog once the activity is finishing, so no dialog is attached to a
                // closing window.
                if (awaitingResult && !isFinishing()) {
                    if (myRecord == null) {
                        logger.debug("calculating timeout");
                        if (!reportFailed) {
                            final PromptDialog dialog = new PromptDialog(BattleResultLandsActivity.this);
                            // The dialog is not cancellable and has no cancel button, so its
                            // confirm button, which closes the activity, is the only way out.
                            dialog.setCancelable(false);
                            dialog.hideCancelButton();
                            dialog.setTitle(R.string.ko_game_battle_result_dialog_title);
                            dialog.setMessage(R.string.ko_game_battle_result_dialog_message);
                            dialog.addConfirmButton(getString(R.string.ko_game_battle_result_dialog_confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    closeActivity();
                                }
                            });
                            dialog.show();
                            dialog.initView();
                        } else {
                            showReportFailedDialog();
                        }
                    }
                }
            }
        }, 10000);
    }

    /**
     * Called when a result or a failure status arrives. Removing every handler callback also
     * cancels the pending timeout. After closeActivity, which sets handler to null, there is
     * nothing left to remove.
     */
    private void stopCalculating() {
        // Refreshes the current user's info; the registered UserInfoListener then receives the new
        // PlayerInfo used by play-again.
        UserGameInfoManager.getInstance().refreshCurrentUser();
        calculating = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Hiding the layout does not stop the dot runnables by itself; they end at their next
        // check of calculating, which is now false.
        calculatingLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the retry dialog once and reuses it. The isShowing check keeps it from being shown
     * twice when both onResume and a 1701 status event ask for it.
     */
    private void showReportFailedDialog() {
        if (failDialog == null) {
            final PromptDialog dialog = new PromptDialog(this);
            dialog.setCancelable(false);
            dialog.setTitle(R.string.ko_game_battle_result_dialog_title);
            dialog.setMessage(R.string.ko_game_battle_score_report_failed);
            dialog.addConfirmButton(getString(R.string.ko_load_try_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: scheduleTimeout sets calculating before showCalculatingView
                    // starts the dot loop. The timeout is armed with reportFailed true, so a
                    // second timeout leads back to this dialog.
                    scheduleTimeout(true);
                    showCalculatingView();
                    EventManager eventManager = EventManager.getInstance();
                    // Re-enters the game and room ids stored in EventManager, hoping that new play
                    // records arrive through the listener.
                    com.calvilio.listener.EngineProxy.Holder.INSTANCE.enterRoom(eventManager.gameId, eventManager.roomId);
                    dialog.dismiss();
                }
            });
            dialog.addCancelButton(getString(R.string.ko_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    closeActivity();
                }
            });
            failDialog = dialog;
        }
        if (!failDialog.isShowing()) {
            failDialog.show();
            failDialog.initView();
        }
    }

    /**
     * Looks up both dot views each time before the loop starts, because animateEllipsis uses them
     * without null checks.
     */
    private void showCalculatingView() {
        calculatingLayout.setVisibility(View.VISIBLE);
        ellipsis2 = findViewById(R.id.calculating_iv_ellipsis_2);
        ellipsis3 = findViewById(R.id.calculating_iv_ellipsis_3);
        animateEllipsis();
    }

    /**
     * Cycles the dots in 500 ms steps: both hidden, then the second dot shown, then both shown,
     * then again from the start, so one cycle takes 1500 ms. The runnables are posted on the view,
     * not the handler, so removeCallbacksAndMessages does not cancel them; each step checks
     * calculating, and the loop ends within one step after stopCalculating.
     */
    final void animateEllipsis() {
        if (calculating) {
            ellipsis2.setVisibility(View.GONE);
            ellipsis3.setVisibility(View.GONE);
            ellipsis2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (calculating) {
                        ellipsis2.setVisibility(View.VISIBLE);
                        ellipsis3.setVisibility(View.GONE);
                        ellipsis2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (calculating) {
                                    ellipsis2.setVisibility(View.VISIBLE);
                                    ellipsis3.setVisibility(View.VISIBLE);
                                    ellipsis2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            animateEllipsis();
                                        }
                                    }, 500);
                                }
                            }
                        }, 500);
                    }
                }
            }, 500);
        }
    }

    @Override
    public final void closeActivity() {
        EventManager.getInstance().removeListener(gameEventListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        // Resetting this lets onResume show the calculating state again if the activity is resumed
        // before it finishes.
        dataReady = false;
        super.closeActivity();
    }

    /**
     * Forwards engine events to the activity through a weak reference. It is registered in
     * onResume when no cached records exist, and it is removed in closeActivity.
     */
    private static final class GameEventListener extends EventManager.GameEventListenerBase {
        private WeakReference<BattleResultLandsActivity> activityRef;

        public GameEventListener(BattleResultLandsActivity activity) {
            activityRef = new WeakReference<BattleResultLandsActivity>(activity);
        }

        @Override
        public void onStatusChanged(int newStatus) {
            switch (newStatus) {
                // Status 1701 is handled the same way onResume handles a statusCode of 1701: it
                // stops calculating and offers the retry dialog.
                case 1701:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().stopCalculating();
                        activityRef.get().showReportFailedDialog();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRoomJoined(long gameId, long roomId, long userId) {
            if (activityRef != null && activityRef.get() != null) {
                Game game = KoGameManager.getInstance().getGameById((int) gameId);
                if (game == null) {
                    return;
                }
                // Only looks up the joined game; the returned online type is not kept.
                game.getOnlineType();
            }
        }

        @Override
        public void onRecordsReceived(long roomID, com.calvilio.data.PlayRecord[] records) {
            logger.debug("onRecordsReceived:");
            // Reports the game exit with roomID cast to int before the activity check, so it runs
            // even when the activity is gone.
            KoGameManager.getInstance().reportGameExit((int) roomID, null);
            if (activityRef != null && activityRef.get() != null) {
                for (com.calvilio.data.PlayRecord r : records) {
                    logger.debug("id = " + r.wins);
                    logger.debug("a = " + r.startTime);
                    logger.debug("b = " + r.endTime);
                    logger.debug("c = " + r.duration);
                    logger.debug("ext = " + Arrays.toString(r.history));
                }
                // The records are passed straight to showRecords, which clears the EventManager
                // cache after use.
                activityRef.get().showRecords(records);
            }
        }

        @Override
        public void onRoomLeft(long roomID) {
            logger.debug("onRoomLeft " + roomID);
            logger.debug("_activity = " + activityRef);
        }

        @Override
        public void onReportRequired() {
            logger.debug("onReportRequired ");
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get().game != null) {
                    // Only games whose online type is 3 report here. The report holds one Result2
                    // built from the logged-in user's nickname, id and avatar URL, marked
                    // finished, with an empty bar array.
                    if (activityRef.get().game.getOnlineType() == 3) {
                        com.calvilio.data.Result2 results[] = new com.calvilio.data.Result2[1];
                        results[0] = new com.calvilio.data.Result2();
                        results[0].detail = UserAccountManager.getAccountDirectory().getLoginUserNickName();
                        results[0].timestamp = UserAccountManager.getAccountDirectory().getLoginUserId();
                        results[0].message = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();
                        results[0].finished = true;
                        com.calvilio.data.BarInfo[] bars = new com.calvilio.data.BarInfo[0];
                        logger.debug("ArenaStatusListener onReportRequired()");
                        try {
                            com.calvilio.listener.EngineProxy.Holder.INSTANCE.reportRoom(results, bars);
                        } catch (Exception e) {
                            // A failed report is only printed, and the activity closes in either
                            // case.
                            e.printStackTrace();
                        }
                        activityRef.get().closeActivity();
                    }
                }
            }
        }
    }

    /**
     * Keeps playerInfo current between onResume and onPause, which add and remove this listener.
     * playerInfo is passed to GamePropsActivtiy when the player plays again.
     */
    private static final class UserInfoListener implements UserGameInfoManager.UserGameInfoListener {
        private WeakReference<BattleResultLandsActivity> activityRef;

        UserInfoListener(BattleResultLandsActivity activity) {
            activityRef = new WeakReference<BattleResultLandsActivity>(activity);
        }

        @Override
        public void onUserGameInfoChanged(PlayerInfo info) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().playerInfo = info;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through closeActivity so the event listener and the timeout are removed before the
        // screen leaves.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A game id of 0 ends the activity before any view exists; the onResume that still follows
        // must cope with the views not being bound.
        int id = EventManager.getInstance().gameId;
        if (id == 0) {
            logger.debug("the player has  escape " + EventManager.getInstance().gameId);
            finish();
            return;
        }
        com.calvilio.listener.EngineProxy proxy = com.calvilio.listener.EngineProxy.Holder.INSTANCE;
        final int gameId = EventManager.getInstance().gameId;
        // Engine state code 2 also ends the screen early, as the game id check above does.
        if (proxy.getStateCode() == 2) {
            logger.debug("the player has  escape " + EventManager.getInstance().gameId);
            finish();
            return;
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_battle_result_land);
        // Created here so the first scheduleTimeout in onResume posts on it.
        handler = new Handler();

        this.game = KoGameManager.getInstance().getGameById(EventManager.getInstance().gameId);

        calculatingLayout = (LinearLayout) findViewById(R.id.ko_battle_result_calculating_lyt);

        returnButton = (Button) findViewById(R.id.battle_result_btn_return);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsReporter.getInstance().report(String.valueOf(game.getID()), "game_battle_result_back_btn");
                closeActivity();
            }
        });

        playAgainButton = (Button) findViewById(R.id.battle_result_btn_play_again);
        if (EventManager.getInstance().goToBattle) {
            playAgainButton.setText(getString(R.string.go_to_battle));
        }
        playAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Ignores taps less than 1000 ms after the last accepted one. For example, taps at
                // t = 0 and t = 600 ms enter the game once; a tap at t = 1000 ms is accepted.
                if (currentTime - lastClickTime >= 1000) {
                    lastClickTime = currentTime;
                    StatsReporter.getInstance().report(String.valueOf(game.getID()), "game_battle_result_try_again_btn");
                    final FieldConfig selectedFieldConfig = EventManager.getInstance().selectedField;
                    if (selectedFieldConfig != null) {
                        if (game.getOnlineType() == 3) {
                            // For games of online type 3, the current selectedField is passed back
                            // through setSelectedField before entering.
                            EventManager.getInstance().setSelectedField(EventManager.getInstance().selectedField);
                        }
                        GamePropsActivtiy.enterGame(BattleResultLandsActivity.this, selectedFieldConfig, playerInfo, true);
                    } else {
                        FieldConfig[] fields = FieldInfoManager.getInstance().fieldInfos;
                        if (fields != null && fields.length > 0) {
                            for (FieldConfig item : fields) {
                                // Without a selected field, the first field with neither
                                // thresholds nor costs is used. If there is none, the player sees
                                // a failure toast and the screen closes.
                                if ((item.thresholds == null || item.thresholds.length == 0) && (item.costs == null || item.costs.length == 0)) {
                                    final FieldConfig config = item;
                                    GamePropsActivtiy.enterGame(BattleResultLandsActivity.this, config, playerInfo, true);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(BattleResultLandsActivity.this, getResources().getString(R.string.ko_novice_start_battle_failed));
                        closeActivity();
                    }
                }
            }
        });

        gainBgView = (ImageView) findViewById(R.id.battle_result_iv_gain_bg);
        scoreView = (ScoreNumView) findViewById(R.id.battle_result_view_score);
        awardOneLayout = (RelativeLayout) findViewById(R.id.battle_result_award_lyt_one);
        awardTwoLayout = (RelativeLayout) findViewById(R.id.battle_result_award_lyt_two);
        awardThreeLayout = (RelativeLayout) findViewById(R.id.battle_result_award_lyt_three);
        awardOneIcon = (ImageView) findViewById(R.id.battle_result_award_one_iv_icon);
        awardTwoIcon = (ImageView) findViewById(R.id.battle_result_award_two_iv_icon);
        awardThreeIcon = (ImageView) findViewById(R.id.battle_result_award_three_iv_icon);
        awardOneNum = (TextView) findViewById(R.id.battle_result_award_one_tv_num);
        awardTwoNum = (TextView) findViewById(R.id.battle_result_award_two_tv_num);
        awardThreeNum = (TextView) findViewById(R.id.battle_result_award_three_tv_num);
        buttonsLayout = (LinearLayout) findViewById(R.id.battle_result_lyt_btns);
    }

    @Override
    protected void onPause() {
        // Paired with addListener in onResume, so info changes are not delivered while the screen
        // is paused.
        UserGameInfoManager.getInstance().removeListener(userInfoListener);
        SoundPlayer.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // One listener instance is reused across resumes, so removeListener in onPause matches
        // what was added.
        if (userInfoListener == null) {
            userInfoListener = new UserInfoListener(this);
        }
        UserGameInfoManager.getInstance().addListener(userInfoListener);

        // Arms the timeout only once per calculating cycle. While a timeout is pending,
        // calculating is true, so a resume does not stack a second one.
        if (!calculating && !dataReady) {
            scheduleTimeout(false);
        }

        if (!dataReady) {
            showCalculatingView();

            // Records may already have arrived before this screen opened; they are processed
            // directly and no event listener is registered.
            com.calvilio.data.PlayRecord[] records = EventManager.getInstance().getPlayRecords();
            if (records != null && records.length > 0) {
                for (com.calvilio.data.PlayRecord r : records) {
                    logger.debug("id = " + r.wins);
                    logger.debug("a = " + r.startTime);
                    logger.debug("b = " + r.endTime);
                    logger.debug("c = " + r.duration);
                    logger.debug("ext = " + Arrays.toString(r.history));
                }
                showRecords(records);
            } else {
                // A 1701 status already recorded in EventManager means the failure event fired
                // before this listener existed, so it is handled here instead.
                boolean reconnectFailed = EventManager.getInstance().statusCode == 1701;

                if (reconnectFailed) {
                    stopCalculating();
                    showReportFailedDialog();
                }

                // Removes the listener from an earlier resume before adding a new one, so repeated
                // resumes do not register duplicates.
                EventManager.getInstance().removeListener(gameEventListener);
                gameEventListener = new GameEventListener(this);
                EventManager.getInstance().addListener(gameEventListener);
            }
        }
    }
}
