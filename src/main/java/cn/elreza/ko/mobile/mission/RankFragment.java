/*
 * Shows one leaderboard page: a list of ranked users plus a pinned row for the logged-in user,
 * with the board kind fixed by the "ui_type" argument (1, 2 or 3). requestData posts to the server
 * endpoint for that type. RankRequestCallback stores the returned list and own entry, switches
 * between the content and empty layouts, and binds RankAdapter and the pinned row. The requesting
 * flag blocks overlapping non-quick requests until afterResponseEnd clears it. A registry
 * listener, added in onCreate and removed in onDestroy, clears the data and refetches, and a Wi-Fi
 * state change also asks for a quick fetch.
 */
package cn.elreza.ko.mobile.mission;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.UserHomeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.helper.CallbackRegistry;
import cn.elreza.ko.mobile.mail.RequestCallbackManager;
import cn.elreza.ko.mobile.vo.RankList;
import cn.elreza.ko.mobile.widgets.ActiveRankItemView;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.FragmentActivity;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.widgets.AvatarFrameImageView;

import java.util.List;

public class RankFragment extends AbstractGameFragment {
    private static final Logger LOGGER = Logger.getLogger(RankFragment.class);

    /**
     * The logged-in user's own entry from the last response that carried one; updateMyRank and the
     * pinned row's click read it, and only RankDataObserver sets it back to null.
     */
    RankList.RankEntry myRankEntry;
    private ListView listView;
    /**
     * Null until a response with a non-empty list arrives. While null, a quick requestData goes
     * out and the adapter reports zero rows. An empty response leaves the previous list in place.
     */
    private List<RankList.RankEntry> rankList = null;
    private AvatarFrameImageView myAvatarView;
    int uiType;// 1 为胜场榜，2 为富豪榜，3 为活跃榜
    /**
     * Set when a request starts and cleared in afterResponseEnd; non-quick requestData calls are
     * skipped while it is set, and onResume's delayed check reads it.
     */
    private boolean requesting = false;
    /**
     * Built in onCreate from uiType and wrapped with requestCallback in every request; a non-quick
     * request is skipped while it is still null.
     */
    private RequestCallbackManager dataManager;
    private RankRequestCallback requestCallback = new RankRequestCallback();
    private RankDataObserver dataObserver = new RankDataObserver();
    private RankAdapter rankAdapter;
    private TextView myNameView;
    private TextView myRankNumView;
    private TextView myLocationView;
    private TextView sortFieldNameView;
    private TextView sortFieldValueView;
    /**
     * Assigned only in newInstance and not kept in the arguments bundle, so a fragment rebuilt by
     * the framework through the empty constructor has none and the empty-state button does
     * nothing.
     */
    private OnRankActionListener actionListener;
    private LinearLayout emptyLayout;
    private View contentLayout;
    private View myRankItemView;
    private Button emptyToGameButton;

    /**
     * The board type goes into the arguments so onCreate can read it again after the framework
     * recreates the fragment.
     */
    public static RankFragment newInstance(int type, OnRankActionListener listener) {
        RankFragment rankFragment = new RankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ui_type", type);
        rankFragment.setArguments(bundle);
        rankFragment.actionListener = listener;
        return rankFragment;
    }

    public interface OnRankActionListener {
        void onRankEmptyClick();
    }

    @Override
    protected final void onWifiStateChanged(boolean connected) {
        super.onWifiStateChanged(connected);
        requestData(true);
    }

    /**
     * Fills the pinned row from myRankEntry and does nothing when there is no entry. The value and
     * label follow uiType: win count for 1, coupon for 2, continuous days for 3, and an unknown
     * type is logged.
     */
    public final void updateMyRank() {
        RankList.RankEntry entry = myRankEntry;
        if (entry != null) {
            myAvatarView.showAvatarImage(R.drawable.home_my_one);
            myAvatarView.showAvatarImage(entry.avatar);
            myNameView.setText(entry.nickname);
            myLocationView.setText("  " + entry.lastLoginLocation);
            myRankNumView.setText("" + entry.rank.getValue());
            int value = 0;
            int desc = 0;
            switch (uiType) {
                case 1:
                    value = entry.winCount.getValue();
                    desc = R.string.ko_active_rank_win_count_desc;
                    break;
                case 2:
                    value = entry.coupon.getValue();
                    desc = R.string.ko_active_rank_forbes_count;
                    break;
                case 3:
                    value = entry.continuous.getValue();
                    desc = R.string.ko_active_rank_active_date_count;
                    break;
                default:
                    LOGGER.e("type error");
                    break;
            }
            sortFieldValueView.setText(String.valueOf(value));
            sortFieldNameView.setText(desc);
            // Ranks under 500 show as the number and anything from 500 up shows "500+", e.g. 37
            // gives "37" while 500 or 812 gives "500+"; this replaces the raw number written
            // earlier in the method.
            int rank = entry.rank.getValue();
            myRankNumView.setText(rank < 500 ? String.valueOf(rank) : "500+");
        }
    }

