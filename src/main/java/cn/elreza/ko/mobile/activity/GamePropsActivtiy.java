/*
 * Shows the props a player may carry into one game field, lets them pick up to the field's limit,
 * and then starts matching or the online-game flow. The static enterGame checks a FieldConfig's
 * thresholds and costs against a PlayerInfo. It then either goes straight to matching when the
 * field allows no props, or, after an auto-login, launches this activity with the FieldConfig as
 * an extra. onCreate reads that extra, works out the entry cost and the allowed prop ids, binds
 * views and registers two listeners; PropsDataListener then feeds player data into
 * updatePropsList. Selected prop ids live in a static list shared with PropsAdapter and
 * GamePropsListener, and closeActivity unregisters everything.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.FieldInfoManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.adapter.PropsAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.dialog.PropsDetailsDialog;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.mobile.vo.Product2;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import com.calvilio.data.BarInfo;
import com.calvilio.data.Result2;
import com.calvilio.listener.EngineProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GamePropsActivtiy extends KoCoreBaseActivity {

    private static final Logger logger = Logger.getLogger(GamePropsActivtiy.class);

    /**
     * Static, so the selection is shared by every instance and outlives a finished activity;
     * onCreate creates it lazily and clears it when the game/field pair changes, and the start
     * button clears it after launching a match.
     */
    private static ArrayList<Integer> selectedPropIds = null; // 已选中的道具
    private static String myPropsIdsKey = "myPropsIDs";
    private static String lobbyIdKey = "lobbyID";
    private static String propsLimitKey = "propsLimit";
    private static String propsGameIdKey = "propsGameID";
    private static String propsFieldCostKey = "propsFieldCost";
    private static String propsLobbyEntryKey = "propsLobbyEntry";
    private static String orientationKey = "orientation";

    /**
     * Remembers the game/field pair of the last onCreate as gameId + "_" + fieldId + "key", for
     * example "12_3key" for game 12 and field 3, so a return to the same field keeps the earlier
     * selection.
     */
    private static String lastSessionKey = ""; // 上次进入的游戏与大厅组成的key

    private TextView  chooseTipsView; // 道具选择提示
    TextView goldCountView;      // 金币个数
    private ImageView goldIconView;      // 游戏币图标
    private Button tipsButton; // 游戏道具介绍
    private LinearLayout startGameLayout; // 开始游戏按钮

    /**
     * Holds the FieldConfig's fieldId, which becomes part of lastSessionKey.
     */
    private int lobbyEntry = 0;// 当前大厅入口
    private String lobbyName = null;
    /**
     * Taken from the field's propLimit; the tip text shows this minus the number of selected
     * props.
     */
    private int maxPropsCount; // 可携带道具的最多数目
    private LinearLayout addCurrencyLayout; // 获取游戏币
    private RecyclerView propsRecyclerView; // 道具列表
    private TextView needCurrencyCountView; // 需要花费的游戏币数量
    private int gameId; // 当前游戏的id
    /**
     * The latest PlayerInfo from PropsDataListener; it stays null until the first callback, and
     * until then the start button skips the gold check.
     */
    private PlayerInfo propsUserData;
    /**
     * Product ids of the props the field offers, in the field's order, filled in onCreate before
     * updatePropsList reads them.
     */
    private int propIds[];
    private GameConfig.GameProduct gameCurrencyInfo; // 游戏币信息

    /**
     * The field's entry cost in the game's first product, found in onCreate; zero when no cost
     * matches, which hides the cost view.
     */
    private int needCurrencyCount = 0; // 需要消费的游戏币

    private PropsHandler propsHandler;
    private EventManager.GameEventListenerBase propsListener;
    private PropsAdapter propsAdapter;

    private PropsDataListener propsDataListener;

    private ArrayList<Product2> propsItems = new ArrayList<Product2>();
    private FieldConfig gameProps;

    private ButtonClickListener buttonClickListener; // 各种按钮响应

    /**
     * Cleared only when the network drops, so onNetworkStateChanged reports the game version only
     * on a reconnect that follows a drop.
     */
    private boolean firstLoad = true;

    private final class PropsDataListener implements UserGameInfoManager.UserGameInfoListener {

        @Override
        public void onUserGameInfoChanged(PlayerInfo data) {
            Logger.getLogger(GamePropsActivtiy.class).d("onDataChanged:" + data.props.length);

            propsUserData = data;
            updatePropsList(propsUserData.props);
            goldCountView.setText(String.valueOf(data.gold.getValue()));
            if (gameCurrencyInfo != null) {
                ImageUtils.getInstance().showImageAsBackground(
                        gameCurrencyInfo.icon,
                        goldIconView);
            }
            int checkedCount = countSelectedProps(propsItems);
            showPropsTip(maxPropsCount - checkedCount);
        }
    }

    /**
     * ****************************************** 按钮消息处理 *****************************************************
     */
    private final class ButtonClickListener implements View.OnClickListener {
        // 防抖动
        private long lastClickTime;

        private ButtonClickListener() {

        }

        @Override
        public void onClick(View v) {
            // Drops any click within 1000 ms of the last accepted one; for example, clicks at
            // 5000, 5600 and 6100 ms run, are ignored and run again, because only accepted clicks
            // move lastClickTime.
            long currentTime = System.currentTimeMillis();
            if((currentTime - lastClickTime) < 1000){
                return;
            }
            lastClickTime = System.currentTimeMillis();

            if (v == addCurrencyLayout) { // 获取游戏币
                GameMallActivity.launch(GamePropsActivtiy.this, gameId, 0);
                String gameId = String.valueOf(GamePropsActivtiy.this.gameId);
                StatsReporter.init();
                StatsReporter.reportClick(gameId, "game_props_add_currency_btn");
            } else if (v == tipsButton) { // 道具说明
                PropsDetailsDialog dialog = new PropsDetailsDialog(GamePropsActivtiy.this);
                dialog.show();
                dialog.setGameID(gameId);
                dialog.initView(GamePropsActivtiy.this, propsItems);
                String gameId = String.valueOf(GamePropsActivtiy.this.gameId);
                StatsReporter.init();
                StatsReporter.reportClick(gameId, "game_props_tip_btn");
            } else if (v == startGameLayout) { // 开始游戏，游戏币不够时提示
                // When player data has not arrived yet, the gold check is skipped and the game
                // starts with whatever is selected.
                if (propsUserData != null && propsUserData.gold != null
                        && propsUserData.gold.getValue() < needCurrencyCount) {
                    showCurrencyNotEnoughDialog();
                } else {
                    // The local array shadows the static list, so the static one is named through
                    // the class; this copy of the ids is what the match screen gets.
                    int[] selectedPropIds = new int[GamePropsActivtiy.selectedPropIds.size()];
                    for (int i = 0; i < selectedPropIds.length; i++) {
                        selectedPropIds[i] = GamePropsActivtiy.selectedPropIds.get(i);
                    }
                    Game game = KoGameManager.getInstance().getGameById(gameId);
                    // Online type 3 games have no match screen: EventManager matches in the
                    // selected field. The selection is cleared in both branches.
                    if (game != null && game.getOnlineType() == 3) {
                        EventManager.getInstance().showOnlineGameTips();

                    } else {
                        PlayersMatchActivity.start(GamePropsActivtiy.this, gameProps, selectedPropIds, true);
                    }
                    GamePropsActivtiy.selectedPropIds.clear();
                }
            }
        }

    }

    /**
     * ****************************************** 显示消息处理 *****************************************************
     */
    private final class PropsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 显示转圈
                    showShankLoading(false, null);
                    break;
                case 2: // 关闭转圈
                    hideLoading();
                    break;
                case 3: // 显示道具提示
                    int checkedCount = countSelectedProps(propsItems);
                    // Recounts from propsItems, so the tip tracks selections the adapter has made
                    // in those items.
                    showPropsTip(maxPropsCount - checkedCount);
                    break;
                case 4: // 更新游戏币
                    // The new gold amount travels in arg1 of the message.
                    int gameCurrnc = msg.arg1;
                    goldCountView.setText(String.valueOf(gameCurrnc));
                    break;
                case 5: // 提示游戏币不足
                    showCurrencyNotEnoughDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * ****************************************** 大厅消息处理 *****************************************************
     */
    private static final class GamePropsListener extends EventManager.GameEventListenerBase {

        private WeakReference<GamePropsActivtiy> activityRef;

        public GamePropsListener(GamePropsActivtiy activity) {
            this.activityRef = new WeakReference<GamePropsActivtiy>(activity);
        }

        @Override
        public void onResourceProgressDetail(long part, long total, long loadStatus) {
            logger.d("NotifyCPLoadResourceProgessDetail " + part + " " + total + " " + loadStatus);
        }

        @Override
        public void onResourceProgress(long part, long total) {
            logger.d("onNotifyCPLoadResourceProgess " + part + " " + total);
            // Closes the activity once loading reports part equal to total, for example 500 of
            // 500.
            if (activityRef != null && activityRef.get() != null && part == total) {
                activityRef.get().closeActivity();
            }
        }

        @Override
        public void onActionResult(int actionType) {
            super.onActionResult(actionType);
            KoCoreBaseActivity activity = activityRef.get();
            if (activity != null) {
                switch (actionType) {
                    // Action type 15 shows tip 1 before closing; 1606 and 1607 only close.
                    case 15:
                        activity.showTips(1);
                        activity.closeActivity();
                        break;
                    case 1606:
                    case 1607:
                        activity.closeActivity();
                        break;
                }
            }
        }

        // 上报已选道具到网络服务器中
        @Override
        public void uploadPropsToCalviLio() {

            logger.d("uploadPropsToCalviLio:");

            if (activityRef != null && activityRef.get() != null) {

                GamePropsActivtiy activity = activityRef.get();

                Game game = KoGameManager.getInstance().getGameById(activity.gameId);

                if (game != null && game.getOnlineType() == 3) {
                    logger.d("active 3 :CalviLio xxxxxxxxxxxxxxxx");

                    // The login user's nickname, id and avatar link go into one Result2, carried
                    // in its detail, timestamp and message fields.
                    Result2 results[] = new Result2[1];
                    Result2 result = new Result2();
                    results[0] = result;
                    result.detail = UserAccountManager.getAccountDirectory().getLoginUserNickName(); // 设置用户昵称
                    result.timestamp = UserAccountManager.getAccountDirectory().getLoginUserId(); // 设置用户ID
                    result.message = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(); // 设置用户头像链接

                    result.finished = true;
                    // One entry for each selected prop, plus a last slot for the game currency;
                    // for example, two selected props give an array of three, with props at
                    // indices 0 and 1 and currency at 2.
                    BarInfo[] arrBarInfo = new BarInfo[selectedPropIds.size() + 1];
                    // 设置道具
                    for (int i = 0; i < selectedPropIds.size(); i++) {
                        BarInfo barInfo = new BarInfo();
                        barInfo.startTime = selectedPropIds.get(i); // 道具ID
                        if (activity.propsUserData != null) {
                            logger.d("myPropsIds:" + activity.propsUserData.props);
                            // Looks up the owned count for the selected id; the prop entry is
                            // tagged with level 4 and the game id, and gets the product's icon and
                            // name when GameDataManager knows it.
                            for (PlayerInfo.PropCount item : activity.propsUserData.props) {
                                if (item != null && item.propId.getValue() == barInfo.startTime) {
                                    barInfo.value = item.count.getValue(); // 当前道具的个数
                                    barInfo.level = 4;
                                    barInfo.endTime = activity.gameId;
                                    GameConfig.GameProduct info = GameDataManager
                                            .getInstance().getGameProduct(
                                                    activity.gameId, item.propId.getValue());
                                    if (info != null) {
                                        barInfo.title = info.icon;
                                        barInfo.description = info.productName;
                                    }

                                    break;
                                }
                            }
                        }
                        arrBarInfo[i] = barInfo;

                    }
                    // 设置游戏币
                    BarInfo barInfo = new BarInfo();
                    if (activity.gameCurrencyInfo != null) {
                        logger.d("mGameCurrency=NOTNULL");
                        // The currency entry carries its product id, the player's gold and level
                        // 1, which sets it apart from the prop entries.
                        barInfo.startTime = activity.gameCurrencyInfo.productId.getValue();
                        if (activity.propsUserData != null) {
                            barInfo.value = activity.propsUserData.gold.getValue();
                        }
                        barInfo.level = 1;
                        arrBarInfo[arrBarInfo.length - 1] = barInfo;
                    } else {
                        logger.e("mGameCurrency=NULL");
                    }
                    //上报到服务器
                    try {
                        // Failures here are caught and printed, so the activity still closes.
                        EngineProxy.INSTANCE.reportRoom(results, arrBarInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                logger.i("mActivityRef=activityRef>>closeFinish:");
                activityRef.get().closeActivity();
            }
        }

    }

    /******* 游戏大厅事件处理结束 *********/

    public static int countSelectedProps(ArrayList<Product2> allProps) {
        int count = 0;

        for (int i = 0; i < allProps.size(); i++) {
            if (allProps.get(i).count == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * show prompt dialog of click
     */
    private static void showPromptDialog(Context c, String title, String msg,
                                         String okLabel, String cancelLabel,
                                         View.OnClickListener confirmListener,
                                         View.OnClickListener cancelListener) {
        // Both buttons run their optional listener and then dismiss the dialog, and the back key
        // does not dismiss it, so the user has to pick a button or use the close view.
        final PromptDialog dialog = new PromptDialog(c);
        dialog.setInterruptBackKey(true);
        dialog.setTitle(title);
        dialog.setCancelButtonBackground(R.drawable.ko_prompt_dialog_bt_bg_selector);
        dialog.setMessage(msg);
        dialog.addConfirmButton(okLabel,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg) {
                        if (confirmListener != null) {
                            confirmListener.onClick(arg);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.addCancelButton(cancelLabel,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg) {
                        if (cancelListener != null) {
                            cancelListener.onClick(arg);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
        dialog.initView();
        dialog.showCloseView();
    }

    /**
     * 进入到匹配界面,进行匹配
     */
    public static void enterGame(final KoCoreBaseActivity activity, final FieldConfig fc, final PlayerInfo ui, final boolean finishSelf) {
        // Does nothing without a field config or player data.
        if (fc == null || ui == null) { // 参数有效性
            return;
        }

        // 游戏金币的id
        int goldProductId = 0;

        //通过游戏id获取GameInfo
        GameConfig info = GameDataManager.getInstance().getGameInfo(fc.gameId.getValue());
        String goldName = ""; //定义金币product 名称
        if (info != null) {
            // The game's gold product id; it stays 0 and goldName stays empty when the game config
            // is missing.
            goldProductId = info.getGold();

            // 获取金币product
            GameConfig.GameProduct goldProduct = info.findGoldProduct();
            if (goldProduct != null) {
                goldName = goldProduct.productName;
            }
        }

        // 竞技场配置
        PlatformConfig ac = GameDataManager.getInstance().arenaInfo;
        // Without the arena config no threshold can be checked, so the start fails with a toast.
        if (ac == null) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.ko_novice_start_battle_failed));
            return;
        }

        //取得经验proudctId
        int coinProductId = ac.getExperience();
        // coinProductId holds the experience product id; the experience thresholds below compare
        // against it.
        // A property the arena config doesn't hold has no name, as the other findProperty callers skip it.
        PlatformConfig.PlatformProperty coin = ac.findProperty(coinProductId);
        String coinName = coin != null ? coin.name : "";

        //取得等级
        int rewardProductId = GameDataManager.getInstance().getArenaLevel();
        // The arena level product id is matched against thresholds that bound the player's mmr.
        PlatformConfig.PlatformProperty reward = GameDataManager.getInstance().getCurrentGradeReward();
        String rewardName = reward != null ? reward.name : "";

        boolean goldNotEnough = false; // 金币不足

        /** check thresholds for current user * */
        if (fc.thresholds != null) {
            // A maxCount or minCount of 0 means that bound is not set. Too much experience, gold
            // or mmr, or too little experience or mmr, aborts with a toast, while too little gold
            // only marks goldNotEnough and stops the loop, so the mall prompt appears instead.
            for (FieldConfig.ThresholdItem item : fc.thresholds) {
                if (item != null) {
                    if (coinProductId == item.productId.getValue()) {

                        if (item.maxCount.getValue() != 0
                                && ui.experience.getValue() > item.maxCount.getValue()) {
                            ToastUtils.showToast(activity, activity.getString(R.string.ko_thresholds_tips_high,
                                    coinName));
                            return;
                        } else if (item.minCount.getValue() != 0
                                && ui.experience.getValue() < item.minCount.getValue()) {
                            ToastUtils.showToast(activity, activity.getString(R.string.ko_thresholds_tips_low,
                                    coinName));
                            return;
                        }
                    }

                    if (goldProductId == item.productId.getValue()) {
                        if (item.maxCount.getValue() != 0 && ui.gold.getValue() > item.maxCount.getValue()) {
                            ToastUtils.showToast(activity, activity.getString(R.string.ko_thresholds_tips_high,
                                    goldName));
                            return;
                        } else if (item.minCount.getValue() != 0 && ui.gold.getValue() < item.minCount.getValue()) {
                            goldNotEnough = true;
                            break;
                        }
                    }

                    if (rewardProductId == item.productId.getValue()) {
                        if (item.maxCount.getValue() != 0 && ui.mmr.getValue() > item.maxCount.getValue()) {
                            ToastUtils.showToast(activity, activity.getString(R.string.ko_thresholds_tips_high,
                                    rewardName));
                            return;
                        } else if (item.minCount.getValue() != 0 && ui.mmr.getValue() < item.minCount.getValue()) {
                            ToastUtils.showToast(activity, activity.getString(R.string.ko_thresholds_tips_low,
                                    rewardName));
                            return;
                        }
                    }
                }
            }
        }

        /** check costs for current user * */
        if (!goldNotEnough) {
            // Compares the gold cost against the player's gold; for example, a cost of 100 with 80
            // gold sets goldNotEnough.
            if (fc.costs != null && fc.costs.length > 0) {
                for (FieldConfig.CostItem item : fc.costs) {
                    if (item.productId.getValue() == goldProductId) {
                        if (ui.gold.getValue() < item.count.getValue()) {
                            goldNotEnough = true;
                            break;
                        }
                    }
                }
            }
        }

        /** if gold not enough > go to mall * */
        Game game = KoGameManager.getInstance().getGameById(fc.gameId.getValue());
        if (goldNotEnough) {
            // The confirm button opens the mall, and the cancel button opens the achievements page
            // to earn currency.
            showPromptDialog(activity, activity.getString(R.string.ko_tip_coin_not_enough),
                    activity.getString(R.string.ko_currency_not_encough, game == null ? "" : game.getName(), goldName),
                    activity.getString(R.string.ko_currency_exchange), activity.getString(R.string.ko_currency_earn),
                    new MallClickListener(activity, fc.gameId.getValue()), new AchievementClickListener(activity,
                            fc.gameId.getValue()));
            return;
        }

        // A field that allows no props skips this screen and goes straight to matching, or to the
        // online tips for type 3 games.
        if (fc.propLimit.getValue() <= 0) {
            if (game != null && game.getOnlineType() == 3) {
                EventManager.getInstance().showOnlineGameTips();
            } else {
                PlayersMatchActivity.start(activity, fc, null, finishSelf);
                // FieldInfoManager.gameId is given the field id, not the game id.
                FieldInfoManager.getInstance().gameId = fc.fieldId.getValue();
            }
        } else if (fc.propLimit.getValue() > 0) {
            // The props screen needs a network and a logged-in account; it refreshes the login
            // first and opens the screen only when the result is 0.
            if (NetWorkManager.getInstance().hasNetwork()) {
                if (UserAccountManager.getAccountDirectory().isLogin()) {
                    activity.showShankLoading(false, null);
                    activity.autoLoginWithCallback(new KoCoreBaseActivity.LoginResultListener(activity) {

                        @Override
                        public void onAccountOperateResult(int operateResult, final String errorMsg) {
                            logger.d("onAccountOperateResult=" + operateResult + "erro msg=" + errorMsg + "userdata arg2");

                            activity.hideLoading();

                            if (operateResult != 0) {
                                activity.onAccountError(operateResult, errorMsg);
                                EventManager.getInstance().notifyLoginFailed();
                            } else {

                                Intent intent = new Intent(activity, GamePropsActivtiy.class);
                                // onCreate needs this FieldConfig extra to start.
                                intent.putExtra(propsLobbyEntryKey, fc);
                                intent.putExtra(orientationKey, activity.getResources().getConfiguration().orientation);
                                GameConfig.GameProduct firstProduct = GameDataManager.getInstance().getFirstProduct(fc.gameId.getValue());
                                // The cost extra is the field's cost in the game's first product,
                                // the same rule onCreate uses for needCurrencyCount.
                                int gameCurrencyId = firstProduct != null ? firstProduct.productId.getValue() : 0;
                                if (fc.costs != null) {
                                    for (int i = 0; i < fc.costs.length; i++) {
                                        FieldConfig.CostItem cost = fc.costs[i];
                                        if (cost.productId.getValue() == gameCurrencyId) {
                                            intent.putExtra(propsFieldCostKey, cost.count.getValue());
                                        }
                                    }
                                }
                                // NEW_TASK lets the caller be any KoCoreBaseActivity that may
                                // finish itself right after.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                FieldInfoManager.getInstance().gameId = fc.fieldId.getValue();
                                if (finishSelf) {
                                    activity.finish();
                                }
                            }
                        }
                    });
                } else {
                    activity.showTips(0);
                }
            } else {
                ToastUtils.showToast(activity, activity.getString(R.string.ko_network_connect_fail));
            }
        }
    }

    final void showPropsTip(int count) {
        // Fills the count into an HTML snippet, so maxPropsCount 3 with one prop selected reads
        // that two more kinds may be carried.
        String h = String.format("<body>"
                +"<font color=\"#ffffff\">本次游戏还能携带</font>"
                +"<font color=\"#ffee7a\">%s种</font>"
                +"<font color=\"#ffffff\">道具。</font>"
                +"</body>",count);

        chooseTipsView.setText(Html.fromHtml(h));
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeActivity so the listeners and handler are released before the
        // activity closes.
        closeActivity();
    }

    @Override
    public void closeActivity() {
        // Each listener and the handler are released once and set to null, so a second
        // closeActivity call does not remove them again; removing all handler messages stops
        // queued updates to a closing screen.
        if (propsListener != null) {
            EventManager.getInstance().removeListener(propsListener);
            propsListener = null;
        }

        if (propsDataListener != null) {
            UserGameInfoManager.getInstance().removeListener(propsDataListener);
            propsDataListener = null;
        }

        if (propsHandler != null) {
            propsHandler.removeCallbacksAndMessages(null);
            propsHandler = null;
        }

        super.closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.toggleOrientation(this);
        setContentView(R.layout.activity_game_props);

        propsHandler = new PropsHandler();

        // Needs the FieldConfig extra that enterGame puts in the intent.
        gameProps = (FieldConfig) getIntent().getSerializableExtra(propsLobbyEntryKey);
        gameId = gameProps.gameId.getValue();
        maxPropsCount = gameProps.propLimit.getValue();
        lobbyEntry = gameProps.fieldId.getValue();
        lobbyName = gameProps.fieldName;


        if (selectedPropIds == null) {
            selectedPropIds = new ArrayList<Integer>();
        }
        // 确认Key是否一致，不一致说明进入到新界面,清空上一情的选中

        if (!lastSessionKey.equals(gameId + "_" + lobbyEntry + "key")) {
            selectedPropIds.clear();
            lastSessionKey = gameId + "_" + lobbyEntry + "key";
        }

        // 取出进入条目需要花费的游戏币信息
        GameConfig.GameProduct firstProduct = GameDataManager.getInstance().getFirstProduct(gameProps.gameId.getValue());
        // Unlike enterGame, this also guards against a null productId; if several costs match the
        // currency, the last one wins.
        int gameCurrencyId = firstProduct != null && firstProduct.productId != null ? firstProduct.productId.getValue() : 0;
        if (gameProps.costs != null) {
            for (int i = 0; i < gameProps.costs.length; i++) {
                FieldConfig.CostItem cost = gameProps.costs[i];
                if (cost.productId.getValue() == gameCurrencyId) {
                    needCurrencyCount = cost.count.getValue();
                }
            }
        }


        propIds = new int[gameProps.props.length];
        for (int i = 0; i < propIds.length; i++) {
            propIds[i] = gameProps.props[i].productId.getValue();
        }

        gameCurrencyInfo = GameDataManager.getInstance().getFirstProduct(gameId);

        // Must run after needCurrencyCount is set, since initActionBar shows or hides the cost
        // from it, and before the listeners are added, since their callbacks write to the views it
        // binds.
        initActionBar();

        propsDataListener = new PropsDataListener();
        UserGameInfoManager.getInstance().addListener(propsDataListener);
        propsListener = new GamePropsListener(this);
        EventManager.getInstance().addListener(propsListener);


    }


    public void updatePropsList(PlayerInfo.PropCount[] props) {
        // Rebuilds the whole list. Only props the game has product info for are listed, and index
        // holds how many the player owns.
        propsItems.clear();
        logger.d("updatePropsList" + " " + propIds.length);
        logger.d("updatePropsList" + " " + props.length);
        for (int i = 0; i < propIds.length; i++) {
            Product2 n = new Product2();
            int pId = propIds[i];

            GameConfig.GameProduct info = null;
            info = GameDataManager.getInstance().getGameProduct(gameId,
                    pId);

            if (info != null) {

                for (int k = 0; k < props.length; k++) {
                    if (props[k].propId.getValue() == pId) {
                        n.index = props[k].count.getValue();
                        break;
                    }
                }

                n.productId.setValue(pId);

                // Selected ids get count 1; the owned-count check runs after this, so a prop the
                // player holds none of gets count 2 even if it is in the selection.
                if (selectedPropIds.contains(n.productId.getValue())) {
                    n.count = 1;
                }

                if (n.index == 0) {
                    n.count = 2;
                }

                if (info != null) {
                    n.icon = info.icon;
                }
                if (gameCurrencyInfo != null) {
                    n.tag = gameCurrencyInfo.icon;
                }
                n.desc = info.description;
                n.price = info.price.getValue();
                n.name = info.productName;
                propsItems.add(n);
            }
        }

        // An empty list, for example when no offered prop has product info, shows a failure toast
        // but still installs an empty adapter.
        if (propsItems == null || propsItems.size() == 0) {
            ToastUtils.showToast(this, R.string.ko_get_props_failed);
        }

        // A new adapter each time, sharing the static selection list and the handler so selections
        // and messages reach this activity.
        propsAdapter = new PropsAdapter(this,
                propsItems, propsUserData, gameCurrencyInfo, maxPropsCount,
                selectedPropIds, propsHandler);

        propsRecyclerView.setAdapter(propsAdapter);

        // showProps
        int checkedCount = countSelectedProps(propsItems);
        showPropsTip(maxPropsCount - checkedCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 获取游戏币
    public static final class MallClickListener implements View.OnClickListener {

        Context appContext;
        int gameId;

        MallClickListener(Context c, int gameId) {
            // Keeps the application context, so the dialog's listener does not hold the activity.
            appContext = c.getApplicationContext();
            this.gameId = gameId;
        }

        @Override
        public void onClick(View v) {
            GameMallActivity.launch(appContext, gameId, 0);
        }
    }

    // 打开成就页面
    public static final class AchievementClickListener implements View.OnClickListener {

        Context appContext;
        int gameId;

        private AchievementClickListener(Context c, int gameId) {
            appContext = c.getApplicationContext();
            this.gameId = gameId;
        }

        @Override
        public void onClick(View v) {
            Game game = KoGameManager.getInstance().getGameById(gameId);
            // Version 0 is passed when the game is not known to KoGameManager.
            int version = 0;
            if (game != null) {
                version = game.getVersionCode();
            }
            AchievementActivity.start(appContext, gameId, version);
        }
    }

    /**
     * Uses gameCurrencyInfo's name in the message, so it expects the game's first product to be
     * set.
     */
    public void showCurrencyNotEnoughDialog() {
        Game game = KoGameManager.getInstance().getGameById(gameId);
        showPromptDialog(this, getString(R.string.ko_tip_coin_not_enough),
                getString(R.string.ko_currency_not_encough, game == null ? "" : game.getName(), gameCurrencyInfo.productName),
                getString(R.string.ko_currency_exchange), getString(R.string.ko_currency_earn),
                new MallClickListener(this, gameId), new AchievementClickListener(this,
                        gameId));
    }

    @Override
    protected void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);

        // On connect, the game version is reported only after an earlier disconnect cleared
        // firstLoad; the very first connect sends nothing.
        if (isConnected == true) {
            Game game = KoGameManager.getInstance().getGameById(gameId);
            if (game != null && !firstLoad) {
                EventManager.getInstance().notifyGameVersion(gameId, game.getVersionCode());
            }

        } else {

            firstLoad = false;

        }
    }

    @Override
    protected final void initActionBar() {
        super.initActionBar();

        buttonClickListener = new ButtonClickListener();
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);

        actionBar.setActionBarTitle(getString(R.string.ko_choose_game_props));
        // The back button uses this activity as its listener, so back presses from the bar reach
        // closeActivity through the base class.
        actionBarView.setBackButtonListener(true, this);

        chooseTipsView = (TextView) findViewById(R.id.game_props_tv_choose_tips);

        tipsButton = (Button) findViewById(R.id.game_props_bt_tips);

        goldCountView = (TextView) findViewById(R.id.game_props_glod_count);

        // inits the listerners
        tipsButton.setOnClickListener(buttonClickListener);

        startGameLayout = (LinearLayout) findViewById(R.id.game_props_lyt_startgame);
        startGameLayout.setOnClickListener(buttonClickListener);

        addCurrencyLayout = (LinearLayout) findViewById(R.id.game_props_currency_add);
        addCurrencyLayout.setOnClickListener(buttonClickListener);

        propsRecyclerView = (RecyclerView) findViewById(R.id.game_props_rcv_propslist);
        // A sensor-landscape screen shows props in one horizontal row; any other orientation uses
        // a three-column grid.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            propsRecyclerView.setLayoutManager(llm);

        } else {
            propsRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        }

        needCurrencyCountView = (TextView) findViewById(R.id.game_props_ktv_need_currency_count);
        // The cost view is hidden when the field costs nothing in the game currency.
        if (needCurrencyCount == 0) {
            needCurrencyCountView.setVisibility(View.GONE);
        } else {
            needCurrencyCountView.setVisibility(View.VISIBLE);
            needCurrencyCountView.setText(String.valueOf(needCurrencyCount));
        }

        goldIconView = (ImageView) findViewById(R.id.game_props_glod_icon);
    }
}
