/*
 * Shows one kind of transaction record for one user as a paged list with pull-to-refresh and
 * load-more. initList sets up the LeListView once: refresh calls loadData(false) for page 1, and
 * load more calls loadData(true) for the next page. loadData asks RequestMaker for 20 records per
 * page. On success it updates the list's currentPage and totalPage, turns load-more on or off
 * using hasNext, and then replaces or appends the adapter data or shows an empty message. A failed
 * refresh shows a network error in place of the list. isLoading blocks repeated load-more until
 * onLoadFinish clears it.
 */
package com.le.legamesdk.activity.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.le.legamesdk.datamodel.LeTransactionModel;
import com.le.legamesdk.datamodel.LeTransactionModel.LeTransactionInfo;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.widget.AbsBaseFragment;
import com.le.legamesdk.widget.LeListView;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * 查询交易记录列表相关界面(Fragment)
 *
 */
public class TransactionListFragment extends AbsBaseFragment {

    private LeListView mListView;
    private TransactionAdapter mAdapter;
    /**
     * Set only by the load-more listener and cleared in onLoadFinish. Refresh does not check it.
     */
    private boolean isLoading;
    /**
     * Swaps visibility with the list: it is shown for errors or empty results and hidden once rows
     * are shown.
     */
    private TextView errorTextView;
    private String userId = "";
    /**
     * Sent as the page size with every request.
     */
    private int evetyLoadCount = 20;
    private LeLogUtil log = LeLogUtil.getInstance("TransactionListFragment");
    // 当前是显示消费记录还是充值记录
    private TransactionType transactionType;


    /**
    * 消费记录或充值记录
    */
    public static enum TransactionType {
        consumptionRecord, payRecord;
    }

    /**
     * Leaves transactionType null and userId empty until onCreate reads the arguments.
     */
    public TransactionListFragment() {

    }

    /**
     * Keeps the values in both the fields and the arguments, so a fresh instance can restore them
     * in onCreate.
     */
    public TransactionListFragment(TransactionType transactionType, String userId) {
        this.transactionType = transactionType;
        this.userId = userId;

        Bundle args = new Bundle();
        args.putSerializable("transactionType", transactionType);
        args.putString("userId", userId);
        setArguments(args);
    }

    private void initList() {
        // The error view is looked up on every call. The list is set up only while mListView is
        // still null, so the listener and the first refresh happen once.
        errorTextView = (TextView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "le_transaction_error_txt"));

        if (mListView == null) {
            mListView = (LeListView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "transaction_list"));

