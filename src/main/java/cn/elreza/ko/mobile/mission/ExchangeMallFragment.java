/*
 * A store fragment that shows a grid of exchangeable goods, a six-digit counter of how many
 * exchanges have been made, and a fading broadcast of up to three recent exchange records.
 * onAttach creates the request callback, the event listener and the ExchangeRecordTask once, and
 * onCreateView builds the views, shows "000,000" and asks for the goods list. refreshData runs
 * when the network comes back or the fragment is shown again: it posts to the main thread,
 * refreshes the user info, loads goods only while the list is empty, and registers the listener
 * for exchange records unless a broadcast is running. The listener updates the counter and chains
 * the fade animations, and onDestroy unregisters it and cancels every stored animator.
 */
package cn.elreza.ko.mobile.mission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.arena.task.ExchangeRecordTask;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.ExchangeRecords;
import cn.elreza.ko.kit.PageController;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.ExchangeMallDetailActivity;
import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.activity.TicketChargeListActivity;
import cn.elreza.ko.mobile.activity.UserHomeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.StoreApi;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.mobile.widgets.ExchangeMallItemView;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.widgets.CouponPopWindow;
import cn.elreza.widgets.ExchangeBroadCastView;
import cn.elreza.widgets.UserInfoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 兑换商城Fragment
 */

public class ExchangeMallFragment extends AbstractGameFragment implements View.OnClickListener {

    /**
     * Shared by the outer class and its static listener, which logs each result it receives.
     */
    private static final Logger logger = Logger.getLogger(ExchangeMallFragment.class);

    /**
     * Host activity kept from onAttach to onDetach; inflating, requests and launches go through
     * it, so they must run while the fragment is attached.
     */
    private Activity activity2;
    private GridView goodsGridView;
    private ExchangeGoodsAdapter goodsAdapter;
    ArrayList<ExchangeInfo> goodsList;
    private LinearLayout peopleNumContainer;
    ExchangeBroadCastView broadCastView;
    /**
     * The three animator fields are kept so onDestroy can cancel whichever broadcast segment is
     * active.
     */
    AnimatorSet secondBroadcastAnimator;
    AnimatorSet thirdBroadcastAnimator;
    private AnimatorSet firstBroadcastAnimator;
    private RequestCallback requestCallback;
    private RaceOnlineCountCallback raceCountCallback;
    private ExchangeRecordTask raceOnlineCountManager;
    /**
     * Set true when the first fade-in starts and false when the last scheduled fade-out ends;
     * refreshData re-registers for records only while it is false.
     */
    boolean broadcastRunning = false;

    /**
     * Filled on each successful goods response with up to four items taken from the latest list.
     */
    public static ArrayList<ExchangeInfo> randomGoods;
    public UserInfoView userInfoView;
    public PageController pageController;
    /** 最新的用户游戏信息，由 HomeActivity 在用户信息变化时设置 */
    public cn.elreza.ko.data.PlayerInfo playerInfo;

    public static ExchangeMallFragment newInstance() {
        return new ExchangeMallFragment();
    }

