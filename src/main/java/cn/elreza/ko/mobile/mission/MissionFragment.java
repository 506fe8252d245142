/*
 * Shows one tab of missions, picked by the uiType passed in the arguments, lets the user act on
 * each row, and plays floating reward animations when rewards come back. Tapping a row either
 * claims a finished mission's reward through MissionManager, whose answer arrives in onRewardGot,
 * or opens the game, page or tab that the mission's codeId selects. Rewards go through a queue:
 * prepareRewardAnim2 fills it, showNextReward posts one message per reward to MissionHandler, and
 * the animation's end listener asks for the next. The flags isWaitingReward and isRewarding block
 * new clicks and list reloads while a claim or an animation is in flight.
 */
package cn.elreza.ko.mobile.mission;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.SoundPlayer;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.data.Mission;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.entry.GameDetail;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.activity.UserHomeActivity;
import cn.elreza.ko.mobile.activity.UserInfoActivity;
import cn.elreza.ko.mobile.activity.WebViewActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.widgets.MissionItemView;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.FragmentActivity;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.MissionItemButton;
import cn.elreza.widgets.ReceiveRewardAnimItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Mission列表Fragment
 * 1,日常，成长，活动
 */
public class MissionFragment extends AbstractGameFragment {
    private static final Logger LOGGER = Logger.getLogger(MissionFragment.class);

    /**
     * Besides naming the grow tab, this value is the message code MissionHandler uses for "play
     * one reward animation"; it must stay distinct from MSG_SHOW_REWARD and MSG_REFRESH_LIST.
     */
    public final int TYPE_GROW = 1; // 成长
    private ListView listView;
    private LinearLayout nullListLayout;
    private RelativeLayout allFinishedLayout;
    private Button emptyToGameButton;//空页面到游戏去页面
    private List<Mission> missionList;
    MissionHandler handler;
    /**
     * Screen point where every reward in the current queue starts floating; it is set once per
     * prepareRewardAnim2 call and reused for each queued reward.
     */
    private Point rewardFromPoint;
    /**
     * Icon for the reward whose message is pending; it is written just before the message is sent
     * and read when the handler builds the view, which is consistent because only one reward
     * message is outstanding at a time.
     */
    private String rewardImg;

    /**
     * Selects the list in onRefresh (0 primary, 1 secondary); the value 2 only changes the tag
     * name.
     */
    private int uiType;

    /**
     * Screen position of the tapped row's action button, kept for onRewardGot when the server
     * answer carries no mission.
     */
    private Point clickPoint;// 点击位置
    /**
     * Set after a reward claim is sent and cleared in onRewardGot; while true, row clicks are
     * ignored.
     */
    boolean isWaitingReward = false;

    /**
     * Pending rewards still to animate; showNextReward removes from the front, so they play in
     * server order.
     */
    private ArrayList<Mission.MissionReward> rewardQueue;

    /**
     * True from prepareRewardAnim2 until the queue drains; it blocks clicks and keeps onRefresh
     * from swapping the list under a running animation.
     */
    private boolean isRewarding;

    /**
     * onRefresh reloads only when this is true and clears it, so one request causes one reload.
     */
    boolean needRefresh;

    public final int MSG_SHOW_REWARD = 101;
    public final int MSG_REFRESH_LIST = 102;

    /**
     * isWaitingReward is cleared first so clicks work again even when no animation follows. With a
     * null mission the stored click point is used; otherwise the visible row holding the same
     * missionId is looked up and its button gives the start point.
     */
    public final void onRewardGot(Mission mission, List<Mission.MissionReward> pRewardList) {
        isWaitingReward = false;
        if (null == mission) {
            if (clickPoint != null) {
                prepareRewardAnim2(clickPoint, pRewardList);
                clickPoint = null;
            }
            return;
        }

        // 界面已隐藏时不播放动画
        if (isHidden()) {
            return;
        }
        if (listView == null) {
            return;
        }
        MissionItemView missionItemView = null;
        // Adapter positions and child indexes differ by the first visible position: with firstPos
        // 3, adapter item 5 is child 2.
        int firstPos = listView.getFirstVisiblePosition();
        int i = firstPos;
        for (; i <= listView.getLastVisiblePosition(); i++) {
            // The footer row sits past the adapter's last item, so the scan stops before asking
            // the adapter for a position it does not hold.
            if (adapter.getCount() <= i) {
                return;
            }
            Object obj = adapter.getItem(i);
            if (obj instanceof Mission) {
                Mission item = (Mission) obj;
                if (null != item && item.missionId == mission.missionId) {
                    missionItemView = (MissionItemView) listView.getChildAt(i - firstPos);
                    if (null != missionItemView) {
                        MissionItemButton button = (MissionItemButton) missionItemView.findViewById(
                                R.id.mission_list_take_action_btn);
                        int[] loc = new int[2];
                        button.getLocationOnScreen(loc);
                        prepareRewardAnim2(new Point(loc[0], loc[1]), pRewardList);
                        clickPoint = null;
                    }
                    break;
                }
            } else {
                // A non-Mission item ends the scan early.
                break;
            }
        }
    }

