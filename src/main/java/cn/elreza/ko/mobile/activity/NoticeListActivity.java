/*
 * Lists the user's notices in a ListView and opens one in NoticeDialogActivity when it is tapped.
 * onCreate inflates the layout, and initActionBar looks up the views and the MailManager
 * singleton. Loading is driven by onNetworkStateChanged, which either refills the list from
 * MailManager's cached notices or requests them with a NoticeCallback. On success the callback
 * copies and sorts the notices into noticeList and installs a fresh NoticeAdapter and
 * ItemClickHandler. Item taps are throttled through lastClickTime, mark the notice read and pass
 * it to the dialog as a Serializable extra.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.elreza.ko.entry.PushMessage;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.adapter.NoticeAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.mail.MailManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 游戏公告界面
 */
public class NoticeListActivity extends KoCoreBaseActivity implements View.OnClickListener {

    /**
     * 日志打印输出对象
     */
    private static final Logger logger = Logger.getLogger(NoticeListActivity.class);
    /**
     * Starts NoticeListActivity from the given context; a null context does nothing.
     */
    public static void clearInputMethodViews(Context context){
	if(context != null){
	    Intent mailIntent = new Intent(context,NoticeListActivity.class);
	    context.startActivity(mailIntent);
	}
    }

    private ListView listView;

    /**
     * 列表数据源
     */
    private List<PushMessage> noticeList;

    /**
     * 设置点击时间为1秒钟
     */
    private int minClickInterval = 1000;
    /**
     * Time of the last accepted item tap in milliseconds; starting at 0 lets the first tap pass
     * the 1000 ms check.
     */
    private long lastClickTime = 0;

    @Override
    protected final void onNetworkStateChanged(boolean isOnline) {
        super.onNetworkStateChanged(isOnline);
        // Offline shows the failure view and hides the loading view. Online reuses MailManager's
        // cached notices once noticeList exists.
        if (!isOnline) {
            showNetworkFail();
            hideLoadingView();
        } else {
            // noticeList and adapter are both created only in NoticeCallback.onNotices. On the
            // first online event the list is null and the code falls through to a network load.
            // Later, the early return keeps a cache refresh from starting another request.
            if (noticeList != null) {
                noticeList.clear();
                if(noticeManager!=null) {
                    List<PushMessage> noticeEntryList = noticeManager.getNotices();
                    if(noticeEntryList != null){
                        for (PushMessage entry:noticeEntryList) {
                            noticeList.add(entry);
                        }
                        MailManager.sortNotices(noticeList);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            showShankLoading(false, null);
            // noticeManager is assigned in initActionBar, so this request needs initActionBar to
            // have run first.
            noticeManager.loadNotices(this, new NoticeCallback(this));
        }
    }

    @Override
    protected final void initActionBar() {
        super.initActionBar();
        updateActionBarTitle(getString(R.string.ko_home_msg));
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.ko_actionbar);
        // noDataView and listView are looked up here and later used by NoticeCallback, so this
        // must run before any load result arrives.
        noDataView = findViewById(R.id.no_data_layout);
        noDataView.setVisibility(View.GONE);
        actionBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
        actionBarView.setActionBarTitle(getString(R.string.ko_setting_tips_notice));
        actionBarView.setBackButtonListener(true, this);
        listView = (ListView) findViewById(R.id.list);
        noticeManager = MailManager.getInstance();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 数据管理器对象
     */
   private MailManager noticeManager;

    /**
     * Receives MailManager's load results. It holds the activity weakly so a pending request does
     * not keep a closed screen alive, and each method does nothing once the activity is gone.
     */
    static final class NoticeCallback implements MailManager.MailListListener {
        private WeakReference<NoticeListActivity> activityRef;

        private NoticeCallback(NoticeListActivity activity) {
            activityRef = new WeakReference<NoticeListActivity>(activity);
        }

        @Override
        public final void onNotice(PushMessage entry) {
            KoCoreBaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.hideShankLoading();
            }
        }



        @Override
        public final void onError(String errorMsg) {
            NoticeListActivity activity = activityRef.get();
            if (activity != null) {

                activity.hideShankLoading();

                // On error the list is replaced by the no-notice message.
                activity.showNoDataView(activity.getString(R.string.ko_no_notice_tips));

                activity.hideShankLoading();

                List<PushMessage> lists = MailManager.getInstance().getNotices();
                if (lists != null) {
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).isRead.getValue();
                    }
                }
            }
        }

        @Override
        public final void onNotices(List<PushMessage> list) {
            NoticeListActivity activity = activityRef.get();
            if (activity != null) {
                logger.e("requestNoticeSuccessCallback");

                if (list != null) {
                    activity.hideNetworkFail();
                    // Entries are copied into the activity's own list, so sorting it leaves the
                    // list passed in unchanged.
                    if (activity.noticeList == null) {
                        activity.noticeList = new ArrayList<PushMessage>();
                    }
                    activity.noticeList.clear();
                    for (PushMessage entry : list) {
                        activity.noticeList.add(entry);
                    }

                    MailManager.sortNotices(activity.noticeList);

                    // Every successful load installs a new adapter and item listener.
                    // ItemClickHandler is an inner class, so it shares this activity's
                    // lastClickTime.
                    activity.adapter = new NoticeAdapter(activity, activity.noticeList);
                    // 处理样式Adapter
                    activity.listView.setAdapter(activity.adapter);
                    activity.listView.setOnItemClickListener(activity.new ItemClickHandler(activity));
                    if(activity.noDataView != null){
                        activity.noDataView.setVisibility(View.GONE);
                    }
                } else {
                    // A null list shows the no-notice message; any earlier adapter stays on the
                    // ListView.
                    activity.showNoDataView(activity.getString(R.string.ko_no_notice_tips));
                }

                activity.hideShankLoading();

                List<PushMessage> lists = MailManager.getInstance().getNotices();
                if (lists != null) {
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).isRead.getValue();
                    }
                }
            }

        }


    }

    private NoticeAdapter adapter;

    final class ItemClickHandler implements AdapterView.OnItemClickListener {

        private WeakReference<NoticeListActivity> activityRef;

        private ItemClickHandler(NoticeListActivity activity) {
            activityRef = new WeakReference<NoticeListActivity>(activity);
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // A tap must come more than 1000 ms after the last accepted one. For example, taps at
            // 5000 and 5800 keep only the first; one at 6001 passes, and one at exactly 6000 does
            // not.
            long curClickTime = Calendar.getInstance().getTimeInMillis();

            if ((curClickTime - lastClickTime) > minClickInterval) {
                lastClickTime = curClickTime;

            } else {
                return;
            }

            StatsReporter.getInstance();
            // The event name carries the tapped row, e.g. home_message_list_3.
            StatsReporter.onEvent("home_message_list_" + position);
            NoticeListActivity activity = activityRef.get();
            if (activity != null) {
                // position indexes noticeList, the same list the adapter was built on, so it
                // matches the row shown.
                PushMessage entry = activity.noticeList.get(position);
                Intent intent = new Intent(activity,NoticeDialogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeEntry",entry);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // The entry is put in the bundle before it is marked read here.
                MailManager.getInstance().markNoticeRead(activity,entry);
                List<PushMessage> lists = MailManager.getInstance().getNotices();
                if (lists != null) {
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).isRead.getValue();
                    }
                }
            }
        }
    }



    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko_notice_activity);

        initActionBar();

        new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeActivity();
            }
        };

        DisplayUtils.isDoubleClick();
    }
}
