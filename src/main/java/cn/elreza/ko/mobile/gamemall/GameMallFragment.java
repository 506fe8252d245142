/*
 * Shows the goods of either the platform store (mallType 0) or one game's store (mallType 1) and
 * runs the purchase of a single item. onCreateView reads the type and game id from the arguments
 * and asks StoreApi for goods. GoodsListCallback then shows and caches the list. On a failure it
 * retries once after a second through ReloadRunnable, then falls back to the cached list or a
 * network-error view. A purchase click goes through submitOrder, which posts an order to the
 * server. AddOrderCallback passes the returned PayOrder to startPayment, which fills a
 * ChargeOrder, registers PayResultCallback on the OrderChecker singleton and starts the currency
 * SDK payment. The fragment and its callbacks share the retried, paying, goodsLoaded and goodsList
 * fields.
 */
package cn.elreza.ko.mobile.gamemall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.PayOrder;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.MobileArena;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.mail.StoreApi;
import cn.elreza.ko.mobile.vo.GoodsInfo;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bag.OrderChecker;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.FragmentActivity;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.app.AppInfoManager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.ko.util.UIUtils;
import cn.elreza.ko.widget.list.adapter.recyclerview.CommonAdapter;
import cn.elreza.ko.widget.list.adapter.recyclerview.base.ViewHolder;
import cn.elreza.ko.widget.text.KoTextView;
import cn.elreza.tv.gamebox.KoTipsActivity;
import cn.elreza.widgets.NetworkAbnormalView;