    @Override
    public final String getTagName() {
        String tag = "RankFragment";
        switch (uiType) {
            case 1:
                tag = "RankFragment_COMBAT";
                break;
            case 2:
                tag = "RankFragment_FORBES";
                break;
            case 3:
                tag = "RankFragment_ACTIVE";
                break;
            default:
                break;
        }
        return tag;
    }

    public RankFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            uiType = args.getInt("ui_type");
        } else if (savedInstanceState != null) {
            uiType = savedInstanceState.getInt("ui_type");
        }
        dataManager = new RequestCallbackManager(uiType);
        // Stays registered until onDestroy, so registry events reach this fragment even while its
        // view is destroyed.
        CallbackRegistry.getInstance().listeners.add(dataObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rank_fragment, null);
        listView = (ListView) contentView.findViewById(R.id.ko_rank_listview);
        // A blank footer with a fixed height is added after the rows. Because it counts as a list
        // position, a click on it arrives with position equal to rankList.size(), which
        // ItemClickListener ignores.
        View footer = new View(getActivity());
        int height = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_188px);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        footer.setLayoutParams(params);
        listView.addFooterView(footer);
        myAvatarView = (AvatarFrameImageView) contentView.findViewById(R.id.game_rank_my_rank_iv_avatar);
        myNameView = (TextView) contentView.findViewById(R.id.game_rank_my_rank_tv_name);
        myLocationView = (TextView) contentView.findViewById(R.id.game_rank_my_rank_tv_location);
        sortFieldNameView = (TextView) contentView.findViewById(R.id.game_rank_my_rank_tv_sort_field_name);
        sortFieldValueView = (TextView) contentView.findViewById(R.id.game_rank_my_rank_tv_sort_field_value);
        myRankNumView = (TextView) contentView.findViewById(R.id.game_rank_my_rank_tv_rankNum);
        // The avatar opens the logged-in user's home using the account directory, not myRankEntry,
        // so it works before any rank data arrives.
        myAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(getActivity(), UserAccountManager.getAccountDirectory().getLoginUserId());
            }
        });

        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ko_rank_empty_lyt);
        emptyToGameButton = (Button) contentView.findViewById(R.id.ko_rank_empty_to_game);
        contentLayout = contentView.findViewById(R.id.ko_rank_content_lyt);
        myRankItemView = contentView.findViewById(R.id.ko_active_my_rank_item);
        listView.setOnItemClickListener(new ItemClickListener());
        emptyToGameButton.setOnClickListener(new EmptyButtonListener());
        // The pinned-row click is ignored without network or without an own entry. Otherwise it
        // reports an event ending in the board type, e.g. "home_rank_my_rank_2", and opens that
        // user's home.
        myRankItemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                RankList.RankEntry myEntry = myRankEntry;
                NetWorkManager networkManager = NetWorkManager.getInstance();
                if (!networkManager.hasNetwork()) {
                    return;
                } else if (myEntry == null) {
                    return;
                } else {
                    String eventType = "home_rank_my_rank_" + uiType;
                    StatsReporter seader = StatsReporter.getInstance();
                    seader.reportEvent(eventType);
                    UserHomeActivity.launch((Context) RankFragment.this.getActivity(), myEntry.userId.getValue());
                }
            }
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallbackRegistry.getInstance().listeners.remove(dataObserver);
    }

    /**
     * A normal call (quick false) runs only when no request is in flight and dataManager exists. A
     * quick call runs only when no list is loaded, whatever the in-flight flag says. For example,
     * quick=true with a loaded list does nothing, and quick=false while requesting does nothing.
     * Each type posts the user id and token to its own endpoint, with encryption turned off for
     * both the parameters and the response.
     */
    public final void requestData(boolean quick) {
        if ((!requesting && !quick && dataManager != null) || (quick && rankList == null)) {
            requesting = true;
            switch (uiType) {
                case 1: {
                    KORequestWorker worker = new KORequestWorker<>();
                    worker.isResponseEncrypted = false;
                    String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/getCombatList.do";
                    KORequest request = new KORequest(url, false);
                    request.isParamRequireEncrypt = false;
                    request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
                    request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
                    FragmentActivity activity = getActivity();
                    worker.doPostRequest(activity, request, RankList.class,
                            new RequestCallbackManager.WeakCallbackWrapper(dataManager, requestCallback));
                    break;
                }
                case 2: {
                    KORequestWorker worker = new KORequestWorker<>();
                    worker.isResponseEncrypted = false;
                    String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/getForbesList.do";
                    KORequest request = new KORequest(url, false);
                    request.isParamRequireEncrypt = false;
                    request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
                    request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
                    FragmentActivity activity = getActivity();
                    worker.doPostRequest(activity, request, RankList.class,
                            new RequestCallbackManager.WeakCallbackWrapper(dataManager, requestCallback));
                    break;
                }
                case 3: {
                    KORequestWorker worker = new KORequestWorker<>();
                    worker.isResponseEncrypted = false;
                    String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/getActiveRankList.do";
                    KORequest request = new KORequest(url, false);
                    request.isParamRequireEncrypt = false;
                    request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
                    request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
                    FragmentActivity activity = getActivity();
                    worker.doPostRequest(activity, request, RankList.class,
                            new RequestCallbackManager.WeakCallbackWrapper(dataManager, requestCallback));
                    break;
                }
                // Other types send nothing, and requesting stays set because no callback will
                // reset it.
                default:
                    break;
            }
        }
    }


    /**
     * On a registry event, clears both the list and the own entry, shows the empty layout and asks
     * for a quick refetch. updateMyRank returns at once here because the entry is null, so the
     * pinned row keeps its old text until the new response arrives.
     */
    private class RankDataObserver implements CallbackRegistry.Listener {
        @Override
        public final void onEvent() {
            rankList = null;
            myRankEntry = null;
            setContentVisible(false);
            updateMyRank();
            requesting = false;
            requestData(true);
        }
    }

    /**
     * Keeps exactly one of the empty layout and the content layout visible.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private class RankRequestCallback extends SimpleRequestCallback<RankList> {
        @Override
        public void onResponseSucceed(Response<RankList> response) {
            RankList data = response.data;
            if (data != null) {
                // A response without myRank keeps the previous own entry.
                if (data.myRank != null) {
                    myRankEntry = data.myRank;
                }
                // An empty or missing list shows the empty layout but leaves rankList unchanged,
                // so the hidden adapter still holds the old rows.
                if (data.list == null || data.list.isEmpty()) {
                    setContentVisible(false);
                } else {
                    setContentVisible(true);
                    rankList = data.list;
                }
                // The adapter is created on the first successful response and only notified after
                // that. It reads rankList directly, so replacing the field is enough.
                if (rankAdapter == null) {
                    rankAdapter = new RankAdapter();
                    listView.setAdapter(rankAdapter);
                } else {
                    rankAdapter.notifyDataSetChanged();
                }
                updateMyRank();
            }
        }

        @Override
        public void onResponseFailure(Response<RankList> response) {
            super.onResponseFailure(response);
        }

        @Override
        public void onRequestError(int requestCode, String errorMessage) {
            super.onRequestError(requestCode, errorMessage);
        }

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            if (requesting) {
                requesting = false;
            }
            hideLoading2();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requesting && isResumed()) {
                    showLoading(getString(R.string.ko_loading_text_get_rank));
                }
            }
        }, 400l);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate recover uiType when no arguments are present.
        outState.putInt("ui_type", uiType);
    }

    /**
     * Reads the outer rankList on every call, so a notifyDataSetChanged after the field changes
     * redraws the new data.
     */
    private class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rankList == null ? 0 : rankList.size();
        }

        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // setShowType runs only when a row is first built; a recycled row already has this
            // fragment's uiType, which is the same for every row.
            ActiveRankItemView container = null;
            if (convertView == null) {
                container = new ActiveRankItemView(getActivity());
                container.setShowType(uiType);
                convertView = container;
            } else {
                container = (ActiveRankItemView) convertView;
            }
            container.setActiveRankEntry(rankList.get(position), false);
            return convertView;
        }
    }

    /**
     * Passes the empty-state button click to the listener given in newInstance, and does nothing
     * when there is none.
     */
    private class EmptyButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onRankEmptyClick();
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the list size are ignored, such as the footer: with 20 entries
            // the footer is position 20.
            if (position < rankList.size()) {
                RankList.RankEntry rankEntry = rankList.get(position);
                NetWorkManager networkManager = NetWorkManager.getInstance();
                if (!networkManager.hasNetwork()) {
                    return;
                } else if (rankEntry == null) {
                    return;
                } else {
                    // The event name carries the type and position, e.g. type 1, position 3 gives
                    // "home_rank_list_1_3".
                    String eventType = "home_rank_list_" + uiType + "_" + position;
                    StatsReporter s = StatsReporter.getInstance();
                    s.reportEvent(eventType);
                    UserHomeActivity.launch((Context) RankFragment.this.getActivity(), rankEntry.userId.getValue());
                }
            }
        }
    }
}
