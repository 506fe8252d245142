package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.ToastUtils;

/**
 * 比赛记录列表。排位赛、比赛大厅、个人主页和通知打开它；gameId 为 0 表示全部游戏。
 */
public class RaceRecordListActivity extends KoCoreBaseActivity {

    private static final Logger LOG = Logger.getLogger(RaceRecordListActivity.class);

    public static final String EXTRA_GAME_ID = "game_id";
    public static final String EXTRA_START_FROM = "start_from";

    private int gameId;
    private String startFrom;

    /**
     * Opens the record list. Without network only a toast is shown. A context that is not an
     * Activity (a notification) starts it in a new task.
     */
    public static void launch(Context context, int gameId, String startFrom) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(context, R.string.ko_network_not_available);
            return;
        }
        Intent intent = new Intent(context, RaceRecordListActivity.class);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        intent.putExtra(EXTRA_START_FROM, startFrom);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getIntExtra(EXTRA_GAME_ID, 0);
        startFrom = getIntent().getStringExtra(EXTRA_START_FROM);
        LOG.d("onCreate gameId=" + gameId + " from " + startFrom);
        setContentView(R.layout.activity_race_record_list);
        initActionBar();
        updateActionBarTitle(getString(R.string.ko_race_record_title));
        // The client holds no record source of its own yet: the no-data view explains it.
        showNoDataView(getString(R.string.ko_race_record_empty));
    }

    @Override
    protected void onRetryRequested() {
        showNoDataView(getString(R.string.ko_race_record_empty));
    }
}