    /**
     * Builds "来自{location}的{name}刚刚成功兑换{product}" and colours the name and the product. For
     * example, location "上海", name "abc" and product "Q币" give "来自上海的abc刚刚成功兑换Q币"; userLocStart is
     * 2, so the name span runs from 2+2+1=5 to 5+3=8 (after "的"), and the product span starts at
     * qb+6 because the marker is six characters long.
     */
    private SpannableStringBuilder buildBroadcastText(ExchangeRecords.ExchangeRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append("来自");
        String userName = record.nickname != null ? record.nickname : "";//用户名
        String userLoc = record.lastLoginLocation != null ? record.lastLoginLocation : "";//用户地理位置
        // Only the product name can be null here; StringBuilder then appends "null", while
        // productNameLen stays 0, so the product span is empty.
        String productName = record.exchangeTitle;//产品名称
        int userNameLen = userName != null ? userName.length() : 0;
        int productNameLen = productName != null ? productName.length() : 0;
        int userLocLen = userLoc != null ? userLoc.length() : 0;

        sb.append(userLoc).append("的").append(userName).append("刚刚成功兑换").append(productName);
        String content = sb.toString();
        int userLocStart = content.indexOf(userLoc + "的");
        int qb = content.indexOf("刚刚成功兑换");
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        // EXCLUSIVE_INCLUSIVE means text inserted at a span's end would take the span's colour.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ko_mall_qb_color)), userLocStart + userLocLen + 1, userLocStart + userLocLen + userNameLen + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ko_mall_qb_color)), qb + 6, qb + 6 + productNameLen, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * Static, and it holds the fragment only weakly, so being registered on the EventBus does not
     * by itself keep the fragment reachable.
     */
    private static final class RaceOnlineCountCallback extends EventBus.Listener {

        private WeakReference<ExchangeMallFragment> fragmentRef;

        private RaceOnlineCountCallback(ExchangeMallFragment fragment) {
            fragmentRef = new WeakReference<ExchangeMallFragment>(fragment);
        }

        @Override
        public final void onData(Class<? extends ResultSource> cls, Object result) {
            ExchangeMallFragment fragment = fragmentRef.get();
            logger.d(" RaceOnlineUserCountCallback onResult " + result);
            // Drops the result if the fragment has been collected, is detached, or its activity is
            // finishing, because the work below touches views and resources.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // The result must be an ExchangeRecords; any other type throws ClassCastException.
            ExchangeRecords temp = (ExchangeRecords) result;
            if (temp == null) {
                return;
            }
            ArrayList<ExchangeRecords.ExchangeRecord> tempRecords = temp.list;
            String peopleNum = temp.recordNum;
            // recordNum must be a decimal integer string; null or other text makes
            // Integer.parseInt throw. The round trip strips leading zeros, so "0042" shows as 42.
            fragment.updatePeopleCount(String.valueOf(Integer.parseInt(peopleNum)));

            // One slot per broadcast segment; a slot stays null when the list is shorter or the
            // record is null.
            final SpannableStringBuilder[] builders3Info = new SpannableStringBuilder[3];
            if (tempRecords != null && tempRecords.size() > 0) {
                //显示广播
                fragment.broadCastView.setVisibility(View.VISIBLE);

                int size = tempRecords.size();
                if (size > 0) {
                    ExchangeRecords.ExchangeRecord record1 = tempRecords.get(0);
                    if (record1 != null) {
                        builders3Info[0] = fragment.buildBroadcastText(record1);
                    }
                }
                if (size > 1) {
                    ExchangeRecords.ExchangeRecord record2 = tempRecords.get(1);
                    if (record2 != null) {
                        builders3Info[1] = fragment.buildBroadcastText(record2);
                    }
                }
                if (size > 2) {
                    ExchangeRecords.ExchangeRecord record3 = tempRecords.get(2);
                    if (record3 != null) {
                        builders3Info[2] = fragment.buildBroadcastText(record3);
                    }
                }

                final SpannableStringBuilder builder1 = builders3Info[0];
                final SpannableStringBuilder builder2 = builders3Info[1];
                final SpannableStringBuilder builder3 = builders3Info[2];

                //透明度1到0之间来回变化时间
                long fadeTime = 1000;
                //只做透明度显示时显示的时间
                long interval = 5000;

                // Each segment fades in from 0.4 to full opacity over 1s, holds for 5s (the
                // fade-out's start delay), then fades out over 1s, so the first segment lasts
                // about 7s.
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(fragment.broadCastView, "alpha", 0.4f, 1.f);
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(fragment.broadCastView, "alpha", 1.f, 0.f);
                fadeIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {//第一段广播开始显示时，赋值
                        fragment.broadcastRunning = true;
                        super.onAnimationStart(animation);
                        fragment.broadCastView.setVisibility(View.VISIBLE);
                        fragment.broadCastView.setText(builder1);
                    }
                });
                fadeIn.setDuration(fadeTime);
                fadeOut.setDuration(fadeTime);
                fadeOut.setStartDelay(interval);
                fragment.firstBroadcastAnimator = new AnimatorSet();
                // The next segment is chained only when its text is non-empty. With one record,
                // the sequence ends after the first fade-out.
                boolean hasSecond = builder2 != null && !"".equals(builder2.toString());
                if (hasSecond) {
                    fadeOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {//第一段广播淡出后，显示第二段广播
                            super.onAnimationEnd(animation);
                            // The text is swapped while alpha is 0 after the fade-out, so the
                            // change itself is not visible.
                            fragment.broadCastView.setText(builder2);
                            ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(fragment.broadCastView, "alpha", 0.4f, 1.f);
                            ObjectAnimator fadeOut2 = ObjectAnimator.ofFloat(fragment.broadCastView, "alpha", 1.f, 0.f);
                            fadeIn2.setDuration(fadeTime);
                            fadeOut2.setDuration(fadeTime);
                            // The later segments wait 0.5s before fading in, so each lasts about
                            // 7.5s; three records take about 22s in all.
                            fadeIn2.setStartDelay(500);
                            fadeOut2.setStartDelay(interval);
                            // The set is stored in the field so onDestroy can cancel it. The
                            // listener on fadeOut2 is added after start(), but it still runs
                            // because fadeOut2 ends seconds later.
                            fragment.secondBroadcastAnimator = new AnimatorSet();
                            fragment.secondBroadcastAnimator.play(fadeIn2).before(fadeOut2);
                            fragment.secondBroadcastAnimator.start();
                            boolean hasThird = builder3 != null && !"".equals(builder3.toString());
                            if (hasThird) {
                                fadeOut2.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {//第二段广播淡出后，显示第三段广播
                                        super.onAnimationEnd(animation);
                                        fragment.broadCastView.setText(builder3);
                                        ObjectAnimator fadeIn3 = ObjectAnimator.ofFloat(fragment.broadCastView, "alpha", 0.4f, 1.f);
                                        ObjectAnimator fadeOut3 = ObjectAnimator.ofFloat(fragment.broadCastView, "alpha", 1.f, 0.f);
                                        fadeIn3.setDuration(fadeTime);
                                        fadeOut3.setDuration(fadeTime);
                                        fadeOut3.setStartDelay(interval);
                                        fadeIn3.setStartDelay(500);
                                        fadeOut3.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {//第三段广播淡出后，隐藏广播
                                                super.onAnimationEnd(animation);
                                                // The end of the last segment clears
                                                // broadcastRunning and hides the view.
                                                fragment.broadcastRunning = false;
                                                // INVISIBLE rather than GONE keeps the broadcast's
                                                // layout space, so the views around it do not shift.
                                                fragment.broadCastView.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                        fragment.thirdBroadcastAnimator = new AnimatorSet();
                                        fragment.thirdBroadcastAnimator.play(fadeIn3).before(fadeOut3);
                                        fragment.thirdBroadcastAnimator.start();
                                    }
                                });
                            } else {
                                fadeOut2.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // Two records: the sequence ends after the second
                                        // fade-out.
                                        fragment.broadcastRunning = false;
                                        fragment.broadCastView.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    fadeOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            fragment.broadcastRunning = false;
                            fragment.broadCastView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                // fadeOut starts only after fadeIn has finished, then waits its own 5s start
                // delay.
                fragment.firstBroadcastAnimator.play(fadeOut).after(fadeIn);
                fragment.firstBroadcastAnimator.start();
            }
        }
    }

    /**
     * Draws the count as six digits with a comma after the third, one inflated layout per
     * character, and then a "人已兑换" label. "42" is left-padded to "000042" and shown as "000,042";
     * any string longer than six characters shows as "999,999". An empty string leaves the
     * container unchanged.
     */
    private void updatePeopleCount(String peopleNum) {

        //数字最大显示6位
        if (!"".equals(peopleNum)) {
            final String tempStr = peopleNum.length() > 6 ? "999999" : peopleNum;
            // Clears the previous digits first so each call replaces the row instead of adding to
            // it.
            peopleNumContainer.removeAllViews();
            StringBuilder builder = new StringBuilder(tempStr);
            while (builder.length() < 6) {
                builder.insert(0, "0");
            }
            builder.insert(3, ",");
            char[] numChars = builder.toString().toCharArray();
            for (char c : numChars) {
                // The layout is inflated with activity2 as context, so this must not run after
                // onDetach.
                RelativeLayout tempLay = (RelativeLayout) LayoutInflater.from(activity2).inflate(
                        R.layout.ko_exchange_mall_people_num, null, false);
                TextView tempNumTv = (TextView) tempLay.findViewById(R.id.tv_num);
                tempNumTv.setText(String.valueOf(c));
                peopleNumContainer.addView(tempLay);
            }
            TextView personTv = new TextView(activity2);
            personTv.setText("人已兑换");
            personTv.setGravity(Gravity.CENTER_VERTICAL);
            personTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ko_font_16px));
            personTv.setPadding(5, 3, 0, 0);
            // Opaque white in ARGB; the padding and text size are pixel values.
            personTv.setTextColor(0xffffffff);
            peopleNumContainer.addView(personTv);
        }
    }

    /**
     * 请求商城商品信息 goodsList
     */
    private void loadGoods() {
        // Does nothing when no user is logged in; refreshData calls it again later.
        if (UserAccountManager.getAccountDirectory().isLogin()) {
            StoreApi storeApi = StoreApi.getInstance(activity2);
            Activity activity = activity2;
            RequestCallback callback = requestCallback;
            // The response is read as plain data and parsed into ExchangeInfo[], which
            // RequestCallback then casts.
            KORequestWorker worker = new KORequestWorker<>();
            worker.isResponseEncrypted = false;
            // The endpoint is built from the server base URL in ServerConfigsManager, so it
            // follows whatever server that config names.
            String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/store/mp/exchange/list.do";
            KORequest request = new KORequest(url, false);
            request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
            request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
            UserAccountManager.getAccountDirectory().getLoginUserToken();
            request.put("pid", AppInfo2.getInstance().getPid());
            request.put("channel", AppUtils.getKOChannel(StoreApi.appContext));
            // Both the parameters and the response go unencrypted, in line with
            // isResponseEncrypted above.
            request.isParamRequireEncrypt = false;
            // requestCallback is wrapped in StoreApi.WeakStoreCallback together with the StoreApi
            // instance; its methods then hide the loading indicator and fill the grid.
            worker.doPostRequest(activity, request, ExchangeInfo[].class, new StoreApi.WeakStoreCallback(storeApi, callback));
        }
    }

    /**
     * 监听网络
     */
    @Override
    protected final void onNetworkChanged(boolean hasNetwork) {
        super.onNetworkChanged(hasNetwork);
        // Only a regained connection triggers a refresh; losing the network changes nothing here.
        if (hasNetwork) {
            refreshData();
        }
    }

    /**
     * 返回Tag
     */
    @Override
    public final String getTagName() {
        return "ExchangeMallFragment";
    }

    /**
     * 刷新用户信息、商品数据和兑换广播
     */
    public final void refreshData() {
        // Logged-out users get nothing refreshed, not even the user info.
        if (!UserAccountManager.getAccountDirectory().isLogin()) {
            return;
        }
        //需要在主线程中执行UserInfoView的view
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 刷新用户位置
                String location = UserAccountManager.getAccountDirectory().getLoginUserLocation();
                userInfoView.setUserLocation(location);

                // Login is checked again because it can change between post() and run(); only then
                // is autoLogin used.
                if (UserAccountManager.getAccountDirectory().isLogin()) {//已登录
                    userInfoView.setUserInfo();
                } else {//未登录，自动登录
                    UserAccountManager.getAccountDirectory().autoLogin(new AccountResultListener(getHostActivity()));
                }
                //如果网络可用 恢复动画
                if (NetWorkManager.getInstance().hasNetwork()) {
                    //没有商品数据，才访问。
                    if (goodsList == null || goodsList.size() == 0) {
                        loadGoods();
                    }
                    // Registering while a broadcast is running would start a second animation
                    // chain on the same view, so a new round of records waits until the current
                    // one ends.
                    if (!broadcastRunning) {
                        // Hidden first so the first fade-in starts from an invisible view.
                        broadCastView.setVisibility(View.INVISIBLE);
                        EventBus.getInstance().activate(raceOnlineCountManager);
                        EventBus.getInstance().registerListener(raceOnlineCountManager, raceCountCallback);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity2 = activity;
        // Each helper is created once, so re-attaching reuses it; raceCountCallback is nulled in
        // onDestroy and rebuilt on the next attach.
        if (requestCallback == null)
            requestCallback = new RequestCallback();
        if (raceCountCallback == null)
            raceCountCallback = new RaceOnlineCountCallback(this);
        if (raceOnlineCountManager == null)
            raceOnlineCountManager = new ExchangeRecordTask(activity2);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The record button calls TicketChargeListActivity.clearInputMethodViews with the host
        // activity and reports a stats event.
        if (id == R.id.ko_action_iv_right_btn) {//跳充值记录 充值页面
            TicketChargeListActivity.clearInputMethodViews(activity2);
            //统计--兑换 - 充值记录
            StatsReporter.getInstance();
            StatsReporter.onEvent("home_mall_charge_history_btn");
        }
        // The avatar opens the logged-in user's home page.
        if (id == R.id.user_info_icon) {
            UserHomeActivity.launch(activity2, UserAccountManager.getAccountDirectory().getLoginUserId());
            //统计--兑换 - 用户中心
            StatsReporter.getInstance();
            StatsReporter.onEvent("home_mall_user_icon");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_mall, container, false);
        actionBar = (ActionBarView) view.findViewById(R.id.actionbar);
        userInfoView = (UserInfoView) view.findViewById(R.id.user_info_view);
        // This fragment handles clicks on the avatar inside UserInfoView.
        userInfoView.findViewById(R.id.user_info_icon).setOnClickListener(this);
        userInfoView.setUserIDVisible(View.GONE);
        userInfoView.setBackViewVisible(View.GONE);
        userInfoView.setUserLocationVisible(View.GONE);
        userInfoView.setUserLevelInfoVisible(View.GONE);
        userInfoView.setUserPocketVisible(View.VISIBLE);
        userInfoView.setUserLevel2Visible(View.VISIBLE);

        userInfoView.setRightViewMessageVisible(View.GONE);
        userInfoView.setRightViewBBSVisible(View.GONE);
        userInfoView.setRightViewSettingVisible(View.GONE);
        //显示礼品卡
        userInfoView.setUserGiftCardVisible(View.VISIBLE);
        // The coupon popup's "get coupon" action assumes the host is a HomeActivity and switches
        // it to the mission tab; any other host throws ClassCastException. goExchange does
        // nothing.
        userInfoView.setOnMoneyClickListener(new CouponPopWindow.PopWindowCallBack() {
            @Override
            public void goAttainCoupon() {
                ((HomeActivity) getActivity()).selectMissionTab();
            }

            @Override
            public void goExchange() {
            }
        });
        goodsGridView = (GridView) view.findViewById(R.id.gridview_exchange_goods);
        peopleNumContainer = (LinearLayout) view.findViewById(R.id.exchange_num_container);
        broadCastView = (ExchangeBroadCastView) view.findViewById(R.id.ko_mall_broad_cast_view1);

        actionBar.setActionBarTitle("兑换商城");

        actionBar.setRigthtBtnVisibility(true);
        // The right action-bar button uses the record-list drawable, is 74px wide, and has no
        // text.
        actionBar.setRightButton(R.drawable.btn_exchange_record_list_selector, this.getResources()
                .getDimensionPixelOffset(R.dimen.ko_dimen_74px),"");
        actionBar.setRightBtnOnClickListener(this);
        // The first argument to setBackButtonListener is simply AppUtils.isAsPlugin().
        if (!AppUtils.isAsPlugin()) {
            actionBar.setBackButtonListener(false, getHostActivity());
        } else {
            actionBar.setBackButtonListener(true, getHostActivity());
        }

        // Shows "000,000" until the first record result arrives.
        updatePeopleCount("0");
        // First goods request; it runs only if a user is logged in.
        loadGoods();

        return view;
    }

    @Override
    public void onDestroy() {
        //unregisterListener
        EventBus.getInstance().unregisterListener(raceOnlineCountManager, raceCountCallback);
        raceCountCallback = null;
        if (firstBroadcastAnimator != null) {
            firstBroadcastAnimator.cancel();
        }
        if (secondBroadcastAnimator != null) {
            secondBroadcastAnimator.cancel();
        }
        if (thirdBroadcastAnimator != null) {
            thirdBroadcastAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // activity2 is cleared here; anything still holding this fragment and reading it later
        // gets null.
        super.onDetach();
        activity2 = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again through hide/show gets no onResume call here, so the refresh is
        // triggered from this callback.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hides the loading indicator on every way a request can end, whether it succeeds, fails,
     * errors or is cancelled.
     */
    private final class RequestCallback extends SimpleRequestCallback {

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            hideLoading2();
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            hideLoading2();
        }

        @Override
        public void onRequestError(int code, String msg) {
            super.onRequestError(code, msg);
            hideLoading2();
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            hideLoading2();
        }

        @Override
        public void onResponseSucceed(Object videoInfoResponse) {
            final Response response = (Response) videoInfoResponse;
            logger.d(" onResponseSucceed " + response.rawJson);
            // response.data must be a non-null ExchangeInfo[], or the cast or Arrays.asList fails.
            final ExchangeInfo[] goods = (ExchangeInfo[]) response.data;
            hideLoading2();
            if (goodsList == null) {
                goodsList = new ArrayList<ExchangeInfo>();
            }
            // The same list object is refilled and a new adapter is set, so the grid always shows
            // the latest response.
            goodsList.clear();
            goodsList.addAll(Arrays.asList(goods));
            goodsAdapter = new ExchangeGoodsAdapter(goodsList);
            goodsGridView.setAdapter(goodsAdapter);

            // Picks up to four goods: with four or fewer items it copies them all in order;
            // otherwise it draws random indices and skips items already picked (compared with
            // equals) until it has four. For example, with 10 items each draw is an index from 0
            // to 9.
            randomGoods = new ArrayList<>(4);
            int maxNum = 4;
            int len = goods.length;
            if (len <= maxNum) {
                for (int i = 0; i < len; i++) {
                    randomGoods.add(goods[i]);
                }
            } else {
                int i = 0;
                while (i < maxNum) {
                    int num = (int) (Math.random() * len);
                    ExchangeInfo temp = goods[num];
                    if (!randomGoods.contains(temp)) {
                        i++;
                        randomGoods.add(temp);
                    }
                }
            }
            hideLoading2();
        }

        @Override
        public void onResponseFailure(Object videoInfoResponse) {
            // An untyped failure is cast to Response and handled like any other failure.
            onResponseFailure((Response) videoInfoResponse);
        }
    }

    /**
     * Grid adapter that builds a fresh ExchangeMallItemView for every position and forwards item
     * clicks back through IGoodItemClick.
     */
    private final class ExchangeGoodsAdapter extends BaseAdapter implements ExchangeMallItemView.IGoodItemClick {

        private ArrayList<ExchangeInfo> goods;
        /**
         * Set only as a side effect of getCount, which the grid calls before asking for views;
         * getView depends on it.
         */
        private int itemCount;

        ExchangeGoodsAdapter(ArrayList<ExchangeInfo> goods) {
            this.goods = goods;
        }

        @Override
        public int getCount() {
            return goods == null ? 0 : (itemCount = goods.size());
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is given; getView reads the list directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View childView, ViewGroup parent) {
            // A new item view is built each time and the recycled childView is ignored, so no
            // state carries over between rows.
            ExchangeMallItemView itemView = new ExchangeMallItemView(getActivity());
            // Assumes three columns and adds bottom padding to the last row. For 7 items, mod is 1
            // and only position 6 is padded; for 6 items, positions 3 to 5 are padded; for 2
            // items, both are padded.
            int modNum = itemCount % 3;
            boolean addPaddingResult = false;
            // 最后一行底部留出空白
            if (modNum != 0) {
                addPaddingResult = position > (itemCount - modNum - 1);
            } else {
                addPaddingResult = position >= (itemCount - 3);
            }
            if (addPaddingResult) {
                itemView.findViewById(R.id.ko_mall_item).setPadding(0, 0, 0,
                        getActivity().getResources().getDimensionPixelOffset(R.dimen.ko_dimen_150px));
            }
            // The bounds check keeps a stale itemCount from reading past the list.
            if (position < goods.size()) {
                ExchangeInfo goods2 = goods.get(position);
                itemView.setmIGoodItemClick(this);
                itemView.upDateUI(goods2, position);
            }

            return itemView;
        }

        /**
         * 兑换商城条目点击事件
         */
        @Override
        public void onExchangGoodItemClick(final int position) {
            // The detail page opens 210ms after the click, on a Handler bound to the current
            // thread, which is the main thread for view clicks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeInfo info = null;
                    if (goods != null) {
                        info = goods.get(position);
                    }
                    // Launches through activity2, so this needs the fragment to still be attached
                    // when the delay ends.
                    ExchangeMallDetailActivity.launch(activity2, info);
                }
            }, 210);
            // The stats key carries the position, for example "home_mall_list_index_4" for the
            // fifth item.
            String key = "home_mall_list_index_" + position;
            //统计--兑换 - 列表点击
            StatsReporter.getInstance();
            StatsReporter.onEvent(key);
        }
    }
}
