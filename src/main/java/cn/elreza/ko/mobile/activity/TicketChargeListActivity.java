/*
 * Shows the logged-in user's exchange records in a list. onCreate loads the layout, wires the
 * action bar and views in initActionBar, and then posts a single unencrypted POST request. The
 * static TicketChargeListCallback holds the activity only weakly. On success it passes the
 * response to initListData, which either builds a TicketChargeAdapter or reveals the empty view.
 * On failure it shows the network-fail state, and afterResponseEnd hides the loading indicator.
 * onRetryRequested repeats the same request. The scroll callbacks share visibleCount and
 * lastVisibleIndex: onScroll writes them, and onScrollStateChanged reads them to decide whether
 * the bottom of the list was reached.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.ExchangeRecords;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.adapter.TicketChargeAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.widgets.FlexibleListView;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The activity is its own click listener, for the action-bar right button and the back-to-home
 * button, and its own scroll listener for the paging fields below.
 */
public class TicketChargeListActivity extends KoCoreBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    private TicketChargeAdapter adapter;
    private View emptyView;
    private FlexibleListView listView;

    private Button backButton;
    /**
     * One callback exists per activity instance, so every request this screen posts reports to the
     * same object.
     */
    TicketChargeListCallback callback = new TicketChargeListCallback(this);
    /**
     * Starts at 1 and only changes in onScrollStateChanged, which increments it just before
     * requesting again.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int visibleCount;
    /**
     * Holds firstVisibleItem plus visibleItemCount, one past the last visible position: with first
     * 4 and 6 visible it is 10, which matches an adapter of 10 items and signals the bottom.
     */
    private int lastVisibleIndex;
    /**
     * Only ever raised in onScroll, so it tracks the furthest first-visible position during
     * forward scrolling.
     */
    private int previousFirstVisible = 0;

    /**
     * Starts true; when false, reaching the bottom shows a toast instead of requesting another
     * page.
     */
    private boolean hasMore = true;

    // 限制按钮的频率，一秒钟之内只能点击一次
    private int minClickInterval = 1000;
    /**
     * Starting at 0 lets the first click through, because the current time minus 0 is far above
     * the interval.
     */
    private long lastClickTime = 0;


    private static final Logger LOG = Logger.getLogger(TicketChargeListActivity.class);

    /**
     * Launches this list screen with an explicit intent and no extras; the processing screen's
     * history button uses it.
     */
    public static void clearInputMethodViews(Context context) {
        Intent intent = new Intent(context, TicketChargeListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko_ticket_charge_list_activity);
        initActionBar();
        // The list is fetched here once; later fetches come from onRetryRequested or from
        // scrolling to the bottom.
        requestExchangeRecords();
    }

    /**
     * Builds the URL from the configured snsKoboxServer base plus a fixed path and sends the login
     * user ID as both userID and destID, with exchangeID "0"; the parsed result arrives
     * asynchronously at callback.
     */
    private void requestExchangeRecords() {
        if(!NetWorkManager.getInstance().hasNetwork()){
            showNetworkFail();
        }
        // The loading indicator shown here is hidden again by the callback in onResponseFailure or
        // afterResponseEnd.
        showShankLoading(false, null);
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer;
        url += "/arena/store/mp/exchange/record.do";
        RawRequest request = new RawRequest(url);
        request.isParamRequireEncrypt = false;
        request.put("pid", 13);
        request.put("channel", AppUtils.getKOChannel(this));
        request.put("version", AppUtils.getVersionCode(this));
        request.put("versionName", AppUtils.getVersionName(this));
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("destID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("exchangeID", "0");
        LOG.d("url = " + url);
        ResultWorker worker = new ResultWorker();
        // The request and the response are both marked unencrypted, matching
        // request.isParamRequireEncrypt above.
        worker.isResponseEncrypted = false;
        // ExchangeRecords.class tells the worker which type to parse the body into, which becomes
        // Response.data in the callback.
        worker.doPostRequest(this, request, ExchangeRecords.class, callback);
    }

    @Override
    protected void onRetryRequested() {
        requestExchangeRecords();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // emptyView is looked up here because initActionBar runs in onCreate before the request,
        // so the callback can make it visible.
        emptyView = this.findViewById(R.id.ticket_list_empty_view);
        updateActionBarTitle("兑换记录");
        actionBarView.setRigthtBtnVisibility(true);
        // The right button shows only an icon with empty text; its clicks reach onClick through
        // the next line.
        actionBarView.setRightButton(R.drawable.btn_qualifying_rule_selector,
                getResources().getDimensionPixelOffset(R.dimen.ko_dimen_60px), "");
        actionBarView.setRightBtnOnClickListener(this);
        actionBarView.setBackButtonListener(true,this);
        listView = (FlexibleListView) this.findViewById(R.id.ko_ticket_charge_list);
        backButton = (Button) this.findViewById(R.id.ko_back_exchange_home_page);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if(viewID == R.id.ko_action_iv_right_btn){
            // Throttle: a popup opens only if more than minClickInterval milliseconds have passed
            // since the last accepted click.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > minClickInterval) {
                lastClickTime = currentTime;
                // Inflated without a parent because the PopupWindow below supplies its own width
                // and height.
                View view = LayoutInflater.from(this).inflate(R.layout.ko_rank_update_tip_pop_layout, null);
                TextView titleTextView = (TextView) view.findViewById(R.id.ko_rank_update_pop_title_tv);
                TextView tipTextView = (TextView) view.findViewById(R.id.ko_rank_update_pop_tip_tv);
                titleTextView.setText(R.string.ko_exchange_reward_explain_title);
                tipTextView.setText(R.string.ko_exchange_reward_explain_content);
                int width = getResources().getDimensionPixelSize(R.dimen.ko_dimen_750px);
                PopupWindow pop = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A transparent background together with setFocusable lets the popup take the back
                // key and close on a touch outside it.
                pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
                pop.setFocusable(true);
                int x_offset = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_80px);
                // showAsDropDown places the popup's left edge at the anchor's left edge plus the x
                // offset; with a width of 750 and an offset of 80 it shifts 670 left, so the
                // popup's right edge sits 80 to the right of the anchor's left edge.
                pop.showAsDropDown(actionBarView.findViewById(R.id.ko_action_iv_right_btn), -width + x_offset, 0);
            }
        }
        // Checked separately from the first branch; only the back-to-home button closes the
        // screen.
        if(viewID == R.id.ko_back_exchange_home_page) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static, so it holds no implicit reference to the activity; the WeakReference lets a closed
     * activity be collected while a request is pending, and each callback checks get() before
     * touching views.
     */
    public static final class TicketChargeListCallback extends SimpleRequestCallback<ExchangeRecords> {
        WeakReference<TicketChargeListActivity> activityRef = null;

        public TicketChargeListCallback(TicketChargeListActivity activity) {
            activityRef = new WeakReference<TicketChargeListActivity>(activity);
        }

        @Override
        public void onResponseSucceed(Response<ExchangeRecords> ticketChargeEntryResponse) {
            if (activityRef != null && activityRef.get() != null) {
                // A success with no data is treated like an empty list; the loading indicator is
                // still cleared by afterResponseEnd.
                if (ticketChargeEntryResponse.data == null) {
                    LOG.d("onResponseSucceed()  Responses.data == null");
                    activityRef.get().emptyView.setVisibility(View.VISIBLE);
                } else {
                    LOG.d("onResponseSucceed()  ticketChargeEntryResponse.data == " + ticketChargeEntryResponse.rawJson);
                    TicketChargeListActivity activity = activityRef.get();
                    activity.initListData(ticketChargeEntryResponse);
                }
            } else {
                LOG.d("onResponseSucceed()  activityRef == null or activityRef.get() == null");
            }
        }

        @Override
        public void onResponseFailure(Response<ExchangeRecords> ticketChargeEntryResponse) {
            // The base failure handling runs first, then the activity switches to its network-fail
            // view and drops the loading indicator.
            super.onResponseFailure(ticketChargeEntryResponse);
            if (activityRef != null && activityRef.get() != null) {
                TicketChargeListActivity activity = activityRef.get();
                if (activity != null) {
                    activity.showNetworkFail();
                    activity.hideShankLoading();
                }
            } else {
                LOG.d("onResponseFailure()  activityRef == null or activityRef.get() == null");
            }
        }

        @Override
        public void afterResponseEnd() {
            if (activityRef != null && activityRef.get() != null) {
                TicketChargeListActivity activity = activityRef.get();
                if (activity != null) {
                    activity.hideShankLoading();
                }
            } else {
                LOG.d("afterResponseEnd()  activityRef == null or activityRef.get() == null");
            }
        }
    }

    /**
     * Creates a new adapter from just this response's list each time it is called, replacing any
     * earlier adapter instead of adding to it; an empty or null list shows emptyView instead.
     */
    private void initListData(Response<ExchangeRecords> ticketChargeEntryResponse) {
        ExchangeRecords chargeEntry = ticketChargeEntryResponse.data;
        if (chargeEntry != null) {
            if (chargeEntry.list != null && chargeEntry.list.size() > 0) {
                LOG.d("initListData() size :" + chargeEntry.list.size());
                // Clears any network-fail state left over from an earlier failed attempt before
                // the list is shown.
                hideNetworkFail();
                adapter = new TicketChargeAdapter(this, chargeEntry.list);
                listView.setAdapter(adapter);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pages only when three things hold: the last visible index equals the adapter count, the list
     * holds more items than fit on screen, and scrolling has settled to idle. For example, with 10
     * items, 6 visible and first visible 4, lastVisibleIndex is 10 and 10 is greater than 6.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount();
        if(lastVisibleIndex == itemsLastIndex && itemsLastIndex > visibleCount) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Jumps to the end of the list so the last row stays in view while the next page
                // loads.
                listView.setSelection(listView.getCount());
                if(hasMore){
                    if(NetWorkManager.getInstance().hasNetwork()){
                        // The page number advances only when a network is present, so an offline
                        // scroll does not skip a page.
                        pageIndex++;
                        requestExchangeRecords();
                    }
                }else{
                    ToastUtils.showToast(this, "无更多记录!");
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int count = listView.getChildCount();
        visibleCount = visibleItemCount;
        // Before an adapter is set or rows are laid out, only visibleCount is recorded, so
        // onScrollStateChanged cannot match lastVisibleIndex against real rows.
        if(listView.getAdapter()==null||count==0)return;
        lastVisibleIndex = firstVisibleItem+visibleItemCount;
        if(firstVisibleItem > previousFirstVisible){
            previousFirstVisible = firstVisibleItem;
            if (listView.getLastVisiblePosition() >= visibleItemCount
                    && listView.getCount() > visibleItemCount) {

            }
        }
    }
}
