package com.letv.lepaysdk.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;

/**
 * Pay-screen helpers around a running payment: showing its state and giving back a coupon that
 * was bound to an order that could not be paid.
 */
public class CardPayHelper {

	private Activity mActivity;

	public CardPayHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Shows the state of the order to the user (the service's message, or the state's name when
	 * there is none). A payment that ended (OK, CANCEL) is also reported to the order's callback.
	 */
	public void showPayStatus(String tradeKey, ELePayState state, String msg) {
		String text = TextUtils.isEmpty(msg) ? state.name() : msg;
		ToastUtils.makeText(mActivity, text);
		if (state == ELePayState.OK || state == ELePayState.CANCEL) {
			LePay.ILePayCallback callback = LePay.getInstance(mActivity).getmCallbackMap().remove(tradeKey);
			if (callback != null) {
				callback.payResult(state, msg);
			}
		}
	}

	/**
	 * Gives the coupon bound to the current order back to the user, in the background.
	 */
	public void backCoupon() {
		final LePayInfo lePayInfo = LePayManager.getInstance().getLePayInfo(LePayManager.getInstance().getLePayKey());
		if (lePayInfo == null) {
			return;
		}
		ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {
			@Override
			protected CouponResult doInBackground(Void... params) {
				try {
					return new NetworkManager(mActivity, lePayInfo).backCoupon();
				} catch (LePaySDKException e) {
					LOG.logE("backCoupon failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(CouponResult result) {
				if (result != null) {
					mActivity.getSharedPreferences("lepay_coupon", Activity.MODE_PRIVATE).edit()
							.putBoolean("lepay_choose_coupon", false).commit();
				}
			}
		}, new Void[] {});
	}
}
