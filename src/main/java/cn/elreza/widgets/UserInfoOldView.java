/*
 * A top-of-screen user panel that inflates its own layout, shows the logged-in user's nickname,
 * avatar and address, and shows the count of one bag product. It reads that count from
 * BagManager's cached bag when it is attached, whenever its window gains focus, and when the
 * manager notifies the change listener. That listener is registered on attach and removed on
 * detach. Taps on the ribune container, setup container, back button and avatar are sent to stats
 * and then routed to a weakly held OnTopViewClickListener.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.ProductCache;
import cn.elreza.ko.data.ProductItem;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.views.KoRelativeLayout;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserInfoOldView extends RelativeLayout implements View.OnClickListener {
    /**
     * QQmoney产品 Id
     */
    public static final int PRODUCT_ID = 131;
    private static final Logger LOG = Logger.getLogger(UserInfoOldView.class);
    private Button mBackUpBtn;
    private int mGameID;
    private BagManager mMyBagManager = BagManager.getInstance();
    /**
     * Held weakly so this view does not keep the host alive; every click branch checks both the
     * reference and its referent before calling.
     */
    private WeakReference<OnTopViewClickListener> mWrfListener = null;
    /**
     * Qmoney图标
     */
    private ImageView mQqMoneyIv;
    /**
     * Qmoney的数量
     */
    private TextView mQQmoneyNumTv;
    /**
     * 礼包图标
     */
    private Button mRibuneBtn;
    /**
     * 礼包文字
     */
    private TextView mRibuneTv;
    /**
     * 设置图标
     */
    private Button mSetupBtn;
    /**
     * 设置文字
     */
    private TextView mSetupTv;
    /**
     * 用户头像
     */
    private CircularImageView mUserHeaderIv;
    /**
     * 用户昵称
     */
    private TextView mUserNameTv;
    /**
     * 用户地址
     */
    private TextView mUserAddress;
    /**
     * 用户信息
     */
    private KoRelativeLayout mUserLayoutll;
    /**
     * 新消息提示
     */
    private ImageView mUserNewMsgTip;
    /**
     * 礼包布局
     */
    private View mRibuneStub;
    /**
     * 设置布局
     */
    private View mSetupStub;
    /**
     * 地址图标
     */
    private View mLocationIcon;
    /**
     * Starts empty, so the first setUserInfo call always loads an avatar image.
     */
    private String mHeardUrl = "";
    /**
     * A single instance per view, so the same object passed to addListener on attach is the one
     * removed on detach.
     */
    private UserBagChangeListener mUserBagChangeListener = new UserBagChangeListener(this);

    public UserInfoOldView(Context context) {
        super(context);
    }

    /**
     * Only this constructor calls init, so views built through the other two constructors have no
     * inflated children and all their view fields stay null.
     */
    public UserInfoOldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserInfoOldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads three colour resources and returns them in this order: ko_yellow, mall_color_yellow,
     * then the search-no-result yellow.
     */
    private int[] getColors() {
        int yellow = getResources().getColor(R.color.ko_yellow);
        int yellowlightblue = getResources().getColor(R.color.mall_color_yellow);
        int yellowlightyellow = getResources().getColor(R.color.ko_search_game_no_result_text_yellow);
        return new int[]{
                yellow, yellowlightblue, yellowlightyellow
        };
    }

    private void init(Context context, AttributeSet attrs) {
        mMyBagManager = BagManager.getInstance();
        // With attachToRoot true, inflate returns this view itself, so findViewById and
        // layout.findViewById search the same tree.
        View layout = LayoutInflater.from(context).inflate(R.layout.ko_person_account_info_top_item, this, true);
        if (layout != null) {
            mBackUpBtn = (Button) findViewById(R.id.ko_actionbar_iv_back);
            // The back button stays visible only when the app runs as a plugin.
            if (!AppUtils.isAsPlugin()) {
                mBackUpBtn.setVisibility(View.GONE);
            }
            mRibuneBtn = (Button) findViewById(R.id.ko_ribune_btn);
            mSetupBtn = (Button) findViewById(R.id.ko_setup_btn);
            mRibuneTv = (TextView) findViewById(R.id.ko_ribune_tv);
            mSetupTv = (TextView) findViewById(R.id.ko_setup_tv);
            mQQmoneyNumTv = (TextView) findViewById(R.id.ko_user_qq_money);
            mUserHeaderIv = (CircularImageView) layout.findViewById(R.id.user_header_icon);
            mUserNameTv = (TextView) layout.findViewById(R.id.user_name);
            mUserLayoutll = (KoRelativeLayout) layout.findViewById(R.id.ko_user_ll);
            mUserNewMsgTip = (ImageView) layout.findViewById(R.id.user_head_message_tips);
            mRibuneStub = layout.findViewById(R.id.ko_ribune_containner_stub);
            mSetupStub = layout.findViewById(R.id.ko_message_container_stub);
            mQqMoneyIv = (ImageView) layout.findViewById(R.id.ko_qq_money_plus);
            mUserAddress = (TextView) layout.findViewById(R.id.user_address);
            mLocationIcon = layout.findViewById(R.id.ko_location);
            // Shows a count of 0 until bag data arrives.
            setQmoneyNumTvText("0");
            mBackUpBtn.setOnClickListener(this);
            mUserHeaderIv.setOnClickListener(this);
            mSetupStub.setOnClickListener(this);
            mRibuneStub.setOnClickListener(this);
            mUserLayoutll.setOnClickListener(this);
        }
    }

    /**
     * 将数值四舍五入为整数后显示
     *
     * @param value
     */
    private void setQmoneyNumTvText(String value) {
        // The value is parsed as a float and rounded to the nearest integer, so "12.5" shows 13
        // and "12.4" shows 12. An empty value leaves the old text. A non-numeric string makes
        // parseFloat throw NumberFormatException.
        if (!TextUtils.isEmpty(value)) {
            if (mQQmoneyNumTv != null) {
                float v = Float.parseFloat(value);
                value = String.valueOf(Math.round(v));//重点，round四舍五入
                mQQmoneyNumTv.setText(value);
            }
        }
    }

    private void setUserHeaderResource(String value) {
        // Loads the image with a fade-in and uses home_my_one as the placeholder.
        ImageUtils.getInstance().showImageFadeIn(value, mUserHeaderIv, R.drawable.home_my_one, true);
    }

    private void setUserNameTvText(String value) {
        mUserNameTv.setText(value);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The count is refreshed before the listener is registered, so the current bag shows even
        // if no change event ever fires.
        setUserInfoContentByBag();
        //当页面挂在Window上时调用
        mMyBagManager.addListener(mUserBagChangeListener);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. If setUserHeaderOnClickListener has replaced the avatar's
        // listener, the avatar branch below is not reached.
        if (v == mRibuneStub) {
            // The getInstance result is discarded; report is called statically.
            StatsReporter.getInstance();
            StatsReporter.report("home_ribune_btn");
            if (mWrfListener != null && mWrfListener.get() != null) {
                mWrfListener.get().toRibuneActivity();
            }
        } else if (v == mSetupStub) {
            StatsReporter.getInstance();
            StatsReporter.report("home_setting_btn");
            if (mWrfListener != null && mWrfListener.get() != null) {
                mWrfListener.get().toSettingActivity();
            }
        } else if (v == mBackUpBtn) {//回退键
            if (mWrfListener != null && mWrfListener.get() != null) {
                mWrfListener.get().finshMySelf();
            }
        } else if (v == mUserHeaderIv) {
            StatsReporter.getInstance();
            StatsReporter.report("home_user_icon");
            if (mWrfListener != null && mWrfListener.get() != null) {
                mWrfListener.get().toRecordFragment();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener mirrors addListener in onAttachedToWindow, so the bag manager
        // stops notifying this view once it is off screen.
        super.onDetachedFromWindow();
        //页面与Window失去联系时调用
        mMyBagManager.removeListener(mUserBagChangeListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The bag count is read again each time focus is regained. Losing focus does nothing.
        if (hasWindowFocus) {
            setUserInfoContentByBag();
        }
    }

    /**
     * 兑换界面的顶部布局状态
     */
    public void setExchangeShowState() {
        // In the exchange layout, the ribune and setup controls are hidden with INVISIBLE, which
        // keeps their space, and the address, plus icon and location icon are shown.
        mSetupTv.setVisibility(View.INVISIBLE);
        mRibuneTv.setVisibility(View.INVISIBLE);
        mRibuneBtn.setVisibility(View.INVISIBLE);
        mSetupBtn.setVisibility(View.INVISIBLE);
        mRibuneStub.setVisibility(View.INVISIBLE);
        mSetupStub.setVisibility(View.INVISIBLE);
        mUserAddress.setVisibility(View.VISIBLE);
        mQqMoneyIv.setVisibility(View.VISIBLE);
        mLocationIcon.setVisibility(View.VISIBLE);
    }

    public void setOnTopViewClickListener(OnTopViewClickListener listener) {
        // Each call wraps the listener in a new weak reference and replaces the earlier one. The
        // caller must hold the listener strongly elsewhere, or taps stop reaching it once it is
        // collected.
        mWrfListener = new WeakReference<>(listener);
    }

    public void setUserAddress(String value) {
        // A null address keeps the previously shown text.
        if (value != null) {
            mUserAddress.setText(value);
        }
    }

    public void setUserGiftBag(String giftBagInfo) {
        // The argument is ignored; the count is re-read from the bag manager.
        setUserInfoContentByBag();
    }

    public void setUserHeaderOnClickListener(OnClickListener listener) {
        if (listener != null) {
            mUserHeaderIv.setOnClickListener(listener);
        }
    }

    public void setUserInfo() {
        setUserNameTvText(UserAccountManager.getAccountDirectory().getLoginUserNickName());
        String loginUserHeardUrl = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();
        // The avatar reloads only when nothing is cached or the URL has changed. For example,
        // cached "a" with login URL "a" skips the load, while login URL "b" reloads it.
        if (TextUtils.isEmpty(mHeardUrl) || !mHeardUrl.equals(loginUserHeardUrl)) {
            mHeardUrl = loginUserHeardUrl;
            setUserHeaderResource(mHeardUrl);
        }
    }

    public void setUserInfoContentByBag() {
        ProductCache productCache = mMyBagManager.getBag();
        if (productCache != null) {
            List<ProductItem> productItems = productCache.items;
            if (productItems != null) {
                // The loop does not stop at the first match, so if several items carry PRODUCT_ID,
                // the last one's count is shown.
                for (int i = 0; i < productItems.size(); i++) {
                    ProductItem tempItem = productItems.get(i);
                    if (tempItem != null && tempItem.productId == PRODUCT_ID) {
                        // The formatCount result is turned into a string, then parsed and rounded
                        // again by setQmoneyNumTvText.
                        setQmoneyNumTvText(String.valueOf(tempItem.formatCount()));
                    }
                }
            }
        }
    }

    /**
     * 设置topview的设置消息的显示
     */
    public void setUserNewMsgTipVisibility(int visibility) {
        // The null check lets this be called on an instance whose layout was never inflated.
        if (mUserNewMsgTip != null) {
            mUserNewMsgTip.setVisibility(visibility);
        }
    }

    /**
     * Callbacks for the four tap targets handled in onClick. The implementer is held only through
     * a weak reference.
     */
    public interface OnTopViewClickListener {
        void toRibuneActivity();

        void toSettingActivity();

        void finshMySelf();

        void toRecordFragment();
    }

    /**
     * A static nested class holding a weak reference, so the bag manager's listener list does not
     * keep the view strongly reachable.
     */
    private static class UserBagChangeListener implements BagManager.BagChangeListener {
        private WeakReference<UserInfoOldView> mWrf;

        public UserBagChangeListener(UserInfoOldView userTopView) {
            mWrf = new WeakReference<>(userTopView);
        }

        @Override
        public void onBagChange(ProductCache productCache) {
            // Only non-null notifications trigger a refresh. The refresh re-reads the bag from the
            // manager and does not use the cache passed in.
            UserInfoOldView userTopView = mWrf.get();
            if (productCache != null) {
                userTopView.setUserInfoContentByBag();
            }
        }
    }
}