    /**
     * Retries loading the mission list from the empty page; the null argument passes no callback
     * of this class.
     */
    private static final class EmptyButtonClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            MissionManager mMgr = MissionManager.getInstance();
            mMgr.fetchMissionList(null);
        }

    }

    /**
     * Ends one reward animation: removes the floating view from the window and moves the queue on,
     * which either posts the next reward or reloads the list.
     */
    public final class RewardAnimListener implements Animation.AnimationListener {
        private View mView;

        public RewardAnimListener(View pV) {
            mView = pV;
        }

        public void onAnimationEnd(Animation animation) {
            LOGGER.d("onAnimationEnd()");
            ViewGroup mFromViewParent = (ViewGroup) mView.getParent();
            if (mFromViewParent != null) {
                LOGGER.d("mFromViewParent != null");
                mFromViewParent.removeView(mView);
            }
            isRewarding = false;
            showNextReward();
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            LOGGER.d("onAnimationStart()");
        }
    }

    /**
     * Holds the fragment weakly so queued or delayed messages don't keep a destroyed fragment
     * alive, and drops messages once it is no longer added.
     */
    static final class MissionHandler extends Handler {

        private WeakReference<MissionFragment> fragmentRef;

        public MissionHandler(MissionFragment pFragment) {
            fragmentRef = new WeakReference<MissionFragment>(pFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final MissionFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            if (msg.what == fragment.MSG_SHOW_REWARD) {
                // Sent 300 ms after a claim, so a loading hint appears while the reward request is
                // pending.
                fragment.showLoading(fragment.getString(R.string.ko_getrewarding));
            } else if (msg.what == fragment.MSG_REFRESH_LIST) {
                fragment.hideLoading2();
            } else if (msg.what == fragment.TYPE_GROW) {
                Point fromPoint = (Point) msg.obj;
                LOGGER.d("fromX:" + fromPoint.x + ", fromY;" + fromPoint.y);
                final ReceiveRewardAnimItemView tv = new ReceiveRewardAnimItemView(fragment.getActivity()
                        .getApplicationContext());
                tv.setText(String.valueOf(msg.arg1));
                tv.setImg(fragment.rewardImg);
                FrameLayout root = (FrameLayout) fragment.getHostActivity().getWindow().getDecorView();
                root.addView(tv);
                // The start point is raised by the 100px dimension above the button. If that
                // dimension is 100 pixels and the button is at (400, 900), the label starts at
                // (400, 800) and floats to (400, 700).
                int[] centerLoc = new int[]{fromPoint.x, fromPoint.y - fragment.getResources().getDimensionPixelSize(
                        R.dimen.ko_dimen_100px)};

                final int ANIM_DURATION = 1000;
                final int ANIM_DISTANCE = 100;
                AnimationSet set = new AnimationSet(true);
                TranslateAnimation translateAnim = new TranslateAnimation(centerLoc[0],
                        centerLoc[0],
                        centerLoc[1],
                        centerLoc[1] - ANIM_DISTANCE);
                // Over one second the label fades to 30% opacity while it rises by ANIM_DISTANCE
                // pixels, at a constant speed.
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.3f);
                set.addAnimation(alphaAnim);
                set.addAnimation(translateAnim);
                set.setDuration(ANIM_DURATION);
                set.setInterpolator(new LinearInterpolator());
                // The listener removes this view when the animation ends and triggers the next
                // reward.
                set.setAnimationListener(fragment.new RewardAnimListener(tv));
                tv.setAnimation(set);
                set.start();
                tv.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Does nothing without a start point or with an empty list or a null first reward, leaving
     * isRewarding untouched. Otherwise it copies the list into a fresh queue, starts the first
     * animation and plays the pickup sound once for the whole batch.
     */
    private void prepareRewardAnim2(Point fromPoint, List<Mission.MissionReward> pRewardsList) {
        if (fromPoint == null) {
            LOGGER.w("fromPoint == null");
            return;
        }
        if (pRewardsList == null || pRewardsList.isEmpty()) {
            LOGGER.w("prepareRewardAnim() pRewardsList == null");
            return;
        }
        Mission.MissionReward reward0 = pRewardsList.get(0);
        if (reward0 == null) {
            return;
        }
        isRewarding = true;
        rewardFromPoint = fromPoint;

        if (pRewardsList != null && pRewardsList.size() > 0) {
            rewardQueue = new ArrayList<Mission.MissionReward>();
            for (Mission.MissionReward mr : pRewardsList) {
                rewardQueue.add(mr);
            }
            showNextReward();
            final Application app = activity.getApplication();
            SoundPlayer.getInstance().playResource(app, R.raw.get_item);
        }
    }

    private MissionAdapter adapter;

    @Override
    protected final void onWifiStateChanged(final boolean wifiConnected) {
        super.onWifiStateChanged(wifiConnected);
    }

    @Override
    public final void onRefresh() {
        LOGGER.d("refresh " + uiType);
        // Skipped while rewards animate; showNextReward calls this again when the queue empties,
        // so a pending reload still happens afterwards.
        if (!isRewarding && needRefresh && listView != null) {
            needRefresh = false;
            if (uiType == 0) {
                missionList = MissionManager.getInstance().getPrimaryMissions();
            } else if (uiType == 1) {
                missionList = MissionManager.getInstance().getSecondaryMissions();
            }
            // The adapter is created on the first reload and only notified after that; it reads
            // missionList directly, so replacing the field is enough.
            if (adapter == null) {
                adapter = new MissionAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes rewards from the front of the queue, skipping null ones and ones with zero amount, and
     * posts the first usable one. For [A(5), B(0), C(3)] it shows A, then on A's end skips B and
     * shows C, and after C it clears isRewarding and refreshes.
     */
    private void showNextReward() {
        while (rewardQueue != null && rewardQueue.size() > 0) {
            Mission.MissionReward reward = rewardQueue.get(0);
            rewardQueue.remove(0);
            if (reward == null || reward.productNum == 0) {
                continue;
            }
            Message msg = handler.obtainMessage();
            msg.obj = rewardFromPoint;
            msg.what = TYPE_GROW;
            msg.arg1 = reward.productNum;

            String url = reward.productIcon;

            rewardImg = url;
            handler.sendMessage(msg);
            return;
        }
        isRewarding = false;
        onRefresh();
    }

    /**
     * Handles a row tap: it drops repeated taps, records the button position for the reward
     * animation, then either claims the reward or follows the mission's codeId.
     */
    private final class MissionItemClickListener implements AdapterView.OnItemClickListener {

        private long lastClick = 0;

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long curr = System.currentTimeMillis();
            // Taps less than 1.8 s apart are dropped: after a tap at t=1000 ms, one at 2500 is
            // ignored and one at 2900 is accepted. lastClick moves before the busy check, so a tap
            // ignored for being busy still restarts the window.
            if (curr - lastClick < 1800) {
                return;
            }
            lastClick = curr;

            LOGGER.d("onListItemClick");
            if (isWaitingReward || isRewarding) {
                return;
            }
            int pos = listView.getFirstVisiblePosition();
            listView.getChildAt(position - pos);
            MissionItemButton _btn = (MissionItemButton) view.findViewById(R.id.mission_list_take_action_btn);
            int[] loc = new int[2];
            if (_btn != null) {
                _btn.getLocationOnScreen(loc);
            }
            // If the row has no action button, the point stays (0, 0).
            clickPoint = new Point(loc[0], loc[1]);
            // Tapping the footer gives a position equal to the list size and ends here.
            if (null == missionList || missionList.size() <= position) {
                return;
            }
            Mission mission = missionList.get(position);
            FragmentActivity hostActivity = getActivity();
            if (!NetWorkManager.getInstance().hasNetwork() || mission == null || hostActivity == null) {
                return;
            }
            String logKey = "home_mission_list_index_" + position + "_type_" + uiType;
            StatsReporter.getInstance().onEvent(logKey);
            int codeId = mission.codeId;
            //已完成可领奖的任务
            if (mission.stepStatus == 1) {
                if (MissionManager.isSpecialType(mission.codeId)
                        && mission.checked) {
                    RequestKey rk = new RequestKey(mission.codeId);
                    // Code 11 reports against the card game id that matches the account's status.
                    if (mission.codeId == 11) {
                        rk.userId = getCardGameId();
                    }
                    MissionManager.getInstance().reportMission(rk, true);
                } else {
                    MissionManager.getInstance().getMissionReward(mission.missionId, 0);
                }
                // The loading hint is delayed and isWaitingReward blocks taps until onRewardGot
                // runs.
                handler.sendEmptyMessageDelayed(MSG_SHOW_REWARD, 300);
                isWaitingReward = true;
            } else {
                // Missions not yet finished send the user to where the mission is done; unknown
                // codes do nothing.
                switch (codeId) {
                    case 9:
                        HomeActivity loginActivity = (HomeActivity) getHostActivity();
                        AccountManager.getInstance().login(loginActivity, Flags.FlagHolder.getMaxCount(), loginActivity);
                        break;
                    case 4:
                        int gameId = mission.gameId;
                        Game game = KoGameManager.getInstance().getGameById(gameId);
                        if (game != null) {
                            if (KoGameManager.getInstance().isGameInstalled(gameId)) {
                                GameLauncher.startGame(getHostActivity(), game, "任务列表", 0);
                            } else {
                                // A game that is unknown or not installed falls back to fetching
                                // its details and opening the detail page.
                                requestGameInfo(getActivity(), gameId, getListKey());
                            }
                        } else {
                            requestGameInfo(getActivity(), gameId, getListKey());
                        }
                        break;
                    case 5:
                        UserAccountManager userAccount = UserAccountManager.getAccountDirectory();
                        //1:判断当前网络是否可用 -- 可用则继续；不可用则提示注意网络状态
                        //2:判断当前是否登录 -- 未登录则提示登录；已登录则继续
                        if (userAccount.isLogin()) {
                            if (NetWorkManager.getInstance().hasNetwork()) {
                                //拼接WebViewUrl
                                final AppInfo2 mAppInfo2 = AppInfo2.getInstance();
                                mAppInfo2.init();
                                int versionCode = AppUtils.getVersionCode(getHostActivity());
                                String versionName = AppUtils.getVersionName(getHostActivity());
                                String channelName = AppUtils.getKOChannel(getHostActivity());
                                String token = userAccount.getLoginUserToken();
                                String nickName = userAccount.getLoginUserNickName();
                                int userId = userAccount.getLoginUserId();
                                //得到用户名：昵称_用户ID
                                String userName = nickName + "_" + userId;
                                // The forum login address carries the user's id, token, encoded
                                // display name, app version and channel; only the name is
                                // URL-encoded.
                                String url = "https://club.example/member.php?gameID=0&userID=" + userId + "&token=" + token + "&userName=" + Uri.encode(userName) + "&pid=13" + "&version=" + versionCode + "&versionName=" + versionName + "&channel=" + channelName + "&mod=logging&action=login&mobile=2";
                                //调用启动WebView的工具类
                                WebViewActivity.startWithLoginCheck(getHostActivity(), getString(R.string.ko_home_user_ribune), url, true);
                            } else {
                                ToastUtils.showToast(getHostActivity(), R.string.ko_worse_network);
                            }
                        } else {
                            ToastUtils.showToast(getHostActivity(), R.string.ko_tip_show_account_not_login);
                        }
                        break;
                    case 6:
                        UserInfoActivity.start(hostActivity);
                        break;
                    case 8:
                        UserHomeActivity.launch(getActivity(), UserAccountManager.getAccountDirectory().getLoginUserId());
                        // The wallet tab is selected 300 ms after starting the user home page,
                        // through the host activity, which is cast to HomeActivity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity activity = (HomeActivity) getHostActivity();
                                activity.selectWalletTab();
                            }
                        }, 300);

                        break;
                    case 12:
                        HomeActivity actvity = (HomeActivity) getActivity();
                        actvity.selectWalletTab();
                        break;
                    case 11:
                        int cardGameId = MissionFragment.getCardGameId();
                        Game game2 = KoGameManager.getInstance().getGameById(cardGameId);
                        if (game2 != null) {
                            if (KoGameManager.getInstance().isGameInstalled(cardGameId)) {
                                GameLauncher.startGame(getHostActivity(), game2, "任务列表", 0);
                                RequestKey rk2 = new RequestKey(11, cardGameId);
                                // The card-game mission is reported right after a successful
                                // launch; nothing is reported when only the detail page is opened.
                                MissionManager.getInstance().reportMission(rk2, true);
                            } else {
                                requestGameInfo(getActivity(), cardGameId, getListKey());
                            }
                        } else {
                            requestGameInfo(getActivity(), cardGameId, getListKey());
                        }
                        break;
                    case 13:
                        //钱包点击响应
                        HomeActivity activity2 = (HomeActivity) getActivity();
                        activity2.selectWalletTab();
                        break;
                    case 14:
                        int gameId2 = mission.gameId;
                        Game game2n = KoGameManager.getInstance().getGameById(gameId2);
                        if (game2n != null && KoGameManager.getInstance().isGameInstalled(game2n.getID())) {
                            // Code 14 launches with its own source label and numeric argument,
                            // unlike code 4.
                            GameLauncher.startGame(getHostActivity(), game2n, "Mission_Guide_Play", 16);
                        } else {
                            requestGameInfo(getActivity(), gameId2, getListKey());
                        }
                        break;
                    default:
                        break;
                }
            }

        }

    }


    /**
     * Returns one of two fixed game ids, depending on whether the account status equals
     * "CHESS_CARDS".
     */
    private static int getCardGameId() {
        final UserAccountManager account = UserAccountManager.getAccountDirectory();
        return ("CHESS_CARDS".equals(account.status) ? 200517 : 200211);
    }

    /**
     * 任务列表Adapter
     */
    private final class MissionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return missionList == null ? 0 : missionList.size();
        }

        @Override
        public Object getItem(int position) {
            return missionList == null ? null : missionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused; the show type is applied only when a row is first created, which works
         * because uiType is fixed for the fragment's life.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MissionItemView missionItemView;
            if (convertView == null) {
                missionItemView = new MissionItemView(getActivity());
                missionItemView.setShowType(uiType);
                convertView = missionItemView;
            } else {
                missionItemView = (MissionItemView) convertView;
            }
            if (missionList != null) {
                missionItemView.setMissionEntry(missionList.get(position));
            }
            return convertView;
        }
    }


    /**
     * Ends the detail request begun in requestGameInfo: every outcome hides its loading hint,
     * failures show a toast, and a non-empty answer opens the game detail page.
     */
    private final class GameInfoRequestCallback extends SimpleRequestCallback<GameDetail> {
        private String tag = "";

        public GameInfoRequestCallback(String listKey) {
            tag = listKey;
        }

        @Override
        public void onRequestError(int errorCode, String errorMessage) {
            hideLoading2();
            super.onRequestError(errorCode, errorMessage);
            LOGGER.e("onRequestError");
            ToastUtils.showToast(getActivity(), getString(R.string.ko_game_record_download_msg_fail));
        }

        @Override
        public void onResponseFailure(Response response) {
            hideLoading2();
            super.onResponseFailure(response);
            LOGGER.e("onResponseFailure");
            ToastUtils.showToast(getActivity(), getString(R.string.ko_game_record_download_msg_fail));
        }

        @Override
        public void onResponseSucceed(Response response) {
            hideLoading2();
            if (response == null || response.data == null) {
                LOGGER.e("response is empty");
            } else {
                LOGGER.d("onResponseSucceed");
                GameDetailActivityS.openDetail(getActivity(), ((GameDetail) response.data).toGame(), "");
            }
        }
    }

    /**
     * Shows a loading hint, then posts the game id with app and user details as plain parameters
     * and parses the plain response as GameDetail; GameInfoRequestCallback hides the hint.
     */
    private void requestGameInfo(Context context, int gameId, String tag) {
        showLoading(getActivity().getString(R.string.ko_query_mission_msg));
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/getOnlineGameInfo.do";
        RawRequest request = new RawRequest(url);
        request.isParamRequireEncrypt = false;
        request.put("pid", 13);
        request.put("channel", AppUtils.getKOChannel(context));
        request.put("version", AppUtils.getVersionCode(context));
        request.put("versionName", AppUtils.getVersionName(context));
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("gameID", gameId);
        LOGGER.d("url = " + request.getFullUrl());
        ResultWorker<GameDetail> worker = new ResultWorker<GameDetail>();
        worker.isResponseEncrypted = false;
        worker.doPostRequest(context, request, GameDetail.class, new GameInfoRequestCallback(tag));
    }

    private String getListKey() {
        return "home_mission_list_index_" + uiType;
    }

    private final int EMPTY_VIEW_NULL_LIST = 1;//无任务类型时的界面类型
    private final int EMPTY_VIEW_ALL_FINISHED = 2;//所有的任务都完成了的界面类型
    int emptyViewType = EMPTY_VIEW_NULL_LIST;//有可能需要切换

    /**
     * Chooses which layout the list shows when it has no items; it does nothing before the view
     * exists.
     */
    final void updateEmptyView() {
        if (null != listView) {
            if (emptyViewType == EMPTY_VIEW_NULL_LIST) {
                listView.setEmptyView(nullListLayout);
            } else if (emptyViewType == EMPTY_VIEW_ALL_FINISHED) {
                listView.setEmptyView(allFinishedLayout);
            }
        }
    }

    @Override
    public final String getTagName() {
        String clsName;
        switch (uiType) {
            case 0:
                clsName = "MissionFragment_DAILY";
                break;
            case 1:
                clsName = "MissionFragment_GROW";
                break;
            case 2:
                clsName = "MissionFragment_ACTIVE";
                break;
            default:
                clsName = "MissionFragment";
                break;
        }
        return clsName;
    }


    private final int EMPTY_VIEW_DEFAULT = 2;

    /**
     * @param uiType 任务类型
     * @return MissionFragment
     */
    public static MissionFragment newInstance(int uiType) {
        MissionFragment distributionFragment = new MissionFragment();
        Bundle args = new Bundle();
        args.putInt("ui_type", uiType);
        distributionFragment.setArguments(args);
        return distributionFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Arguments win; saved state is only used when no arguments were set.
            uiType = args.getInt("ui_type");
        } else if (savedInstanceState != null) {
            uiType = savedInstanceState.getInt("ui_type");
        }
        // An empty list makes the adapter count zero until the first reload.
        this.missionList = new ArrayList<Mission>();
        this.handler = new MissionHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mission_list_fragment, null);
        listView = (ListView) view.findViewById(R.id.ko_mission_listview);
        nullListLayout = (LinearLayout) view.findViewById(R.id.ko_mission_null_list_lyt);//无任务情况
        allFinishedLayout = (RelativeLayout) view.findViewById(R.id.ko_mission_all_fnsh_lyt);//完成所有任务情况
        //点击空白处,不做业务逻辑
        allFinishedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        emptyToGameButton = (Button) view.findViewById(R.id.ko_mission_empty_to_game);
        listView.setOnItemClickListener(new MissionItemClickListener());
        emptyToGameButton.setOnClickListener(new EmptyButtonClickListener());

        // 设置底部的View
        View footerView = LayoutInflater.from(getHostActivity()).inflate(R.layout.ko_listview_footer_view, listView, false);
        // The footer is added here, before onRefresh sets the adapter, which older ListView
        // versions require.
        listView.addFooterView(footerView);

        updateEmptyView();
        return view;
    }


    @Override
    public void onDestroy() {
        // Drops pending reward, loading and animation messages so none run after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the reward sound started by prepareRewardAnim2.
        SoundPlayer.getInstance().stop();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reloads the list, if flagged, each time the fragment comes back.
        onRefresh();
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for onCreate's fallback when the fragment has no arguments.
        outState.putInt("ui_type", uiType);
    }

}
