/*
 * Builds a popup that explains coupons and routes its two buttons to a callback. getPopWindow
 * makes a new view and PopupWindow on each call and leaves showing it to the caller. Clicks on
 * either button reach onClick, which calls the matching callback method.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class CouponPopWindow implements View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(CouponPopWindow.class);

    private Context mContext;
    private PopWindowCallBack mPopWindowCallBack;

    public CouponPopWindow(Context context, PopWindowCallBack callBack) {
        mContext = context;
        mPopWindowCallBack = callBack;
    }

    public PopupWindow getPopWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ko_coupon_explain_window, null, false);
        View getCoupon = view.findViewById(R.id.ko_go_attain_coupon);
        View toExchanged = view.findViewById(R.id.ko_coupon_exchanged);
        toExchanged.setOnClickListener(this);
        getCoupon.setOnClickListener(this);
        // Wrap-content size, so the popup takes the size of the inflated layout.
        PopupWindow mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);//这里如果不设置，点击没有办法消失
        mPopWindow.setOutsideTouchable(true);// 设置允许在外点击消失
        // An empty BitmapDrawable gives the window a background, which older platform versions
        // need before outside touches dismiss it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());

        return mPopWindow;
    }

    @Override
    public void onClick(View view) {
        // With no callback set, button clicks do nothing; onClick also never dismisses the popup
        // itself.
        if(mPopWindowCallBack == null){
            return;
        }
        int id = view.getId();
        if (id == R.id.ko_go_attain_coupon) {
            mPopWindowCallBack.goAttainCoupon();
        } else if (id == R.id.ko_coupon_exchanged) {
            mPopWindowCallBack.goExchange();
        }
    }

    /**
     * Replaces the constructor's callback; passing null makes later clicks be ignored.
     */
    public void setPopWindowCallBack(PopWindowCallBack callBack) {
        mPopWindowCallBack = callBack;
    }

    public interface PopWindowCallBack {
        void goAttainCoupon();

        void goExchange();
    }
}