import com.calvilio.currency.sdk.CalviLioCurrency;
import com.calvilio.currency.sdk.bean.ChargeOrder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMallFragment extends AbstractGameFragment {

    static final Logger LOG = Logger.getLogger(GameMallFragment.class);
    /**
     * Read from the "TYPE" argument. Only 0 and 1 trigger a goods request, and the value also
     * picks the cache key, the price divisor and the order's game id.
     */
    int mallType;
    int gameId;
    /**
     * While false, a failed goods request schedules one delayed retry. While true, the failure
     * shows cached data instead and resets the flag to false.
     */
    boolean retried;
    /**
     * Set on a successful goods response. The 300 ms check posted in onCreateView shows no loading
     * indicator once this is true.
     */
    public boolean goodsLoaded;
    /**
     * Sent unchanged as the gameVersion parameter of every order request.
     */
    private int gameVersion = 1800;
    private boolean viewCreated;
    /**
     * Set by onRefresh after it has requested goods, so a later onCreateView skips its own initial
     * request.
     */
    private boolean loadRequested;
    /**
     * Blocks startPayment from launching a second payment. Only onResume clears it, including
     * after the early exits in startPayment.
     */
    private boolean paying;
    private GoodsAdapter adapter;
    private RecyclerView recyclerView;

    private TextView emptyView;
    /**
     * Replaced on every successful goods response. SaveGoodsListTask reads it from a background
     * thread to cache it.
     */
    ArrayList<GoodsInfo> goodsList;
    /**
     * Last clicked goods id, used in the click statistics and in the purchase-success event.
     */
    int selectedGoodsId;
    private Handler handler;
    private PromptDialog dialog;
    private NetworkAbnormalView networkView;

    /**
     * onCreateView reads both arguments back. The type must be 0 or 1 for any goods to load.
     */
    public static GameMallFragment newInstance(final int gameId, final int type) {
        GameMallFragment fragment = new GameMallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        bundle.putInt("ID", gameId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The fetch flag is passed straight through to StoreApi. Results arrive in GoodsListCallback,
     * which holds this fragment only weakly.
     */
    private void requestGoods(final int type, final boolean fetch) {
        final GameMallFragment fragment = this;
        int dataId;
        // 平台商城使用游戏ID 0
        dataId = (type == 0) ? 0 : fragment.gameId;

        StoreApi.getInstance(fragment.getActivity())
                .fetchGoodsList(fragment.getActivity(), dataId, fetch, new GoodsListCallback(fragment));

    }

    /**
     * A null list only logs and leaves the current visibility unchanged. Each call builds a new
     * adapter instead of updating the old one, and uses the application context when the fragment
     * is detached.
     */
    private void showGoodsList(final ArrayList<GoodsInfo> goodsList) {
        if (goodsList != null) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            adapter = new GoodsAdapter(getActivity() == null ? UIUtils.getContext() : getActivity(), R.layout.game_mall_item, goodsList);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            LOG.e("initGoodsListView pGoodsList == null");
        }

    }

    /**
     * The confirm button marks the shared OrderChecker finished and asks it to check the order
     * again, without dismissing the dialog. The cancel button only shows a toast and dismisses.
     * String.valueOf turns a null subject into the text "null".
     */
    private void showPurchaseFailDialog(final String subject) {
        dialog = new PromptDialog(getActivity());
        dialog.setOutsideWindowTouchInvalid();
        dialog.setTitle(getResources().getString(R.string.ko_prompt));
        dialog.setMessage(String.format(getResources().getString(R.string.trade_fail_tips), String.valueOf(subject)));
        dialog.addConfirmButton(getResources().getString(R.string.ko_tip_updata_buy_result),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        OrderChecker orderChecker = OrderChecker.getInstance();
                        orderChecker.finished = true;
                        orderChecker.checkOrder2();
                    }
                });
        dialog.addCancelButton(getResources().getString(R.string.ko_tip_buy_wait),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ToastUtils.showToast(getActivity(), R.string.ko_tip_buy_wait_two);
                        dialog.dismiss();
                    }
                });
        dialog.show();
        dialog.initView();
    }

    /**
     * Any mallType other than 0 or 1 sends no request at all.
     */
    final void refreshGoods(final boolean fetch) {
        if (mallType == 1) {
            requestGoods(1, fetch);
        } else if (mallType == 0) {
            requestGoods(0, fetch);
        }
    }

    /**
     * errorCode is used only when payOrder is null, and then appears in the failure toast. A
     * non-null order that arrives while paying is already true is ignored.
     */
    private void startPayment(final PayOrder payOrder, final int errorCode) {
        hideLoading2();
        if (payOrder != null) {
            // 购买支付逻辑
            if (!paying) {
                paying = true;
                // The two cases differ. Platform mall (0): needSpend is false, keepBalance is true
                // and the order game id comes from MobileArena. Game mall: needSpend is true,
                // keepBalance is false and the order uses this fragment's gameId.
                final boolean needSpend = mallType != 0;
                final boolean keepBalance = mallType == 0;
                final int orderGameId = (mallType == 0) ? MobileArena.getInstance().getType() : gameId;
                // The callback always gets the fragment's gameId, even when the order itself
                // carries the MobileArena type.
                final OrderChecker.OrderCallback callBack = new PayResultCallback(this, gameId);
                // delegate to pay manager
                final OrderChecker orderChecker = OrderChecker.getInstance();
                final FragmentActivity activity = getActivity();
                final ChargeOrder order = new ChargeOrder();
                order.developerID = 1;
                order.userID = UserAccountManager.getInstance().getLoginUserId();
                order.token = UserAccountManager.getInstance().getLoginUserToken();
                order.gameID = orderGameId;
                order.openOrderID = payOrder.storeOrderId;
                order.openExtend = "";
                order.openNotifyURL = payOrder.notifyUrl;
                // The pay type is whatever the OrderChecker singleton currently holds in
                // checkState.
                order.payType = orderChecker.checkState;
                order.amount = payOrder.price.getValue();
                order.subject = payOrder.subject;
                order.desciption = payOrder.description;
                order.needSpend = needSpend;
                order.keepBalance = keepBalance;
                if (activity == null) {
                    OrderChecker.logger.e("enterPayPageViaMall() -> payManagerCallBack = null | context = null");
                } else if (TextUtils.isEmpty("" + order.userID) || TextUtils.isEmpty(order.token)) {
                    OrderChecker.logger.e("enterPayPageViaMall() -> 检测用户不合法");
                    callBack.onResult(1, orderChecker.orderId, "用户不合法");
                } else {
                    // The callback, the weak activity and the charge id are stored on the
                    // singleton before pay(), replacing whatever an earlier purchase registered
                    // there.
                    orderChecker.callback = null;
                    orderChecker.callback = callBack;
                    orderChecker.contextRef = new WeakReference<>(activity);
                    orderChecker.chargeId = order.gameID;
                    final StringBuilder sb = new StringBuilder("payType = ");
                    sb.append(order.payType);
                    CalviLioCurrency.getInstance().pay(activity, order, new cn.elreza.ko.bag.ChargeResultCallback(orderChecker, callBack));
                }
            }
        } else {
            // For example, an order request that fails with code 500 shows the add-order failure
            // text with "500" filled in.
            ToastUtils.showToast(UIUtils.getContext(), UIUtils.getContext().getString(R.string.ko_tip_mall_add_order_fail, String.valueOf(errorCode)));
        }
    }

    /**
     * The first failure posts ReloadRunnable, which requests again after 1000 ms and sets retried.
     * Trace: request fails with retried false, then one second later a retry sets retried true. If
     * that fails too, the else branch hides loading, clears retried and loads "game_goods_list"
     * when mallType is 1.
     */
    private void onGoodsRequestFailed() {
        if (!retried) {
            handler.postDelayed(new ReloadRunnable(this), 1000L);
        } else {
            ArrayList fetchGoods = null;
            hideLoading2();
            retried = false;
            // 重试后仍失败：展示SP中缓存的商品列表，没有缓存则展示网络异常视图
            if (mallType == 1) {
                fetchGoods = (ArrayList) SharedPreferenceUtils.getObject(getActivity(), "game_goods_list");
            } else if (mallType == 0) {
                fetchGoods = (ArrayList) SharedPreferenceUtils.getObject(getActivity(), "platform_goods_list");
            }
            if (fetchGoods == null) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                networkView.setVisibility(View.VISIBLE);
            } else {
                showGoodsList(fetchGoods);
            }
        }
    }

    /**
     * The host activity must be a KoCoreBaseActivity for the loading call. plainPrice sums the raw
     * price values so AddOrderCallback can compare them with the server's price. For example,
     * goods priced 600 and 300 give 900.
     */
    public final void submitOrder(final List<GoodsInfo> goodsList) {
        final GameMallFragment fragment = this;
        int plainPrice = 0;
        ((KoCoreBaseActivity) fragment.getActivity()).showShankLoading(false, null);

        KORequestWorker<PayOrder> worker = new KORequestWorker<>(0);
        worker.isResponseEncrypted = false;

        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mix/store/order/add.do";
        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;

        // The platform mall sends game id 0, matching the data id used by requestGoods.
        request.put("gameID", fragment.mallType == 0 ? 0 : fragment.gameId);
        request.put("userID", UserAccountManager.getInstance().getLoginUserId());
        request.put("token", UserAccountManager.getInstance().getLoginUserToken());
        request.put("gameVersion", fragment.gameVersion);
        JSONArray jsonArray = new JSONArray();
        try {
            // Each item is ordered with count 1. Every JSONObject is added to the array before it
            // is filled, which still works because the array keeps a reference to it. A
            // JSONException stops the loop, but the partial array is still sent.
            for (final GoodsInfo info : goodsList) {
                JSONObject json = new JSONObject();
                jsonArray.put(json);
                json.put("goodsID", info.goodsId.getValue());
                json.put("count", 1);
                plainPrice += info.price.getValue();
            }
        } catch (JSONException e) {
            LOG.e("add order:" + e.getMessage());
        }
        request.put("goods", jsonArray.toString());

        worker.doPostRequest(fragment.getActivity(), request, PayOrder.class, new AddOrderCallback(fragment, plainPrice));
    }

    /**
     * Requests goods only once the view exists. Before that, onCreateView does the first load.
     */
    @Override
    public final void onRefresh() {
        super.onRefresh();
        if (viewCreated) {
            refreshGoods(true);
            loadRequested = true;
        }
    }

    /**
     * Used for response or result code 15, and finishes the host activity. Callers check that the
     * activity is still attached first.
     */
    public void openTips() {
        KoTipsActivity.launch(getActivity());
        getActivity().finish();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached here.
        View rootView = inflater.inflate(R.layout.game_mall_fragment, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.game_mall_rl);
        emptyView = (TextView) rootView.findViewById(R.id.game_mall_list_empty);
        networkView = (NetworkAbnormalView) rootView.findViewById(R.id.game_mall_network_view);
        networkView.addRefreshRunnable(new RefreshRunnable());
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The arguments must be read before refreshGoods, which branches on mallType.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mallType = arguments.getInt("TYPE");
            gameId = arguments.getInt("ID");
        }
        // Created before the first request, because a failed response posts the retry to this
        // handler.
        handler = new Handler();
        viewCreated = true;
        if (!loadRequested) {
            refreshGoods(true);
        }
        // A response that arrives within 300 ms sets goodsLoaded, so no loading indicator is
        // shown.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!goodsLoaded) {
                    showLoading("");
                }
            }
        }, 300);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the user buy again after the fragment resumes. startPayment never clears the flag
        // itself.
        paying = false;
    }

    /**
     * Registered on the network-error view. It does not touch retried, so what happens on the next
     * failure depends on that flag's current value.
     */
    private final class RefreshRunnable implements Runnable {

        @Override
        public final void run() {
            hideLoading2();
            refreshGoods(true);
        }
    }

    /**
     * Holds the fragment weakly so a pending order request does not keep it alive. expectedAmount
     * is the client-side sum built in submitOrder.
     */
    private static final class AddOrderCallback extends SimpleRequestCallback {
        private WeakReference<GameMallFragment> fragmentRef;
        private int expectedAmount;

        public AddOrderCallback(GameMallFragment fragment, int amount) {
            fragmentRef = new WeakReference<>(fragment);
            expectedAmount = amount;
        }

        @Override
        public final void afterResponseEnd() {
            super.afterResponseEnd();
            final GameMallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.hideLoading2();
            }
        }

        @Override
        public final void onRequestError(final int errorCode, final String errMsg) {
            super.onRequestError(errorCode, errMsg);
            final GameMallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.startPayment(null, errorCode);
            }
        }

        @Override
        public final void onResponseFailure(final Response mResponse) {
            super.onResponseFailure(mResponse);
            final GameMallFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                // Code 15 opens the tips screen. Any other failure shows the error toast, with -1
                // when there is no response.
                if (mResponse != null && mResponse.code == 15) {
                    fragment.openTips();
                } else {
                    fragment.startPayment(null, mResponse == null ? -1 : mResponse.code);
                }
            }
        }

        @Override
        public final void onResponseSucceed(final Response mResponse) {
            final GameMallFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                if (mResponse != null) {
                    final StringBuilder sb = new StringBuilder("AddOrderResponseCallback onResponseSucceed:");
                    sb.append(mResponse.dataJson);
                    fragment.startPayment((PayOrder) mResponse.data, 0);
                    if (mResponse.data != null && expectedAmount != ((PayOrder) mResponse.data).price.getValue()) {
                        fragment.refreshGoods(false);
                        ToastUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.ko_game_mall_goods_info_overdue), 1);
                    }
                } else {
                    fragment.startPayment(null, -1);
                }

            }
        }

    }

    /**
     * The first failure is handled silently by the retry. The base class's own error handling runs
     * only once the retry has already happened.
     */
    private static final class GoodsListCallback extends SimpleRequestCallback {

        private WeakReference<GameMallFragment> fragmentRef;

        private GoodsListCallback(GameMallFragment fragment) {
            super(fragment.getActivity());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onRequestCancelled() {
            super.onRequestCancelled();
            GameMallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.hideLoading2();
            }
        }

        @Override
        public final void onRequestError(int errCode, String errMsg) {
            final GameMallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Captured before onGoodsRequestFailed, because that method resets retried on its
                // fallback path.
                final boolean wasRetried = fragment.retried;
                fragment.hideLoading2();
                fragment.onGoodsRequestFailed();
                if (wasRetried) {
                    super.onRequestError(errCode, errMsg);
                }
            }
        }

        @Override
        public final void onResponseFailure(final Response mResponse) {
            final GameMallFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // Code 15 opens tips directly and skips the retry logic.
            if (mResponse != null && mResponse.code == 15) {
                fragment.openTips();
            } else {
                final boolean wasRetried = fragment.retried;
                fragment.hideLoading2();
                fragment.onGoodsRequestFailed();
                if (wasRetried) {
                    super.onResponseFailure(mResponse);
                }
            }
        }

        @Override
        public final void onResponseSucceed(final Response response) {
            final GameMallFragment fragment = fragmentRef.get();
            // Returns when the fragment is gone.
            if (fragment == null) {
                return;
            }
            final StringBuilder sb = new StringBuilder("GetGameMallSlogonCallback onResponseSucceed:\n");
            sb.append(response.dataJson);
            fragment.hideLoading2();
            fragment.goodsLoaded = true;
            fragment.goodsList = new ArrayList<>();
            GoodsInfo[] goodsList = (GoodsInfo[]) response.data;
            if (null != goodsList) {
                if (goodsList.length > 0) {
                    for (int i = 0; i < goodsList.length; i++) {
                        GoodsInfo goodsInfo = goodsList[i];
                        fragment.goodsList.add(goodsInfo);
                    }

                    if (fragment.goodsList.get(0) != null && fragment.goodsList.get(0).type != null) {
                        int mAboveType = fragment.goodsList.get(0).type.getValue();
                        fragment.showGoodsList(fragment.goodsList);
                        // The cache key follows the first item's type, not mallType. For example,
                        // a first item of type 1 is saved under "game_goods_list".
                        new SaveGoodsListTask(fragment, mAboveType).execute();
                    }
                } else {
                    fragment.emptyView.setVisibility(View.VISIBLE);
                    fragment.networkView.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                }
            } else {
                fragment.emptyView.setVisibility(View.VISIBLE);
                fragment.networkView.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
            }
            fragment.hideLoading2();
        }
    }

    /**
     * An inner class, because rows read the enclosing fragment's mallType, gameId and resources.
     */
    final class GoodsAdapter extends CommonAdapter {

        private GoodsAdapter(Context context, int layoutId, List<GoodsInfo> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(final ViewHolder holder, Object t, final int position) {
            final GoodsInfo goods = (GoodsInfo) t;
            // Rows are recycled, so padding is set on every bind. Only the last row gets the extra
            // bottom padding.
            if (position == getItemCount() - 1) {
                holder.getConvertView().setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.ko_dimen_150px));
            } else {
                holder.getConvertView().setPadding(0, 0, 0, 0);
            }
            // 将商品绑定到购买按钮
            holder.setEntry(R.id.game_mall_purchase_bt, goods);
            // 填充商品标题
            holder.setText(R.id.goods_title_tv, goods.name);
            // 填充商品图标
            holder.showImage(R.id.game_mall_item_goods_iv, goods.icon);
            // 填充商品价格
            KoTextView priceValue = holder.getView(R.id.game_mall_goods_price_tv);
            // Integer division truncates. A value of 1990 shows "199" in the game mall and "19" in
            // any other type.
            if (mallType == 1) {
                priceValue.setText("" + goods.price.getValue() / 10);
            } else {
                priceValue.setText("" + goods.price.getValue() / 100);
            }
            // 填充商品详情
            String desc = goods.description;
            // A positive discount replaces the plain description with the discount text.
            if (goods.discount.getValue() > 0) {
                // 显示的描述
                desc = goods.discountDesc;
            }
            holder.setText(R.id.goods_description_tv, desc);
            // 处理商品购买类型
            if (goods.type.getValue() == 0) {
                // type为0表示金额转化
                priceValue.setLeftDrawable(R.drawable.game_mall_rmb_icon);
                priceValue.setPadding((int) mContext.getResources().getDimension(R.dimen.ko_dimen_0px), 0, 0, 0);
                holder.setText(R.id.game_mall_purchase_type_tv, GameMallFragment.this.getString(R.string.ko_game_mall_buy_text));
            } else {
                // 其他则为钻石兑换
                priceValue.setLeftDrawable(R.drawable.diamond);
                priceValue.setPadding((int) mContext.getResources().getDimension(R.dimen.ko_dimen_6px), 0, 0, 0);
                holder.setText(R.id.game_mall_purchase_type_tv, GameMallFragment.this.getString(R.string.ko_game_mall_exchange_text));
            }
            // 隐藏或根据标签类型填充标签

            switch (goods.label.getValue()) {
                case 0:
                    holder.setVisible(R.id.goods_recommend_label_tv, true);
                    holder.setText(R.id.goods_recommend_label_tv, getString(R.string.ko_game_mall_recommend_label_hot));
                    holder.setBackgroundRes(R.id.goods_recommend_label_tv, R.drawable.ko_game_mall_recomend_hot_bg);
                    break;
                case 1:
                    holder.setVisible(R.id.goods_recommend_label_tv, true);
                    holder.setText(R.id.goods_recommend_label_tv, getString(R.string.ko_game_mall_recommend_label_new));
                    holder.setBackgroundRes(R.id.goods_recommend_label_tv, R.drawable.ko_game_mall_recomend_new_bg);
                    break;
                default:
                    holder.setVisible(R.id.goods_recommend_label_tv, false);
            }
            // 设置购买按钮的点击事件
            holder.setOnClickListener(R.id.game_mall_purchase_bt, new SafeClickListener() {
                @Override
                public final void onNoDoubleClick(final View purchaseButton) {
                    if (NetWorkManager.getInstance().hasNetwork()) {
                        // Reads the goods from the button's tag, which is expected to hold the
                        // entry bound above.
                        GoodsInfo goods = (GoodsInfo) purchaseButton.getTag();
                        if (goods != null) {
                            if (UserAccountManager.getInstance().isLogin()) {
                                List<GoodsInfo> data = new ArrayList<>();
                                data.add(goods);
                                // 开始准备购买
                                GameMallFragment.this.submitOrder(data);
                            } else {
                                GameMallFragment.this.startLogin();
                            }
                            // Statistics are recorded whether or not the user is logged in. The
                            // key joins type, row position and id, for example
                            // "game_mall_goods_list_type_1_3_42".
                            GameMallFragment.this.selectedGoodsId = goods.goodsId.getValue();
                            StatsReporter.getInstance().reportClick(String.valueOf(GameMallFragment.this.gameId),
                                    "game_mall_goods_list_type_" + GameMallFragment.this.mallType + "_" + position + "_" + GameMallFragment.this.selectedGoodsId);
                        } else {
                            LOG.e("Goods is null when game_mall_purchase_bt onClick!");
                        }
                    } else {
                        ToastUtils.showToast(GoodsAdapter.this.mContext.getApplicationContext(), R.string.ko_network_connect_fail);
                    }

                }
            });
        }
    }

    /**
     * gameId is captured when the payment starts, so the achievement report does not depend on the
     * fragment staying alive.
     */
    private static final class PayResultCallback implements OrderChecker.OrderCallback {
        private WeakReference<GameMallFragment> fragmentRef;
        private int gameId;

        private PayResultCallback(final GameMallFragment fragment, final int gameId) {
            fragmentRef = new WeakReference<>(fragment);
            this.gameId = gameId;
        }

        @Override
        public final void onPaid() {
            GameMallFragment fragment = fragmentRef.get();
            int gameId = this.gameId;
            SharedPreferenceUtils.setBoolean(AppInfoManager.getInstance().context.getApplicationContext(), "sp_report_achievement_by_product", true);
            AppInfoManager.getInstance().reportAchievement(gameId);
            if (fragment != null) {
                ToastUtils.showToast(fragment.getActivity(), R.string.ko_tip_buy_rade_sucess);
                fragment.hideLoading2();
                BagManager.getInstance().requestBag(fragment.gameId);
                StatsReporter.getInstance().reportEvent(String.valueOf(fragment.gameId), String.valueOf(fragment.selectedGoodsId), "Purchase successfully!");
                UserGameInfoManager.getInstance().refreshCurrentUser();
            }
        }

        @Override
        public final void onResult(final int resultCode, final String subject, final String msg) {
            GameMallFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            if (resultCode == 15) {
                fragment.openTips();
                return;
            }
            switch (resultCode) {
                case 1:
                    fragment.hideLoading2();
                    ToastUtils.showToast(fragment.getActivity(), msg);
                    break;
                case 2:
                    ToastUtils.showToast(fragment.getActivity(), R.string.ko_tip_buy_rade_fail);
                    fragment.hideLoading2();
                    break;
                case 3:
                    fragment.hideLoading2();
                    fragment.showPurchaseFailDialog(subject);
                    ToastUtils.showToast(fragment.getActivity(), R.string.ko_tip_buy_rade_fail);
                    break;
                case 4:
                    fragment.hideLoading2();
                    fragment.showPurchaseFailDialog(subject);
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onOrderCreated() {
            GameMallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showLoading("");
            }
        }
    }
}