            mListView.setPullRefreshEnable(true);// 是否可以刷新
            mListView.setPullLoadEnable(true);// 是否可以加载更多
            mListView.setAutoLoadEnable(true);//设置是否允许滑到底部自动刷新
            mListView.setLeListViewListener(new LeListView.LeListViewListener() {
                @Override
                public void onRefresh() {
                    // Refresh always requests page 1 and does not check isLoading.
                    loadData(false);
                }

                @Override
                public void onLoadMore() {
                    // Stops a second load-more from starting while one is still running.
                    if (!isLoading) {
                        isLoading = true;
                        loadData(true);
                    }
                }
            });
            // Asks the list to start a refresh as soon as it is set up, which loads the first
            // page.
            mListView.autoRefresh();
            mListView.setRefreshTimeNow();
        }
    }

    /**
     * 加载交易记录列表数据
     * @param isLoadMore 此标识是否是加载更多操作，true为是，false不是
     */
    private void loadData(final boolean isLoadMore) {
        // A refresh always asks for page 1. A load-more asks for the page after the current one;
        // for example, currentPage 2 requests page 3.
        int pageNum = isLoadMore ? mListView.currentPage + 1 : 1;
        RequestMaker.getInstance().getTransactionRecord(transactionType, userId, pageNum, evetyLoadCount).setOnNetworkCompleteListener(
                new OnNetworkCompleteListener<LeTransactionModel>() {
                    @Override
                    public void onNetworkCompleteFailed(IRequest<LeTransactionModel> request, String resultString) {
                        log.i("getTransactionRecord---onNetworkCompleteFailed---resultString = " + resultString + " code = " + request.getHttpCode());
                        // The reply can come after the fragment has left its activity or lost its
                        // views. In that case no view is touched.
                        if (errorTextView != null && mListView != null && getActivity() != null) {
                            // A failed load more keeps the rows already shown.
                            if (!isLoadMore) {
                                errorTextView.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.INVISIBLE);

                                // The network error is shown whether or not the server sent text.
                                String message = getString(ResourceUtil.getStringResource(getActivity(), "sdk_net_error"));
                                errorTextView.setText(message);
                            }
                            onLoadFinish();
                        }
                    }

                    @Override
                    public void onNetworkCompleteSuccess(IRequest<LeTransactionModel> request, String resultString) {
                        log.i("getTransactionRecord---onNetworkCompleteSuccess---resultString = " + resultString + " code = " + request.getHttpCode());

                        // The entity holds the paging fields and the rows of the requested page.
                        LeTransactionModel userNetModel = request.getResponseObject().getEntity();
                        ArrayList<LeTransactionInfo> mTransactionDataList = userNetModel.getDataList();

                        if (errorTextView != null && mListView != null && getActivity() != null) {
                            // totalPage is replaced by the server's value on every successful
                            // response.
                            mListView.totalPage = userNetModel.totalPage;
                            if (!isLoadMore) {
                                // 如果非加载更多，则从第一页开始加载
                                mListView.currentPage = 1;
                            }
                            // Only hasNext == 1 keeps load-more on; any other value turns it off.
                            mListView.setPullLoadEnable(userNetModel.hasNext == 1);


                            // An empty first page shows a message that depends on the type. An
                            // empty load-more page takes the other branch and appends nothing.
                            if ((mTransactionDataList.size() == 0) && !isLoadMore) {
                                mListView.setVisibility(View.INVISIBLE);
                                errorTextView.setVisibility(View.VISIBLE);
                                String message = getString(ResourceUtil.getStringResource(getActivity(), transactionType == TransactionType.payRecord ? "le_sdk_no_load_tranaction_pay_data" : "le_sdk_no_load_tranaction_consumption_data"));
                                errorTextView.setText(message);
                            } else {
                                // currentPage goes up only on load-more and only while it is below
                                // totalPage. For example, with totalPage 3, a load-more at page 1
                                // moves it to 2, and at page 3 it stays at 3.
                                if (mListView.currentPage < mListView.totalPage) {
                                    if (isLoadMore) {
                                        mListView.currentPage++;
                                    }
                                }

                                mListView.setVisibility(View.VISIBLE);
                                errorTextView.setVisibility(View.GONE);

                                if (mAdapter == null) {
                                    // The adapter keeps the response's own list object as its
                                    // data.
                                    mAdapter = new TransactionAdapter(getActivity(), mTransactionDataList);
                                    mListView.setAdapter(mAdapter);
                                } else {
                                    // Load-more appends the new rows to the current data. Refresh
                                    // replaces the data with the new page.
                                    if (isLoadMore) {
                                        mAdapter.addDataList(mTransactionDataList);
                                    } else {
                                        mAdapter.setDataList(mTransactionDataList);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                onLoadFinish();
                            }
                        }
                    }
                }).start();
    }

    class TransactionAdapter extends BaseAdapter {
        private ArrayList<LeTransactionInfo> list = null;
        private Context mContext;

        public TransactionAdapter(Context mContext, ArrayList<LeTransactionInfo> dataList) {
            this.mContext = mContext;
            this.list = dataList;
        }

        /**
         * The old list is emptied before the new one takes its place.
         */
        public void setDataList(ArrayList<LeTransactionInfo> dataList) {
            if (list != null) {
                list.clear();
                list = null;
            }
            list = dataList;
        }

        /**
         * Rows already present, judged by equals through contains, are skipped. A record returned
         * again on a later page is therefore shown only once.
         */
        public void addDataList(ArrayList<LeTransactionInfo> dataList) {
            int len = dataList.size();
            for (int i = 0; i < len; i++) {
                LeTransactionInfo info = dataList.get(i);
                if (!list.contains(info)) {
                    list.add(info);
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        /**
         * A recycled view is reused as it is; otherwise the row layout is inflated without a
         * parent. Only a root of type TransactionItemView is filled, using this fragment's
         * transactionType; any other view is returned unchanged.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                itemView = inflater.inflate(ResourceUtil.getLayoutResource(mContext, "le_transaction_item_view_layout"), null);
            } else {
                itemView = convertView;
            }
            if (itemView instanceof TransactionItemView) {
                TransactionItemView transactionItemView = ((TransactionItemView) itemView);
                transactionItemView.init(list.get(position), transactionType);
            }
            return itemView;
        }
    }

    /**
     * Stops both the refresh and load-more indicators, stamps the refresh time and clears
     * isLoading. Both callbacks call this only while the views are still present.
     */
    private void onLoadFinish() {
        mListView.stopRefresh();// 停止刷新动画
        mListView.stopLoadMore();// 加载更多完成
        mListView.setRefreshTimeNow();// 设置刷新时间
        isLoading = false;
    }

    @Override
    public String getFragmentTitle() {
        // A null type gets the consumption title, like consumptionRecord.
        return transactionType == TransactionType.payRecord ? "充值记录" : "消费记录";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system brings back is built with the no-argument constructor, so the
        // values come from the arguments the other constructor stored.
        Bundle args = getArguments();
        if (args != null) {
            // Restores the type and user from the arguments, so a fragment built with the
            // no-argument constructor still loads the right records.
            transactionType = (TransactionType) args.getSerializable("transactionType");
            userId = args.getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated only once, and later view creations reuse mViewGroup.
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "le_transaction_history_list_layout"), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Runs initList, which starts the first load the first time the list is set up.
        initList();
    }
}
