/*
 * Shows the detail page for one exchange-mall item, lets the player start an exchange, and lists
 * who has already exchanged it. launch() passes the item as the "good" extra; onCreate reads it
 * back and calls initActionBar, which builds the header, the item block and the input area that
 * fits the item's completion state. When the network comes up and no records are loaded yet, a
 * record request runs and ExchangeCallback.onExchanged fills the list through RecordAdapter. The
 * exchange button goes through exchangeTask, and its answer arrives in
 * ExchangeCallback.onActivated, which opens the result page. updateButtonState keeps exchangeState
 * in step with the input and the stock limit.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.entry.ExchangeOrder2;
import cn.elreza.ko.entry.ExchangeRecords;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.mail.ExchangeActivator;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.CircularImageView;
import cn.elreza.widgets.CouponPopWindow;
import cn.elreza.widgets.ExchangeDetailEditView;
import cn.elreza.widgets.LightTitleView;
import cn.elreza.widgets.RaceNoNetworkDialog;
import cn.elreza.widgets.UserInfoView;
import cn.elreza.widgets.XXTipView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Every member except launch() relies on good being non-null, which onCreate checks before
 * anything else runs.
 */
public class ExchangeMallDetailActivity extends KoCoreBaseActivity implements View.OnClickListener {
    private static final Logger logger = Logger.getLogger(ExchangeMallDetailActivity.class);
    UserInfoView userInfoView;
    private TextView tipOne;
    private TextView tipTwo;
    private RelativeLayout itemDetailBg;
    private RelativeLayout itemDetailBg2;
    private LinearLayout detailButtonParent;
    private LinearLayout recordBg;
    /**
     * Filled in onCreate from the "good" extra; onResume, onClick and both callbacks read it with
     * no further null check.
     */
    private ExchangeInfo good = null;
    private LightTitleView recordTitle;
    private LightTitleView recordTitle2;
    /**
     * One dialog instance is reused, so onNetworkStateChanged can dismiss the same dialog it
     * showed.
     */
    private RaceNoNetworkDialog noNetworkDialog3 = new RaceNoNetworkDialog();
    private Button exchangeButton = null;
    private RecordAdapter recordAdapter;
    private ListView recordList = null;
    private ExchangeDetailEditView editView = null;
    private TextView exchangedNumText = null;
    private TextView exchangedTipText = null;
    private XXTipView recordTipView = null;
    private XXTipView recordFooterView = null;
    private int exchangeState = 0;// 1已抢完 2信息未填好 3可兑换
    /**
     * Kept current by the UserInfoView money listener and handed to activateExchange on each
     * exchange attempt; stays 0 until the first update arrives.
     */
    private int userMoney = 0;
    private UserInfoListener userInfoListener; //监听玩家信息(等级～积分)的变化

    /**
     * Created at construction with an ExchangeCallback, so both the exchange result and the record
     * result come back to this activity through the same listener.
     */
    private ExchangeActivator exchangeTask = new ExchangeActivator(new ExchangeCallback());

    /**
     * Created lazily on reconnect and set back to null once records arrive or the page is
     * destroyed, so a later reconnect gets a new one.
     */
    private Handler handler;//延时显示加载提示

