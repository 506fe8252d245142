/*
 * Renders a profile header that shows a player's icon, name, ID, location, level and experience,
 * diamond count and the balance of product 131, and wires its buttons to handlers the caller
 * supplies. The balance comes from the BagManager singleton's bag through setUserInfoContentByBag.
 * That runs on attach, whenever the window regains focus, and whenever the bag listener fires. The
 * listener is added on attach and removed on detach. Callers fill most other fields through the
 * public setters, and the right-button visibility setters keep the shared container in step
 * through checkCenterRightView.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.data.ProductCache;
import cn.elreza.ko.data.ProductItem;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.DiamondMallActivity;
import cn.elreza.ko.mobile.activity.TicketChargeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.views.CustomProgressBar;
import cn.elreza.ko.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserInfoView extends RelativeLayout implements View.OnClickListener {

    /**
     * Product id matched against the bag's items to find the balance shown in the gift-card count;
     * UserInfoViewLite matches the same value.
     */
    public static final int PRODUCT_ID = 131;
    private static final Logger LOG = Logger.getLogger(UserInfoView.class);
    private Context mContext = null;
    private View mUserInfoViewBg = null;
    private CircularImageView mUserIcon = null;
    private TextView mUserNoticeTips = null;
    private TextView mUserName = null;
    private TextView mUserID = null;
    private TextView mUserIDSetting = null;
    private TextView mUserLocation = null;
    private LevelView mUserLevelView = null;
    private LevelView mUserLevelView2 = null;
    private CustomProgressBar mUserExperienceView = null;
    private TextView mUserExperienceText = null;
    private TextView mQQGiftCardCount = null;
    private LinearLayout mUserGiftCard = null;
    private View mBackView = null;
    private View mRightViewSetting = null;
    private View mRightViewBBS = null;
    private View mRightViewMessage = null;
    /**
     * Shared singleton whose bag is the only source of the balance shown by this view.
     */
    private BagManager mMyBagManager = BagManager.getInstance();
    /**
     * One instance per view, so the same object can be added on attach and removed on detach; it
     * refers to the view only weakly.
     */
    private UserBagChangeListener mUserBagChangeListener = new UserBagChangeListener(this);
    private TextView mUserDiamondCount;
    private ImageView mDiamondIconView;
    private View mDiamondLyt;
    /**
     * 用户余额信息更新监听
     */
    private OnMoneyListener mMoneyListener = null;
    /**
     * 优惠券popwiondow下拉操作
     */
    private PopupWindow mPopupWindow = null;
    /**
     * 我的余额面板
     */
    private View mUserPocketLyt;
    /**
     * 用户等级信息面板
     */
    private View mUserLevelLyt;
    /**
     * 优惠券的跳转回调
     */
    private CouponPopWindow.PopWindowCallBack mPopupWindowCallback = null;
    /**
     * 用户头像url，用于比较是否发生变化
     */
    private String mHeardUrl = "";
    /**
     * 是否别人的个人中心
     */
    private boolean isOtherHomePager = false;

    public UserInfoView(Context context) {
        super(context);
        init(context);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Hides the shared right-side container entirely only when all three right buttons are GONE;
     * otherwise it is set INVISIBLE, keeping its layout space. Each right-button visibility setter
     * calls this after changing its button.
     */
    private void checkCenterRightView() {
        if (mRightViewSetting.getVisibility() == View.GONE &&
                mRightViewBBS.getVisibility() == View.GONE &&
                mRightViewMessage.getVisibility() == View.GONE) {
            findViewById(R.id.center_right_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.center_right_view).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up every child once and caches it in a field, so every setter assumes this has run;
     * all three constructors call it.
     */
    private void init(Context ct) {

        mContext = ct;
        // Inflating into this view makes the layout this RelativeLayout's children, which is why
        // plain findViewById on this view finds them.
        LayoutInflater.from(mContext).inflate(R.layout.ko_user_info_view, this);
        int transcolor = getResources().getColor(R.color.transparent);
        mUserInfoViewBg = findViewById(R.id.user_info_view_bg);
        mUserInfoViewBg.setBackgroundColor(transcolor);

        mUserIcon = (CircularImageView) findViewById(R.id.user_info_icon);
        mUserIcon.setSelectorColor(0xAA222222);
        mUserIcon.setSelectorStrokeColor(0x99C0C6C7);
        // The stroke width is read as a pixel offset from a dimension resource rather than
        // hard-coded.
        mUserIcon.setSelectorStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.ko_dimen_8px));
        // The icon, back and right buttons start with this view as listener, but onClick ignores
        // them, so they do nothing until the matching setter replaces the listener.
        mUserIcon.setOnClickListener(this);
        mUserNoticeTips = (TextView) findViewById(R.id.user_info_message_tips);
        mUserNoticeTips.setVisibility(GONE);
        mUserLocation = (TextView) findViewById(R.id.user_info_location);
        mUserName = (TextView) findViewById(R.id.user_info_name);
        mUserID = (TextView) findViewById(R.id.user_info_id);
        mUserIDSetting = (TextView) findViewById(R.id.user_info_setting_id);
        mDiamondIconView = (ImageView) findViewById(R.id.user_info_iv_diamond_icon);
        mDiamondLyt = findViewById(R.id.user_info_diamond_lyt);
        mUserGiftCard = (LinearLayout) findViewById(R.id.user_info_qq_gift_card_lyt);
        mBackView = findViewById(R.id.user_info_back);
        mBackView.setOnClickListener(this);

        mRightViewSetting = findViewById(R.id.user_info_right_btn1);
        mRightViewBBS = findViewById(R.id.user_info_right_btn2);
        mRightViewMessage = findViewById(R.id.user_info_right_btn3);

        mUserLevelView = (LevelView) findViewById(R.id.user_info_view_level);
        mUserExperienceView = (CustomProgressBar) findViewById(R.id.user_info_pb_experience);
        mUserExperienceText = (TextView) findViewById(R.id.user_info_pb_experience_text);
        mUserLevelLyt = findViewById(R.id.user_info_user_level_info_lyt);
        mUserLevelView2 = (LevelView) findViewById(R.id.user_info_view_level2);
        mUserPocketLyt = findViewById(R.id.user_info_pocket_lyt);
        mUserDiamondCount = (TextView) findViewById(R.id.user_info_tv_diamond_num);
        mQQGiftCardCount = (TextView) findViewById(R.id.guser_info_tv_qq_gift_card_num);
        mRightViewSetting.setOnClickListener(this);
        mRightViewBBS.setOnClickListener(this);
        mRightViewMessage.setOnClickListener(this);

        // Run once after lookup so the container matches the initial visibility of the three
        // buttons in the layout.
        checkCenterRightView();
        // The diamond panel opens the diamond mall activity from this view's context.
        mDiamondLyt.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent toMallIntent = new Intent(UserInfoView.this.getContext(), DiamondMallActivity.class);
                UserInfoView.this.getContext().startActivity(toMallIntent);
            }
        });
        // the gift-card balance (Q-coin cards, product 131) opens the Q-coin wallet
        mUserGiftCard.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserInfoView.this.getContext().startActivity(new Intent(UserInfoView.this.getContext(), TicketChargeActivity.class));
            }
        });
    }

    private void showPopupWindow() {

        // The popup is built on first use and reused afterwards, so the callback object created
        // here is shared by all later shows.
        if (mPopupWindow == null) {
            CouponPopWindow mycouponPopWindow = new CouponPopWindow(mContext, new CouponPopWindow.PopWindowCallBack() {
                @Override
                public void goAttainCoupon() {
                    // Each popup button dismisses first, then forwards to mPopupWindowCallback
                    // only if one was set, then reports a click stat.
                    mPopupWindow.dismiss();
                    if (mPopupWindowCallback != null) {
                        mPopupWindowCallback.goAttainCoupon();

                    }
                    StatsReporter.getInstance();
                    StatsReporter.reportClick("coupon_popwindow_attain_coupon_btn");
                }

                @Override
                public void goExchange() {
                    mPopupWindow.dismiss();
                    if (mPopupWindowCallback != null) {
                        mPopupWindowCallback.goExchange();
                    }
                    StatsReporter.getInstance();
                    StatsReporter.reportClick("coupon_popwindow_exchange_coupon_btn");
                }
            });
            mPopupWindow = mycouponPopWindow.getPopWindow();
        }

        // The popup stat is reported only when the popup was not already showing.
        if (!mPopupWindow.isShowing()) {
            StatsReporter.getInstance();
            StatsReporter.reportPopup("0", "coupon_popwindow");
            // Shown 300 ms later, dropped down under the pocket panel as its anchor.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.showAsDropDown(mUserPocketLyt);
                }
            }, 300);
        }

    }
    /**
     * 初始化用户信息
     */
    public void initUserInfo(String userIconURL, String userLocation, String userName) {
        // Empty or null icon URL and name are skipped so the current values stay; the location is
        // always passed on, and its setter supplies a default.
        if (!TextUtils.isEmpty(userIconURL)) {
            setUserIcon(userIconURL);
        }
        setUserLocation(userLocation);
        if (!TextUtils.isEmpty(userName)) {
            setUserName(userName);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes before registering, so a bag change that happened while the view was detached
        // is still shown.
        setUserInfoContentByBag();
        mMyBagManager.addListener(mUserBagChangeListener);
    }

    @Override
    public void onClick(View v) {
        // Only the pocket panel is handled here; other views that got this listener in init fall
        // through with no action.
        if (v == mUserPocketLyt) {
            showPopupWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the add in onAttachedToWindow, so the singleton stops calling into a detached
        // view.
        mMyBagManager.removeListener(mUserBagChangeListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus re-reads the bag, so a balance that changed while another window had
        // focus is shown.
        if (hasWindowFocus) {
            setUserInfoContentByBag();
        }
    }

    /**
     * Static, and holding the view only through a WeakReference, so the BagManager singleton's
     * reference to this listener does not by itself keep the view alive.
     */
    private static class UserBagChangeListener implements BagManager.BagChangeListener {
        private WeakReference<UserInfoView> mWrf;

        public UserBagChangeListener(UserInfoView infoView) {
            mWrf = new WeakReference<UserInfoView>(infoView);
        }

        @Override
        public void onBagChange(ProductCache bag) {
            UserInfoView infoView = mWrf.get();
            // A null bag is ignored and leaves the shown balance as it is.
            if (bag != null) {
                infoView.setUserInfoContentByBag();
            }
        }
    }

    public void setBackViewOnClickListener(final OnClickListener pListener) {

        if (mBackView != null) {
            // Wraps the caller's listener; a null listener leaves a button that does nothing.
            // setBackViewVisible(VISIBLE) puts this view back as the listener, so call this after
            // it.
            mBackView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pListener != null) {
                        pListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setBackViewVisible(int visibility) {

        mBackView.setVisibility(visibility);
        // Any value other than VISIBLE ends as GONE: for example, INVISIBLE is first set and then
        // replaced, so the button never keeps its space. The other setXxxVisible methods here
        // follow the same pattern.
        if (visibility != VISIBLE) {
            mBackView.setVisibility(GONE);
        } else {
            mBackView.setOnClickListener(this);
        }
    }

    public void setDefaultUserIcon(int resId) {

        // Zero or negative ids are ignored, keeping the current image.
        if (resId > 0) {
            mUserIcon.setImageResource(resId);
        }
    }

    public void setDiamondIcon(String diamondUrl) {
        if (!TextUtils.isEmpty(diamondUrl)) {
            ImageUtils.getInstance().showImage(diamondUrl,mDiamondIconView);
        }
    }

    public void setOnMoneyClickListener(CouponPopWindow.PopWindowCallBack pPopupWindowCallback) {
        // Routes pocket-panel clicks to onClick, which opens the coupon popup; init gives the
        // panel no listener, so before this call it does not react.
        if (mUserPocketLyt != null) {
            mUserPocketLyt.setOnClickListener(this);
        }
        this.mPopupWindowCallback = pPopupWindowCallback;
    }

    /**
     * 设置用户余额更新监听
     */
    public void setOnMoneyUpdateListener(OnMoneyListener listener) {
        mMoneyListener = listener;
    }

    /**
     * 是否别人的个人中心
     */
    public void setOtherHomePager(boolean otherHomePager) {
        // When true, setUserInfo leaves the name alone, so a name set for another player is not
        // overwritten by the logged-in user's.
        isOtherHomePager = otherHomePager;
    }

    public void setQQMoneyBgVisible(int visibility) {

        mUserPocketLyt.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mUserPocketLyt.setVisibility(GONE);
        }
    }

    public void setRightViewBBSOnClickListener(final OnClickListener pListener) {

        if (mRightViewBBS != null) {
            // The wrapper reports a click stat before forwarding, so the stat is sent even when
            // pListener is null.
            mRightViewBBS.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.getInstance();
                    StatsReporter.reportClick("home_ribune_btn");
                    if (pListener != null) {
                        pListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setRightViewBBSVisible(int visibility) {

        mRightViewBBS.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mRightViewBBS.setVisibility(GONE);
        }
        // Re-evaluates the shared container after every change to a right button; the same call
        // follows in the message and setting setters.
        checkCenterRightView();
    }

    public void setRightViewMessageOnClickListener(final OnClickListener pListener) {
        if (mRightViewMessage != null) {
            mRightViewMessage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.getInstance();
                    StatsReporter.reportClick("home_message_tab");
                    if (pListener != null) {
                        pListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setRightViewMessageVisible(int visibility) {
        mRightViewMessage.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mRightViewMessage.setVisibility(GONE);
        }
        checkCenterRightView();
    }

    public void setRightViewSettingOnClickListener(final OnClickListener pListener) {
        if (mRightViewSetting != null) {
            mRightViewSetting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.getInstance();
                    StatsReporter.reportClick("home_setting_btn");
                    if (pListener != null) {
                        pListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setRightViewSettingVisible(int visibility) {
        mRightViewSetting.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mRightViewSetting.setVisibility(GONE);
        }
        checkCenterRightView();
    }

    public void setUserGiftCardVisible(int visibility) {

        mUserGiftCard.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mUserGiftCard.setVisibility(GONE);
        }
    }

    public void setUserID(String userID) {

        mUserID.setText(userID);
    }

    public void setUserIDSetting(String userID) {

        mUserIDSetting.setText(userID);
    }

    public void setUserIDSettingVisible(int visibility) {

        mUserIDSetting.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mUserIDSetting.setVisibility(GONE);
        }
    }

    public void setUserIDVisible(int visibility) {
        mUserID.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mUserID.setVisibility(GONE);
        }
    }

    public void setUserIcon(String iconURL) {
        ImageUtils.getInstance().showImage(iconURL, mUserIcon);
    }

    public void setUserIconOnClickListener(final OnClickListener pListener) {
        if (mUserIcon != null) {
            // Replaces the default listener from init; the stat is reported on every click, with
            // or without pListener.
            mUserIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.getInstance();
                    StatsReporter.reportClick("home_user_icon");
                    if (pListener != null) {
                        pListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Fills the name, both ID texts and the icon from the logged-in account; the ID is formatted
     * into the ko_account_id string resource for both ID texts.
     */
    public void setUserInfo() {
        String name = UserAccountManager.getAccountDirectory().getLoginUserNickName();
        if (!isOtherHomePager) {
            setUserName(name);
        }
        mUserID.setText(getResources().getString(R.string.ko_account_id, String.valueOf(UserAccountManager.getAccountDirectory().getLoginUserId())));
        mUserIDSetting.setText(getResources().getString(R.string.ko_account_id, UserAccountManager.getAccountDirectory().getLoginUserId() + ""));
        String heardUrl = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();
        // The icon is reloaded only when the URL differs from the last one loaded here; a null
        // cached value forces a load.
        if (mHeardUrl == null || !mHeardUrl.equals(heardUrl)) {
            mHeardUrl = heardUrl;
            setUserIcon(mHeardUrl);
        }
    }

    /**
     * 设置我的余额
     */
    public void setUserInfoContentByBag() {
        // Scans every item; each item with id PRODUCT_ID updates the text and the listener, so
        // with duplicates the last one wins.
        ProductCache bag = mMyBagManager.getBag();
        if (bag != null) {
            List<ProductItem> items = bag.items;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    ProductItem productItem = items.get(i);
                    if (productItem != null) {
                        switch (productItem.productId) {
                            case PRODUCT_ID: {
                                // formatCount must parse as a float or this throws
                                // NumberFormatException; the value is rounded half up, so "12.5"
                                // shows 13 and "12.4" shows 12.
                                int myQQmoney = Math.round(Float.parseFloat(productItem.formatCount()));
                                setUserMoneyNum(String.valueOf(myQQmoney));
                                if (mMoneyListener != null) {
                                    // The listener gets the same rounded int that is displayed.
                                    mMoneyListener.onUpdate(myQQmoney);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setUserLevel2Visible(int visibility) {
        mUserLevelView2.setVisibility(visibility);
    }

    public void setUserLevelInfo(PlayerInfo playerInfo) {
        if (playerInfo != null) {
            // Grade info looked up from the raw experience supplies the level (scale) for both
            // level views and the current/total progress.
            PlatformConfig.ProgressPercent progressPercent = GameDataManager.getInstance().getGradeInfo(KOInteger.valueOf(playerInfo.experience));
            mUserLevelView.setLevel(progressPercent.scale);
            mUserLevelView2.setLevel(progressPercent.scale);
            // The bar is updated only when getPercent exceeds 5; otherwise it keeps its previous
            // max and progress.
            if (progressPercent.getPercent() > 5) {
                mUserExperienceView.setMax(progressPercent.total);
                mUserExperienceView.setProgress(progressPercent.current);
            }
            // A total of Integer.MAX_VALUE shows the highest-level string; otherwise, for example,
            // current 40 and total 200 give "40/200". A non-positive total or a negative current
            // falls back to "0/100".
            if (progressPercent.total > 0 && progressPercent.current >= 0) {
                if (progressPercent.total == Integer.MAX_VALUE) {
                    mUserExperienceText.setText(getResources().getString(R.string.ko_level_highest));
                } else {
                    mUserExperienceText.setText(progressPercent.current + "/" + progressPercent.total);
                }
            } else {
                mUserExperienceText.setText("0/100");
            }
        }
    }

    public void setUserLevelInfoVisible(int visibility) {
        mUserLevelLyt.setVisibility(visibility);
    }

    public void setUserLocation(String userLocation) {

        if (!TextUtils.isEmpty(userLocation)) {
            mUserLocation.setText(userLocation);
        } else {
            // Null or empty input shows the default location string instead of blank text.
            mUserLocation.setText(getResources().getString(R.string.ko_game_record_default_location));
        }
    }

    public void setUserLocationVisible(int visibility) {

        mUserLocation.setVisibility(visibility);
        if (visibility != VISIBLE) {
            mUserLocation.setVisibility(GONE);
        }
    }

    public void setUserMoneyNum(String num) {
        // Empty input sets the count INVISIBLE; a later non-empty value changes the text but does
        // not change its visibility.
        if (!TextUtils.isEmpty(num)) {
            mQQGiftCardCount.setText(num);
        } else {
            mQQGiftCardCount.setVisibility(INVISIBLE);
        }
    }

    public void setUserName(String userName) {

        mUserName.setText(userName);
    }

    public void setUserNewMsgTipVisibility(int visibility) {
        mUserNoticeTips.setVisibility(visibility);
    }

    public void setUserPocketInfo(PlayerInfo playerInfo) {
        // Both the player info and its diamond field must be non-null; otherwise the count is left
        // unchanged.
        if (playerInfo != null && playerInfo.diamond != null) {
            mUserDiamondCount.setText("" + playerInfo.diamond.getValue());
        }
    }

    public void setUserPocketVisible(int visibility) {
        mUserPocketLyt.setVisibility(visibility);
    }


    /**
     * 用户余额更新回调
     */
    public interface OnMoneyListener {
        void onUpdate(int pMoney);
    }

}
