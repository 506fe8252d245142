/*
 * Shows the logged-in user's race history for one game, or for all games when the game id is 0.
 * launch checks the network and packs the game id and the start-from string into the intent.
 * onCreate reads them back, sets up the action bar and calls loadRecords; onRetryRequested calls
 * loadRecords again. loadRecords posts an unencrypted request carrying the user id, token and game
 * id. On success it fills the ListView with a RecordAdapter over the returned array or shows the
 * no-data view; a failed response or a request error shows the network-failure view.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.RaceHistory;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.RaceRecordItemView;

/**
 * 比赛记录列表。排位赛、比赛大厅、个人主页和通知打开它；gameId 为 0 表示全部游戏。
 */
public class RaceRecordListActivity extends KoCoreBaseActivity {

    private static final Logger LOG = Logger.getLogger(RaceRecordListActivity.class);

    /**
     * launch writes these keys and onCreate reads them, so renaming one breaks the other.
     */
    public static final String EXTRA_GAME_ID = "game_id";
    public static final String EXTRA_START_FROM = "start_from";

    private int gameId;
    private String startFrom;

    /**
     * Opens the record list. Without network only a toast is shown. A context that is not an
     * Activity (a notification) starts it in a new task.
     */
    public static void launch(Context context, int gameId, String startFrom) {
        // With no network the check runs before any intent is built, so nothing is started and the
        // toast appears in the caller's context.
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(context, R.string.ko_network_not_available);
            return;
        }
        Intent intent = new Intent(context, RaceRecordListActivity.class);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        intent.putExtra(EXTRA_START_FROM, startFrom);
        // Android rejects startActivity from a context that is not an Activity unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is sent as gameID 0 and so asks for every game.
        gameId = getIntent().getIntExtra(EXTRA_GAME_ID, 0);
        startFrom = getIntent().getStringExtra(EXTRA_START_FROM);
        LOG.d("onCreate gameId=" + gameId + " from " + startFrom);
        setContentView(R.layout.activity_race_record_list);
        initActionBar();
        updateActionBarTitle(getString(R.string.ko_race_record_title));
        // Runs after setContentView because the success callback looks up race_record_list in this
        // layout.
        loadRecords();
    }

    @Override
    protected void onRetryRequested() {
        loadRecords();
    }

    /**
     * 请求当前用户的比赛记录（gameId 为 0 时全部游戏），收到后逐条用 RaceRecordItemView 显示；没有记录时显示无数据界面
     */
    private void loadRecords() {
        KORequestWorker<RaceHistory> worker = new KORequestWorker<RaceHistory>();
        worker.isResponseEncrypted = false;
        KORequest request = new KORequest(ServerConfigsManager.getServerConfigs().snsKoboxServer
                + "/arena/mp/race/getRaceHistory.do", false);
        request.isParamRequireEncrypt = false;
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("gameID", gameId);
        worker.doPostRequest(this, request, RaceHistory.class, new SimpleRequestCallback<RaceHistory>(this) {
            @Override
            public void onResponseSucceed(Response<RaceHistory> response) {
                // A null response is handled like an empty list and shows the no-data view.
                RaceHistory history = response == null ? null : response.data;
                if (history == null || history.list == null || history.list.length == 0) {
                    showNoDataView(getString(R.string.ko_race_record_empty));
                } else {
                    ((ListView) findViewById(R.id.race_record_list)).setAdapter(new RecordAdapter(history.list));
                }
            }

            @Override
            public void onResponseFailure(Response<RaceHistory> response) {
                // super runs first so the base callback's own handling still happens; the failure
                // view is then shown on top.
                super.onResponseFailure(response);
                showNetworkFail();
            }

            @Override
            public void onRequestError(int errorCode, String errorMessage) {
                super.onRequestError(errorCode, errorMessage);
                showNetworkFail();
            }
        });
    }

    /**
     * Static, so it holds no reference to the activity; it keeps the array it was given, and each
     * success sets a new adapter that replaces the old list instead of adding to it.
     */
    private static final class RecordAdapter extends BaseAdapter {
        private final RaceHistory.RaceHistoryItem[] records;

        RecordAdapter(RaceHistory.RaceHistoryItem[] records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.length;
        }

        @Override
        public Object getItem(int position) {
            return records[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are only valid for the current array.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast of convertView is sound because this adapter only ever creates
            // RaceRecordItemView rows.
            RaceRecordItemView item = convertView != null ? (RaceRecordItemView) convertView
                    : new RaceRecordItemView(parent.getContext());
            item.setEntry(records[position]);
            return item;
        }
    }
}
