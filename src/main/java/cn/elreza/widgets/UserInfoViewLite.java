/*
 * Shows a compact profile header with the logged-in user's icon and name and the rounded balance
 * of product 131. The back button and header-icon clicks go to an OnTopViewClickListener. The
 * balance is read from the BagManager singleton's bag on attach and whenever the bag listener
 * fires; that listener is added on attach and removed on detach. The click listener and the view
 * inside the bag listener are both held through WeakReferences, so neither keeps its target alive.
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

public class UserInfoViewLite extends RelativeLayout implements View.OnClickListener {

    public static final int PRODUCT_ID = 131;
    private static final Logger LOG = Logger.getLogger(UserInfoViewLite.class);
    private BagManager mMyBagManager;
    private CircularImageView mUserHeaderIv;
    private TextView mQQmoneyNumTv;
    private Button mBackUpBtn;
    private TextView mUserNameTv;
    private ImageView mUserNewMsgTip;
    private KoRelativeLayout mUserLayoutll;
    private WeakReference<OnTopViewClickListener> mWrfListener = null;
    private UserBagChangeListener mUserBagChangeListener = new UserBagChangeListener(this);

    public UserInfoViewLite(Context context) {
        super(context);
        init(context, null);
    }

    public UserInfoViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserInfoViewLite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds a new three-entry array from three colour resources in a fixed order.
     */
    private int[] getColors() {
        int[] mColors = new int[3];
        mColors[0] = getResources().getColor(R.color.ko_yellow);
        mColors[1] = getResources().getColor(R.color.mall_color_yellow);
        mColors[2] = getResources().getColor(R.color.ko_search_game_no_result_text_yellow);
        return mColors;
    }

    private void init(Context context, AttributeSet attrs) {
        mMyBagManager = BagManager.getInstance();
        // Inflated with attachToRoot true, so the returned view is this view itself, and
        // findViewById on either finds the children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.ko_person_account_info_top_item_lite, this, true);
        if (inflate != null) {
            mBackUpBtn = (Button) findViewById(R.id.ko_actionbar_iv_back);
            // The back button is hidden unless AppUtils.isAsPlugin() returns true.
            if (!AppUtils.isAsPlugin()) {
                mBackUpBtn.setVisibility(GONE);
            }
            mQQmoneyNumTv = (TextView) findViewById(R.id.ko_user_qq_money);
            mUserHeaderIv = (CircularImageView) inflate.findViewById(R.id.user_header_icon);
            mUserNameTv = (TextView) inflate.findViewById(R.id.user_name);
            mUserLayoutll = (KoRelativeLayout) inflate.findViewById(R.id.ko_user_ll);
            mUserNewMsgTip = (ImageView) inflate.findViewById(R.id.user_head_message_tips);
            // The balance text starts at "0" until a bag is read.
            setQmoneyNumTvText("0");
            mBackUpBtn.setOnClickListener(this);
            mUserHeaderIv.setOnClickListener(this);
            // The container also gets this listener, but onClick handles only the back button and
            // the header icon.
            mUserLayoutll.setOnClickListener(this);
        }
    }

    private void setQmoneyNumTvText(String num) {
        // Null or empty input, or a missing text view, leaves the text unchanged. Otherwise the
        // value is parsed as a float and rounded half up, so "7.5" shows 8; non-numeric input
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(num) && mQQmoneyNumTv != null) {
            mQQmoneyNumTv.setText(String.valueOf(Math.round(Float.parseFloat(num))));
        }
    }

    private void setUserHeaderResource(String url) {
        ImageUtils.getInstance().showImageFadeIn(url, mUserHeaderIv, R.drawable.home_my_one, true);
    }

    private void setUserNameTvText(String name) {
        mUserNameTv.setText(name);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUserInfoContentByBag();
        mMyBagManager.addListener(mUserBagChangeListener);
    }

    @Override
    public void onClick(View v) {
        if (v == mBackUpBtn) {
            // The weak reference is read on each click; if no listener was set or it has been
            // collected, the click does nothing.
            if (mWrfListener != null && mWrfListener.get() != null) {
                mWrfListener.get().finshMySelf();
            }
        } else if (v == mUserHeaderIv) {
            StatsReporter.getInstance();
            StatsReporter.reportClick("home_user_icon");
            if (mWrfListener != null && mWrfListener.get() != null) {
                mWrfListener.get().toRecordFragment();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mMyBagManager.removeListener(mUserBagChangeListener);
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly for clicks to
     * reach it.
     */
    public void setOnTopViewClickListener(OnTopViewClickListener listener) {
        mWrfListener = new WeakReference<OnTopViewClickListener>(listener);
    }

    /**
     * The argument is not used; the balance is re-read from the bag instead.
     */
    public void setUserGiftBag(String giftBag) {
        setUserInfoContentByBag();
    }

    public void setUserHeaderOnClickListener(OnClickListener listener) {
        // A non-null listener replaces this view, so header clicks then skip the stat and
        // toRecordFragment; null keeps the current listener.
        if (listener != null) {
            mUserHeaderIv.setOnClickListener(listener);
        }
    }

    public void setUserInfo() {
        UserAccountManager accountManager = UserAccountManager.getAccountDirectory();
        setUserNameTvText(accountManager.getLoginUserNickName());
        setUserHeaderResource(accountManager.getLoginUserHeardUrl());
    }

    public void setUserInfoContentByBag() {
        ProductCache bag = mMyBagManager.getBag();
        if (bag != null) {
            List<ProductItem> items = bag.items;
            if (items != null) {
                // Every item with PRODUCT_ID is written to the text, so the last match wins.
                for (int i = 0; i < items.size(); i++) {
                    ProductItem productItem = items.get(i);
                    if (productItem != null) {
                        switch (productItem.productId) {
                            case PRODUCT_ID:
                                setQmoneyNumTvText(String.valueOf(productItem.formatCount()));
                                break;
                        }
                    }
                }
            }
        }
    }

    public void setUserNewMsgTipVisibility(int visibility) {
        if (mUserNewMsgTip != null) {
            mUserNewMsgTip.setVisibility(visibility);
        }
    }

    public interface OnTopViewClickListener {

        public void finshMySelf();

        public void toRecordFragment();
    }

    private static class UserBagChangeListener implements BagManager.BagChangeListener {
        private WeakReference<UserInfoViewLite> mWrf;

        public UserBagChangeListener(UserInfoViewLite userInfoViewLiteiew) {
            mWrf = new WeakReference<UserInfoViewLite>(userInfoViewLiteiew);
        }

        @Override
        public void onBagChange(ProductCache bag) {
            UserInfoViewLite infoView = mWrf.get();
            // A null bag is ignored and leaves the shown balance as it is.
            if (bag != null) {
                infoView.setUserInfoContentByBag();
            }
        }
    }

}
