/*
 * Runs the cashier screen for one payment. onCreate resets the static try count, the coupon flag
 * and the stored coupon choice, then builds the view in code and shows the price. The coupon and
 * coin-pay buttons start GameCouponActivity and PayPasswordActivity for a result, each passing the
 * current TradeInfo. onActivityResult either swaps in the returned order and shows the price
 * again, or ends the payment with the reported state. finishPay takes the order's callback out of
 * LePay's map, calls it and closes the screen; going back ends the payment as CANCEL.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.utils.UIUtils;
import com.letv.lepaysdk.view.LePayActionBar;

/**
 * The cashier: shows the order and its price, lets the user pick a game coupon
 * (GameCouponActivity) and pay with coins (PayPasswordActivity), and reports the end of the
 * payment to the order's callback.
 */
public class CashierAcitivity extends BaseActivity {

	/** Wrong pay passwords allowed before the coin account is locked. */
	private static final int MAX_WRONG_TIMES = 3;

	private static final int REQUEST_COUPON = 1;
	private static final int REQUEST_PAY_PASSWORD = 2;

	/** Result code of PayPasswordActivity that carries the pay state. */
	private static final int RESULT_PAY_STATE = 3;

	/**
	 * Static, so the other pay screens read and lower it through getWrongTimes and setWrongTimes;
	 * onCreate sets it back to MAX_WRONG_TIMES for each new cashier.
	 */
	private static int sWrongTimes = MAX_WRONG_TIMES;
	private static boolean sCouponStatus = false;

	private TextView mPriceText;

	/**
	 * Password tries left in this payment.
	 */
	public static int getWrongTimes() {
		return sWrongTimes;
	}

	/**
	 * Counts one wrong password.
	 */
	public static void setWrongTimes() {
		// Stops at zero, so after three wrong passwords getWrongTimes keeps returning 0.
		if (sWrongTimes > 0) {
			sWrongTimes--;
		}
	}

	/**
	 * True while a coupon is applied to the order.
	 */
	public static boolean getCouponStaus() {
		return sCouponStatus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static fields outlive the previous cashier, so the try count and coupon flag are
		// reset here for each order.
		sWrongTimes = MAX_WRONG_TIMES;
		sCouponStatus = false;
		// The saved coupon-chosen flag is cleared along with the in-memory one.
		getSharedPreferences("lepay_coupon", MODE_PRIVATE).edit().putBoolean("lepay_choose_coupon", false).commit();
		setContentView(createView());
		showPrice();
	}

	private View createView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int pad = UIUtils.dipToPx(this, 16);

		LePayActionBar actionBar = new LePayActionBar(this);
		actionBar.setId(ResourceUtil.getIdResource(this, "lepay_actionbar1"));
		actionBar.setTitle("\u6536\u94f6\u53f0");
		actionBar.setLeftButtonVisable(View.VISIBLE);
		actionBar.setLeftButtonClickable(true);
		actionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		root.addView(actionBar);

		// The product name row is added only when BaseActivity found a LePayInfo under the order's
		// key; otherwise only the price and buttons are shown.
		if (mLepayinfo != null) {
			TextView product = new TextView(this);
			product.setText(mLepayinfo.getProduct_name());
			product.setTextColor(Color.DKGRAY);
			product.setGravity(Gravity.CENTER);
			product.setPadding(pad, pad, pad, 0);
			root.addView(product);
		}

		mPriceText = new TextView(this);
		mPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		mPriceText.setTextColor(Color.BLACK);
		mPriceText.setGravity(Gravity.CENTER);
		mPriceText.setPadding(pad, pad, pad, pad);
		root.addView(mPriceText);

		Button coupon = new Button(this);
		coupon.setText("\u6e38\u620f\u5238");
		coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CashierAcitivity.this, GameCouponActivity.class);
				intent.putExtra(Constants.EXTRA_TRADEINFO, mTradeInfo);
				startActivityForResult(intent, REQUEST_COUPON);
			}
		});
		root.addView(coupon);

		Button pay = new Button(this);
		pay.setText("\u4e50\u5e01\u652f\u4ed8");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CashierAcitivity.this, PayPasswordActivity.class);
				intent.putExtra(Constants.EXTRA_TRADEINFO, mTradeInfo);
				startActivityForResult(intent, REQUEST_PAY_PASSWORD);
			}
		});
		root.addView(pay);
		return root;
	}

	/**
	 * The price to pay: the discounted one while a coupon is applied.
	 */
	private void showPrice() {
		// Example: price "6.00" with a coupon applied and last_price "5.00" shows 5.00. With no
		// coupon, or no last_price, the plain price stays. A missing TradeInfo shows an empty
		// amount.
		String price = mTradeInfo == null ? "" : mTradeInfo.getPrice();
		if (sCouponStatus && mTradeInfo != null && mTradeInfo.getLast_price() != null) {
			price = mTradeInfo.getLast_price();
		}
		mPriceText.setText("\u00A5" + price);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent is ignored, so neither the price nor the payment state changes.
		if (data == null) {
			return;
		}
		// USE_COUPON and NO_COUPON both refresh the order from "current_tradeinfo" when it is
		// present; only USE_COUPON turns the discounted price on.
		if (resultCode == Constants.USE_COUPON || resultCode == Constants.NO_COUPON) {
			sCouponStatus = resultCode == Constants.USE_COUPON;
			TradeInfo tradeInfo = (TradeInfo) data.getSerializableExtra("current_tradeinfo");
			if (tradeInfo != null) {
				mTradeInfo = tradeInfo;
			}
			showPrice();
		} else if (resultCode == RESULT_PAY_STATE) {
			// The state comes as the enum's name and is turned back with valueOf; the
			// "userCurrency" extra becomes the callback message.
			ELePayState state = ELePayState.valueOf(data.getStringExtra("ELePayState"));
			finishPay(state, data.getStringExtra("userCurrency"));
		}
	}

	@Override
	public void onBackPressed() {
		// Back, and the action bar's left button that calls this, ends the payment as CANCEL
		// instead of only closing the screen.
		finishPay(ELePayState.CANCEL, Constants.USER_CANCEl);
	}

	/**
	 * Reports the end of the payment to the order's callback and closes the cashier.
	 */
	private void finishPay(ELePayState state, String message) {
		if (mTradeInfo != null) {
			LePay lePay = LePay.getInstance(this);
			// remove rather than get, so each order's callback fires at most once; a second finish
			// for the same key finds nothing.
			LePay.ILePayCallback callback = lePay.getmCallbackMap().remove(mTradeInfo.getKey());
			// The toast shows only for OK and only when the config's hasShowPaySuccess is set.
			if (state == ELePayState.OK && lePay.getConfig().hasShowPaySuccess) {
				ToastUtils.makeText(this, "\u652f\u4ed8\u6210\u529f");
			}
			if (callback != null) {
				callback.payResult(state, message);
			}
		}
		// The trade store is cleared whether or not a TradeInfo or callback was found, just before
		// the screen closes.
		mTradeManager.clear();
		finish();
	}
}