    /**
     * Converts full-width characters to their ASCII forms using the Unicode layout: the
     * ideographic space U+3000 becomes a plain space, and U+FF01–U+FF5E shift down by 0xFEE0, so
     * 'Ａ' (65313) becomes 'A' (65313 − 65248 = 65). Null or empty input returns an empty string,
     * not null.
     */
    private static String toHalfWidth(String pStr) {
        String outStr = "";
        if (!TextUtils.isEmpty(pStr)) {
            char[] cs = pStr.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] == 12288) {
                    cs[i] = (char) 32;
                } else if (cs[i] > 65280 && cs[i] < 65375) {
                    cs[i] = (char) (cs[i] - 65248);
                }
            }
            outStr = new String(cs);
        }
        return outStr;
    }

    /**
     * Only state 1 changes the background; states 2 and 3 set the same label, so for now the
     * difference between them only matters through exchangeState, which onClick reads. Any other
     * value is stored but leaves the button unchanged.
     */
    private void setButtonState(int pState) {
        exchangeState = pState;
        switch (exchangeState) {
            case 1:
                exchangeButton.setBackgroundResource(R.drawable.ko_exchange_sale_out);
                //抢完了
                exchangeButton.setText(getString(R.string.ko_exchange_btn__name2));
                break;
            case 2:
                //填写信息
                exchangeButton.setText(getString(R.string.ko_exchange_btn__name1));
                break;
            case 3:
                //信息已填好
                exchangeButton.setText(getString(R.string.ko_exchange_btn__name1));
                break;
            default://未定义
                break;
        }
    }

    /**
     * Refuses to open when there is no network or no item and shows a toast instead. The page is
     * opened with request code 0x1112 so the caller can recognise the result that onActivityResult
     * forwards.
     */
    public static void launch(Activity activity, ExchangeInfo pGood) {
        if (!NetWorkManager.getInstance().hasNetwork()) {// 当前没有网络的提示
            ToastUtils.showToast(activity, R.string.ko_network_not_available);
            return;
        }
        if (pGood == null) {
            ToastUtils.showToast(activity, "pGood==null");
            return;
        }
        Intent i = new Intent();
        i.setClass(activity, ExchangeMallDetailActivity.class);
        i.putExtra("good", pGood);
        activity.startActivityForResult(i, 0x1112);
    }


    /**
     * The input check runs first and the stock check can overwrite it, so "sold out" wins over
     * "info filled". For example, type "2" with currCount 10 and allCount 10 ends in state 1 even
     * if the input is valid. Other limit types never reach state 1 here.
     */
    private void updateButtonState() {
        if (editView.isInfoRight()) {
            setButtonState(3);
        } else {
            setButtonState(2);
        }
        if ("2".equals(good.limitInfo.type)) {
            if (good.limitInfo.getCurrCount() >= good.limitInfo.getAllCount()) {
                //兑完就显示已抢完
                setButtonState(1);
            }
        }
    }

    /**
     * 根据是否已有收货信息显示提示，点击可进入填写地址页面
     */
    private void showAddressTip() {
        // All three stored contact fields must be non-empty before the filled-in tip is shown.
        // Either tip opens the contact page with the source tag "Fill_Address".
        String name = UserInfoManager.getName(this);
        String phone = UserInfoManager.getContactPhone(this);
        String address = UserInfoManager.getAddress(this);
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address)) {
            editView.setShowHasLocationDataTip(name + "," + phone, address, new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View pView) {
                    UserContactActivity.start(ExchangeMallDetailActivity.this, good.exchangeId, "Fill_Address");
                }
            });
        } else {
            editView.setShowNoLocationDataTip(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserContactActivity.start(ExchangeMallDetailActivity.this, good.exchangeId, "Fill_Address");
                }
            });
        }
    }

    /**
     * Records are requested only while recordAdapter is null. An answer with no records leaves the
     * adapter null, so the next reconnect asks again.
     */
    @Override
    protected final void onNetworkStateChanged(boolean pConnected) {
        super.onNetworkStateChanged(pConnected);
        if (!pConnected) {// 网络断了
            noNetworkDialog3.show(this);//无网络对话框
        } else {
            noNetworkDialog3.dismiss();//无网络对话框消失
            if (recordAdapter == null) {//兑换记录尚未加载
                if (handler == null) {
                    handler = new Handler();
                }
                // The loading dialog is shown only after 300 ms. onExchanged clears this handler's
                // callbacks, so a reply that comes back sooner never shows the dialog at all.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showShankLoading(false, getString(R.string.ko_load_more));//显示“加载更多”对话框
                    }
                }, 300);//推迟执行的毫秒数
                //请求兑换记录
                String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/store/mp/exchange/record.do";
                RawRequest request = new RawRequest(url);
                request.put("pid", 13);
                request.put("channel", AppUtils.getKOChannel(this));
                request.put("version", AppUtils.getVersionCode(this));
                request.put("versionName", AppUtils.getVersionName(this));
                request.put("userID", UserAccountManager.getInstance().getLoginUserId());
                request.put("token", UserAccountManager.getInstance().getLoginUserToken());
                request.put("destID", 0);
                request.put("exchangeID", good.exchangeId);
                ResultWorker worker = new ResultWorker<>();
                worker.isResponseEncrypted = false;
                worker.doPostRequest(this, request, ExchangeRecords.class, exchangeTask.new ExchangeResultCallback());
            }
        }
    }

    /**
     * Called from onCreate only after good has been read, since nearly every step here reads good.
     * Apart from the header, it fills the item image, title, description and price, then sets up
     * the input area according to the item's completion state.
     */
    @Override
    public final void initActionBar() {
        final ActionBarView actionBarView = (ActionBarView) this.findViewById(R.id.ko_actionbar);
        actionBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
        actionBarView.setActionBarTitle(getString(R.string.ko_exchange_mall_detail_title));
        userInfoView = (UserInfoView) this.findViewById(R.id.exchange_mall_detail_userInfoBg);//用户信息
        userInfoView.setUserIDVisible(View.GONE);
        actionBarView.setBackButtonListener(true, this);
        //关闭及右侧内容不可见
        userInfoView.setBackViewVisible(View.GONE);
        userInfoView.setUserLocationVisible(View.GONE);
        userInfoView.setUserLevelInfoVisible(View.GONE);
        userInfoView.setUserPocketVisible(View.VISIBLE);
        userInfoView.setUserLevel2Visible(View.VISIBLE);
        userInfoView.setRightViewMessageVisible(View.GONE);
        userInfoView.setRightViewBBSVisible(View.GONE);
        userInfoView.setRightViewSettingVisible(View.GONE);
        userInfoView.setUserGiftCardVisible(View.VISIBLE);

        recordList = (ListView) this.findViewById(R.id.exchange_mall_record_list);
        tipOne = (TextView) findViewById(R.id.exchange_tip_one);
        tipTwo = (TextView) findViewById(R.id.exchange_tip_two);
        itemDetailBg = (RelativeLayout) findViewById(R.id.exchange_mall_item_detail_bg);
        itemDetailBg2 = (RelativeLayout) findViewById(R.id.exchange_mall_item_detail_bg2);
        detailButtonParent = (LinearLayout) findViewById(R.id.exchange_mall_detail_button_parent);
        recordBg = (LinearLayout) findViewById(R.id.exchange_mall_record_bg);
        recordTitle = (LightTitleView) findViewById(R.id.exchange_mall_record_title);
        recordTitle2 = (LightTitleView) findViewById(R.id.exchange_mall_record_title2);
        recordTitle.setLightTitleName(getString(R.string.ko_exchange_record__name));
        recordTitle2.setLightTitleName(getString(R.string.ko_exchange_record__name));
        exchangeButton = (Button) this.findViewById(R.id.exchange_mall_detail_button);
        exchangeButton.setOnClickListener(this);
        //钱包弹窗的回调
        userInfoView.setOnMoneyClickListener(new CouponPopWindow.PopWindowCallBack() {
            @Override
            public void goAttainCoupon() {//获取优惠券
                setResult(0xa);
                ExchangeMallDetailActivity.this.finish();
            }

            @Override
            public void goExchange() {
                finish();
            }
        });
        userInfoView.setOnMoneyUpdateListener(new UserInfoView.OnMoneyListener() {
            @Override
            public void onUpdate(int pMoney) {
                userMoney = pMoney;
            }
        });
        userInfoView.setUserInfo();
        ImageView itemImg = (ImageView) this.findViewById(R.id.exchange_mall_item_img);//奖品图片
        ImageUtils.getInstance().showImageAsBackground(good.icon, itemImg);
        ((TextView) this.findViewById(R.id.exchange_mall_item_name)).setText(good.title);//奖品标题
        ((TextView) this.findViewById(R.id.exchange_mall_item_detail)).setText(good.detail);//奖品描述

        exchangedNumText = (TextView) this.findViewById(R.id.exchange_mall_item_num1);//兑换次数
        exchangedTipText = (TextView) this.findViewById(R.id.exchange_mall_item_num2);
        exchangedNumText.setVisibility(View.GONE);
        exchangedTipText.setText("尚未有人兑换过");
        TextView needText = (TextView) this.findViewById(R.id.exchange_mall_need_num);
        // Takes the price from the first source product, so an item with no source products would
        // throw here.
        needText.setText(good.exchangeProducts.src.get(0).getProductNumText(this));//兑换价格
        //此处显示编辑框的内容
        editView = (ExchangeDetailEditView) this.findViewById(R.id.exchange_mall_etx_bg);
        // Completion state 0 makes the page close right away through onBackPressed. In that case
        // the steps that follow (text listener, button state, tip view) are skipped.
        int exchangeType = good.limitInfo.getCompletionState();//获取兑换类型
        if (exchangeType == 0) {
            ToastUtils.showToast(this, "ExchangeType = 0");
            this.onBackPressed();
            return;
        } else if (exchangeType == 3) {
            showAddressTip();//显示收货信息提示
        } else {
            // State 4 hides the input box, shows two tips converted to half-width, and moves the
            // layout around: the item block is resized to the 590px dimension and the button row
            // is pushed down by the 462px dimension.
            if (exchangeType == 4) {
                tipOne.setVisibility(View.VISIBLE);
                tipTwo.setVisibility(View.VISIBLE);
                itemDetailBg2.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);

                tipOne.setText(toHalfWidth(getResources().getString(R.string.exchange_tip_one)));
                tipTwo.setText(toHalfWidth(good.instructions));

                recordTitle.setVisibility(View.GONE);
                itemDetailBg.setBackgroundResource(0);

                ViewGroup.LayoutParams layoutParams = itemDetailBg.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.ko_dimen_590px);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemDetailBg.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) detailButtonParent.getLayoutParams();
                pp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.ko_dimen_462px), 0, 0);
                detailButtonParent.setLayoutParams(pp);
                recordTitle.setVisibility(View.GONE);
            }
            // The edit view gets the raw completion state for every case except 0 and 3, including
            // 4, even though the box is hidden in that case.
            editView.setShowExchangeMallEtx(good.limitInfo.getCompletionState());
        }
        // From here on, each text change calls updateButtonState again, so the button follows what
        // the player types.
        editView.setTextChangedListener(new EditTextWatcher());
        updateButtonState();
        //兑换记录
        recordTipView = (XXTipView) this.findViewById(R.id.exchange_record_tip);
        recordTipView.setVisibility(View.GONE);

    }

    /**
     * Reloads the header's user info after a login so it shows the new account.
     */
    @Override
    protected final void onLoginSucceeded() {
        super.onLoginSucceeded();
        userInfoView.setUserInfo();
    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        logger.d("onActivityResult requestCode=" + pRequestCode + " resultCode=" + pResultCode);
        if (pResultCode == 2) {
            showAddressTip();
            updateButtonState();
        } else if (pRequestCode == 0x1112 && pResultCode == 0x1112) {
            //把结果传回上一页并关闭
            setResult(0x1112, getIntent());
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only the exchange button is handled. A sold-out state, or a second tap within timeoutMillis
     * of lastActionTime, stops processing before anything is sent or reported.
     */
    @Override
    public void onClick(View pView) {
        if (pView == exchangeButton) {//兑换
            if (exchangeState == 1) {//已抢完
                return;
            }
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            if (currentTimeMillis - lastActionTime > timeoutMillis) {
                lastActionTime = currentTimeMillis;
            } else {
                return;
            }
            // State 4 exchanges straight away. State 3 exchanges only if name, phone and address
            // are all stored, and otherwise opens the contact page tagged "Exchange_Btn". Any
            // other non-zero state needs non-empty edit text first.
            if (good.limitInfo.getCompletionState() == 4) {
                showShankLoading(false, getString(R.string.ko_load_more));
                exchangeTask.activateExchange(this, good, userMoney);
            } else if (good.limitInfo.getCompletionState() == 3) {
                String name = UserInfoManager.getName(this);
                String phone = UserInfoManager.getContactPhone(this);
                String address = UserInfoManager.getAddress(this);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address)) {
                    showShankLoading(false, getString(R.string.ko_load_more));
                    exchangeTask.activateExchange(this, good, userMoney);
                } else {
                    UserContactActivity.start(this, good.exchangeId, "Exchange_Btn");
                }
            } else if (good.limitInfo.getCompletionState() != 0 && !TextUtils.isEmpty(editView.getExchangeMallEtxText())) {
                showShankLoading(false, getString(R.string.ko_load_more));
                exchangeTask.activateExchange(this, good, userMoney);
            }
            // The click is reported whenever the tap gets past the sold-out and repeat-tap checks,
            // even if no exchange request was sent.
            StatsReporter.ensureInitialized();
            StatsReporter.reportClick(String.valueOf(good.exchangeId), "exchange_detail_exchange_btn");
            // Gift-card items (gift == 1) also send a "gift_card_exchange" event with the item id
            // and channel, plus a second click report.
            if (good.limitInfo.gift == 1) {//礼品卡兑换
                EventBuilder event = new EventBuilder();
                event.setEventId("gift_card_exchange");
                event.put("exchange_id", String.valueOf(good.exchangeId));
                event.put("channel", AppUtils.getKOChannel(this));
                StatsReporter.ensureInitialized();
                StatsReporter.reportEvent(event);
                StatsReporter.ensureInitialized();
                StatsReporter.reportClick(String.valueOf(good.exchangeId), "user_info_card_to_user_home");
            }
        }
    }

    /**
     * A missing extra closes the page at once, so initActionBar, the page-view report and the
     * listener are skipped. onResume still runs and reads good.
     */
    @Override
    protected void onCreate(Bundle pBundle) {
        super.onCreate(pBundle);
        setContentView(R.layout.activity_exchange_mall_detail);
        good = (ExchangeInfo) this.getIntent().getSerializableExtra("good");
        if (good == null) {
            ToastUtils.showToast(this, "mGood == null");
            this.finish();
        } else {
            this.initActionBar();
            StatsReporter.ensureInitialized();
            StatsReporter.reportPageView(String.valueOf(good.exchangeId), "exchange_detail");
            userInfoListener = new UserInfoListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any delayed loading-dialog runnable that is still pending, so it cannot run
        // after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the source set in onResume, so the exchange id and page name are only recorded
        // while this page is in the foreground.
        UserInfoManager.setSource(0, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfoManager.setSource(good.exchangeId, getClass().getSimpleName());
        // Registers the listener on each resume.
        UserGameInfoManager.getInstance().addListener(userInfoListener);
    }

    /**
     * Called on each text change, so the button state tracks what the player has typed.
     */
    private class EditTextWatcher implements ExchangeDetailEditView.TextChangedListener {
        @Override
        public void onTextChanged() {

            updateButtonState();
        }
    }

    /**
     * Handles both results that exchangeTask delivers: the exchange outcome and the record list.
     */
    private class ExchangeCallback implements ExchangeActivator.ExchangeListener {

        @Override
        public void onActivated(ExchangeOrder2 pActivateEntry, String pErrorJson) {
            // The loading dialog is hidden first, so it goes away even on the error path.
            hideShankLoading();
            // Leaves only when both the order and the error are missing. Otherwise the result page
            // handles either outcome, the bag is requested again, and the game id and version are
            // reset to 0 so player info can reload.
            if (pActivateEntry == null && TextUtils.isEmpty(pErrorJson)) {
                ToastUtils.showToast(ExchangeMallDetailActivity.this, "pActivateEntry=null and pErrorJson=null");
                return;
            } else {
                ExchangeResultActivity.start(ExchangeMallDetailActivity.this, pActivateEntry, pErrorJson, good.exchangeId, good.limitInfo.gift);//跳转到兑换结果页
                BagManager.getInstance().requestBag(0);
                UserGameInfoManager.getInstance().setGameIdAndVersion(0, 0);
                return;
            }

        }

        @Override
        public void onExchanged(ExchangeRecords pExchangedRecords) {
            // Cancels the delayed loading dialog and drops the handler, so a later reconnect
            // starts over with a new one.
            hideShankLoading();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;
            if (pExchangedRecords != null) {
                if (good.limitInfo.gift == 1) {
                    recordTitle2.setVisibility(View.VISIBLE);
                }
                // The first result creates the adapter, which also stops onNetworkStateChanged
                // from fetching again. Later results replace its data in place.
                if (recordAdapter == null) {
                    recordAdapter = new RecordAdapter(ExchangeMallDetailActivity.this, pExchangedRecords);
                    recordList.setAdapter(recordAdapter);
                } else {
                    recordAdapter.exchangeRecords = pExchangedRecords;
                    recordAdapter.notifyDataSetChanged();
                }
            }
            // An empty recordNum counts the same as no result and shows the "nobody has exchanged
            // yet" text.
            if (pExchangedRecords == null || TextUtils.isEmpty(pExchangedRecords.recordNum)) {
                exchangedNumText.setVisibility(View.GONE);
                exchangedTipText.setText("尚未有人兑换过");
            } else {
                exchangedNumText.setVisibility(View.VISIBLE);
                exchangedNumText.setText(pExchangedRecords.recordNum);//总共兑换过多少数量
                exchangedTipText.setText(getString(R.string.ko_exchanged_num));//已兑换
            }
            //剩余高度够放提示时显示在列表外，否则作为footer加到列表里
            int size = pExchangedRecords == null ? 0 : pExchangedRecords.list.size();//获取兑换记录数量
            int footViewH = findViewById(R.id.exchange_mall_record_bg).getHeight();//获取Layout的高度
            int listH = (int) (getResources().getDimension(R.dimen.ko_dimen_110px) * size);//list的高度
            int tipH = (int) getResources().getDimension(R.dimen.ko_dimen_250px);//提示信息的高度
            logger.d("size=" + size + " footViewH=" + footViewH + " listH=" + listH + " tipH=" + tipH);
            // Example with the two dimensions at 110 and 250 px and a container of 800 px: 3 rows
            // take 330, leaving 470 ≥ 250, so the tip sits outside the list. 6 rows take 660,
            // leaving 140, so it goes in as a list footer.
            if (footViewH - listH >= tipH) {
                //显示tipsView
                recordTipView.setVisibility(View.VISIBLE);
                if (size == 0) {
                    recordTipView.setXXTipTitleText(getString(R.string.ko_exchange_record__tip3));
                } else {
                    recordTipView.setXXTipTitleText(getString(R.string.ko_exchange_record__tip1));
                }
            } else {
                //显示添加到ListView的tipsView
                recordTipView.setVisibility(View.GONE);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.ko_dimen_250px));
                XXTipView itemTipView = new XXTipView(ExchangeMallDetailActivity.this);
                itemTipView.setLayoutParams(params);
                // The old footer is removed before the new one is added, so repeated results never
                // stack more than one footer.
                if (recordFooterView != null) {
                    recordList.removeFooterView(recordFooterView);
                }
                recordFooterView = itemTipView;
                recordList.addFooterView(itemTipView);
                // 50 or more records switch the footer to a different tip string.
                if (size >= 50) {
                    itemTipView.setXXTipTitleText(getString(R.string.ko_exchange_record__tip2));
                } else {
                    itemTipView.setXXTipTitleText(getString(R.string.ko_exchange_record__tip1));
                }
                itemTipView.setOnClickListener(null);
            }
        }
    }

    /**
     * Turns exchangeRecords.list into rows, reusing views through ViewHolder2. onExchanged changes
     * exchangeRecords directly and then calls notifyDataSetChanged.
     */
    private final class RecordAdapter extends BaseAdapter {
        ExchangeRecords exchangeRecords;
        private LayoutInflater inflater;

        private RecordAdapter(Context pContext, ExchangeRecords pExchangeRecords) {
            inflater = LayoutInflater.from(pContext);
            exchangeRecords = pExchangeRecords;
        }

        @Override
        public int getCount() {
            // A null record object counts as an empty list, but a non-null one must have a
            // non-null list.
            return exchangeRecords == null ? 0 : exchangeRecords.list.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null, since rows are built from the list inside getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                // A view is inflated only when there is none to recycle, and its holder is stored
                // as the tag so later calls can skip the findViewById lookups.
                convertView = inflater.inflate(R.layout.item_exchange_mall_detail_record, parent, false);
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            ExchangeRecords.ExchangeRecord record = exchangeRecords.list.get(position);
            ImageUtils.getInstance().showImage(record.avatar, holder.icon);
            holder.nameText.setText(record.nickname);
            holder.timeText.setText(record.orderTime);
            //兑换记录不响应点击
            convertView.setOnClickListener(null);
            return convertView;
        }

        /**
         * Holds the avatar, nickname and order-time views for one row.
         */
        private final class ViewHolder2 {
            CircularImageView icon = null;
            TextView nameText = null;
            TextView timeText = null;

            public ViewHolder2(View pView) {
                icon = (CircularImageView) pView.findViewById(R.id.exchange_mall_detail_list_icon);
                nameText = (TextView) pView.findViewById(R.id.exchange_mall_detail_list_name);
                timeText = (TextView) pView.findViewById(R.id.exchange_mall_detail_list_time);
            }
        }
    }

    /**
     * 监听玩家信息（等级～积分）的变化
     */
    private static final class UserInfoListener implements UserGameInfoManager.UserGameInfoListener {

        /**
         * A weak reference lets the activity be collected even while UserGameInfoManager still
         * holds this listener. Once it is cleared, updates are ignored.
         */
        private WeakReference<ExchangeMallDetailActivity> activityRef;

        public UserInfoListener(ExchangeMallDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUserGameInfoChanged(PlayerInfo pPlayerInfo) {
            if (activityRef != null && activityRef.get() != null) {
                ExchangeMallDetailActivity mActivity = activityRef.get();
                // Updates only the level and wallet parts of the header from the new player info.
                mActivity.userInfoView.setUserLevelInfo(pPlayerInfo);
                mActivity.userInfoView.setUserPocketInfo(pPlayerInfo);
            }
        }
    }
}
