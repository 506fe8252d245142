/*
 * Lists every race in a hall screen and keeps each race's pending count updated from an event bus.
 * onCreate sets the layout, wires views in initActionBar and activates an OnlineNumberTask on
 * EventBus. Each onResume asks RaceManager for the full race list, and HallRequestCallback refills
 * raceList in place and registers HallEventListener with the task. HallAdapter holds that same
 * list object, so refilling it is enough before notifyDataSetChanged. HallEventListener writes
 * JackpotResult numbers into rows with a matching gameId, and onDestroy unregisters it.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.elreza.ko.arena.task.OnlineNumberTask;
import cn.elreza.ko.entry.JackpotResult;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.vo.RaceDetail;
import cn.elreza.ko.mobile.widgets.RaceHallItemView;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.widgets.NetworkAbnormalView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class RaceHallActivity extends KoCoreBaseActivity {

    private static final Logger logger = Logger.getLogger(RaceHallActivity.class);

    private NetworkAbnormalView networkView;

    private HallAdapter hallAdapter;

    private View emptyView;

    private OnlineNumberTask raceEventListener = null;

    private HallEventListener eventCallback = new HallEventListener(this);

    /**
     * Never reassigned, only cleared and refilled, because HallAdapter keeps a reference to this
     * exact list.
     */
    private ArrayList<RaceDetail> raceList = new ArrayList<>();

    /**
     * Starts this activity when given a non-null context and does nothing otherwise.
     */
    public static void clearInputMethodViews(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, RaceHallActivity.class);
            context.startActivity(intent);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    private void requestRaceList() {
        RaceManager.getInstance().requestAllRaceList(this, new HallRequestCallback());
    }

    /**
     * On reconnect it refetches only when the list is empty. On disconnect it hides the empty
     * view, shows the network view and stops the loading indicator.
     */
    @Override
    protected final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        if (isConnected) {
            if (raceList == null || raceList.size() == 0) {
                requestRaceList();
            }
            networkView.setVisibility(View.GONE);
        } else {
            hideEmptyView();
            networkView.setVisibility(View.VISIBLE);
            super.hideShankLoading();
        }
    }

    /**
     * Ends by showing the loading indicator, which HallRequestCallback takes down in onFailed or
     * onComplete.
     */
    @Override
    protected final void initActionBar() {
        ListView listView = (ListView) findViewById(R.id.race_hall_list);
        networkView = (NetworkAbnormalView) findViewById(R.id.game_rank_list_v_network_view);
        networkView.addRefreshRunnable(new HallRetryTask());
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);

        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setActionBarTitle(getString(R.string.ko_race_hall_title));
        actionBar.setBackButtonListener(true, this);
        actionBar.setRigthtBtnVisibility(true);
        actionBar.setRightButton(R.drawable.btn_exchange_record_list_selector, getResources().getDimensionPixelOffset(R.dimen.ko_dimen_64px), "");

        hallAdapter = new HallAdapter(raceList);
        listView.setAdapter(hallAdapter);
        findViewById(R.id.ko_action_iv_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaceRecordListActivity.launch(RaceHallActivity.this, 0, "RaceHallAct");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes raceList directly, and a throwaway Game is built
                // only to carry the race's gameId.
                RaceDetail r = raceList.get(position);
                Game game = new Game();
                game.setID(r.gameId);
                BattleDetailActivity.start(RaceHallActivity.this, game.getID(), r.raceId, "RaceHallActivity");
            }
        });
        showShankLoading(false, getString(R.string.ko_load_more));
    }

    /**
     * 显示背景空界面的View.
     */
    public final void showEmptyView() {
        // The stub is inflated only once. The button listener and the empty-list text are set
        // then, because those views exist only after inflation.
        if (emptyView == null) {
            emptyView = ((ViewStub) findViewById(R.id.point_race_rank_empty_view)).inflate();
            findViewById(R.id.game_rank_empty_btn_start_battle_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RaceHallActivity.this.finish();
                }
            });
            TextView emptyText = (TextView) findViewById(R.id.game_rank_empty_tv_tips);
            emptyText.setText(R.string.ko_race_hall_empty);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race_hall);

        // Initialize all views and add listener.
        initActionBar();

        // The task is created once per activity and activated on the bus. Results reach the screen
        // only after HallEventListener is registered in onLoaded.
        if (raceEventListener == null) {
            raceEventListener = new OnlineNumberTask(this);
        }

        EventBus.getInstance().activate(raceEventListener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the bus listener so results stop arriving after the activity is gone.
        super.onDestroy();
        if (raceEventListener != null) {
            EventBus.getInstance().unregisterListener(raceEventListener, eventCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is requested on every resume, so coming back to this screen refreshes the
        // races.
        requestRaceList();
    }

    private final class HallRequestCallback implements RaceManager.RaceListListener {

        @Override
        public void onFailed() {
            showEmptyView();
            RaceHallActivity.this.hideShankLoading();
        }

        /**
         * The list is refilled in place, and an empty result shows the empty view. The bus
         * listener is registered and the adapter notified whenever the adapter exists, even for an
         * empty list.
         */
        @Override
        public void onLoaded(RaceDetail[] data) {
            raceList.clear();
            Collections.addAll(raceList, data);
            if (raceList.size() == 0) {
                showEmptyView();
            }
            if (hallAdapter != null) {
                if (raceList.size() != 0) {
                    hideEmptyView();
                }
                EventBus.getInstance().registerListener(raceEventListener, eventCallback);
                hallAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onComplete() {
            RaceHallActivity.this.hideShankLoading();
        }

    }

    /**
     * getItem and getItemId return fixed values, so the click handler reads raceList itself
     * instead of asking the adapter.
     */
    private final class HallAdapter extends BaseAdapter {

        private ArrayList<RaceDetail> items;

        private HallAdapter(ArrayList<RaceDetail> data) {
            items = data;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled row view is reused when one is given, and each row is refreshed from its
         * RaceDetail through upDateUI.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            RaceDetail r = items.get(position);
            RaceHallItemView itemView;
            if (view != null) {
                itemView = (RaceHallItemView) view;
            } else {
                itemView = new RaceHallItemView(RaceHallActivity.this);
            }
            itemView.upDateUI(r);
            return itemView;
        }

    }


    private final class HallRetryTask implements Runnable {

        @Override
        public void run() {
            requestRaceList();
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so a registration on the bus
     * does not keep the activity alive.
     */
    private static final class HallEventListener extends EventBus.Listener {

        private WeakReference<RaceHallActivity> activityRef;

        private HallEventListener(RaceHallActivity act) {
            activityRef = new WeakReference<RaceHallActivity>(act);

        }

        @Override
        public void onData(Class<? extends ResultSource> key, Object source) {
            if (activityRef != null && activityRef.get() != null) {
                JackpotResult[] results = (JackpotResult[]) source;
                if (results != null) {
                    RaceHallActivity act = activityRef.get();
                    if (act != null) {
                        if (act.hallAdapter != null) {
                            // Each result updates every row with the same gameId. For example, two
                            // races for game 7 both take that result's number, and the list is
                            // redrawn once after all results are applied.
                            for (JackpotResult r : results) {
                                ArrayList<RaceDetail> datas = act.hallAdapter.items;
                                if (datas != null) {
                                    for (RaceDetail d : datas) {
                                        if (d.gameId == r.gameId) {
                                            d.pendingFlag = r.number;
                                        }
                                    }
                                }
                            }
                            act.hallAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
