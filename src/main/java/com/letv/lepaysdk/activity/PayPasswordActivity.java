/*
 * Takes a payment password for a coin payment and runs a chain of background requests, each
 * started through ThreadUtil.execUi as an AsyncTask whose onPostExecute picks the next step.
 * Submitting a password calls checkPass. On code 2000 the flow goes to consumeCoin, which may
 * first apply a coupon, and then to consumeCoinTrue, which returns result code 3 and the new
 * userCurrency. A wrong password updates the retry counter kept statically in CashierAcitivity.
 * When that counter reads zero, lockUserAccount runs and the activity finishes.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.coin.KeyboardEnum;
import com.letv.lepaysdk.coin.PayPasswordView;
import com.letv.lepaysdk.model.CoinResult;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

public class PayPasswordActivity extends BaseActivity{

	private CardPayHelper payHelper;
	private PayPasswordView passwordView;
	private LePayActionBar mActionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra key is read exactly as "telphone", so the sender must use the same spelling.
		final String telephone = getIntent()
				.getStringExtra("telphone");
		payHelper = new CardPayHelper(this);
		passwordView = PayPasswordView.getInstance(
				mTradeInfo.getPrice(), this,
				new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String password) {
						// A password is only checked while the shared retry counter is above zero;
						// otherwise submitting does nothing.
						if (CashierAcitivity.getWrongTimes() > 0) {
							checkPass(mLepayinfo.getLetv_user_id(), telephone,
									password);
						}
					}

					@Override
					public void onCancelPay() {

					}
				});
		// initView has to run after this, because findViewById looks up the action bar inside the
		// PayPasswordView layout.
		setContentView(passwordView.getView());
		initView();
	}
	

	// 验证超级密码
	private void checkPass(final String letv_user_id,
			final String telephone,final String password) {
		// The progress dialog is shown only while the activity is not finishing, so a request
		// started during shutdown leaves no dialog attached to a dying window.
		ThreadUtil.execUi(new AsyncTask<Void, Void, CoinResult>() {
			@Override
			protected void onPreExecute() {
				if (!PayPasswordActivity.this.isFinishing()) {
					MProgressDialog.showProgressDialog(PayPasswordActivity.this);
				}
			}

			@Override
			protected CoinResult doInBackground(Void... params) {
				CoinResult result = null;
				try {
					// A LePaySDKException is caught here and leaves result null, which
					// onPostExecute reports as a network error.
					result = mNetworkManager.checkPass(letv_user_id,
							telephone, password);
				} catch (LePaySDKException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(CoinResult result) {
				if (!PayPasswordActivity.this.isFinishing()) {
					MProgressDialog.dismissProgressDialog();
				}
				if (result != null) {
					// 2000 is the success code for every CoinResult request in this class.
					if (result.getCode() == 2000) {
						consumeCoin();
					} else {
						// The counter is re-read after setWrongTimes, so a reading of 0 locks the
						// account, and any other value is shown in the message as the attempts
						// left.
						CashierAcitivity.setWrongTimes();
						if (CashierAcitivity.getWrongTimes() == 0) {
							lockUserAccount();
						} else {
							ToastUtils.makeText(PayPasswordActivity.this,
									result.getMsg()
											+ ",还可以输入"
											+ CashierAcitivity.getWrongTimes()
											+ "次");
							// longdel clears the typed password so the user starts the entry
							// again.
							passwordView.parseActionType(KeyboardEnum.longdel);
						}
					}
				} else {
					ToastUtils.makeText(PayPasswordActivity.this,
							"网络异常");
					passwordView.parseActionType(KeyboardEnum.longdel);
				}
			}

		}, new Void[] {});
	}

	// 乐币消费
	private void consumeCoin() {
		// 用优惠券乐币消费
		if (CashierAcitivity.getCouponStaus()) {
			// The coupon is applied first, and the coin is charged only after the coupon request
			// succeeds.
			ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {
				@Override
				protected void onPreExecute() {
					if (!PayPasswordActivity.this.isFinishing()) {
						MProgressDialog.showProgressDialog(PayPasswordActivity.this);
					}
				}

				@Override
				protected CouponResult doInBackground(Void... params) {
					CouponResult result = null;
					try {
						result = mNetworkManager.useCoupon();
					} catch (LePaySDKException e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(CouponResult result) {
					if(!PayPasswordActivity.this.isFinishing()){
						MProgressDialog.dismissProgressDialog();
					}
					if (result != null) {
						String tempstr = result.getResult_desc();
						// Success is decided by the description text "成功" rather than a numeric
						// code; any other text is shown to the user as the error.
						if (tempstr.equals("成功")) {
							// getCouponStaus is true on this branch, so consumeCoinTrue sends the
							// coupon consume string.
							consumeCoinTrue(CashierAcitivity.getCouponStaus());

						} else {
							passwordView.parseActionType(KeyboardEnum.longdel);
							ToastUtils.makeText(PayPasswordActivity.this,
									tempstr);
						}
					} else {
						ToastUtils.makeText(PayPasswordActivity.this,
								"网络异常");
						passwordView.parseActionType(KeyboardEnum.longdel);
					}
				}
			}, new Void[] {});
		} else {
			consumeCoinTrue(CashierAcitivity.getCouponStaus());
		}
	}

	// 乐币消费
	private void consumeCoinTrue(final boolean coupon_status) {
		ThreadUtil.execUi(new AsyncTask<Void, Void, CoinResult>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected CoinResult doInBackground(Void... params) {
				CoinResult result = null;

				try {
					// coupon_status chooses between the coupon consume string and the plain
					// consume string; both are sent with "0" as the second argument.
					if (coupon_status) {
						result = mNetworkManager.consumeCoin(
								mLepayinfo.getUseCoupon_consumeStr(), "0");
					} else {
						result = mNetworkManager.consumeCoin(mLepayinfo.getConsumeStr(), "0");
					}
				} catch (LePaySDKException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(CoinResult result) {
				if (result != null) {
					if (result.getCode() == 2000) {
						Intent data = new Intent(PayPasswordActivity.this,
								CashierAcitivity.class);
						data.putExtra("userCurrency",
								result.getUserCurrency());
						data.putExtra("ELePayState", ELePayState.OK.toString());
						// Result code 3 carries ELePayState OK and the userCurrency from the
						// response back to the calling activity.
						PayPasswordActivity.this.setResult(3, data);
						PayPasswordActivity.this.finish();
					} else {
						// A non-2000 reply is reported through payHelper with the trade key and
						// ELePayState.FAILT, and the password entry is cleared for another try.
						payHelper.showPayStatus(mTradeInfo.getKey(),
								ELePayState.FAILT, result.getMsg());
						passwordView.parseActionType(KeyboardEnum.longdel);
					}
				} else {
					ToastUtils
							.makeText(PayPasswordActivity.this, "网络异常");
					passwordView.parseActionType(KeyboardEnum.longdel);
					// A null result also calls payHelper.backCoupon after the toast.
					payHelper.backCoupon();
				}
			}

		}, new Void[] {});
	}
	
	/**
	 * Sets up the action bar with an empty title and a visible left button that simply finishes
	 * the activity, with no result set.
	 */
	private void initView() {
		mActionBar = (LePayActionBar) findViewById(ResourceUtil
				.getIdResource(PayPasswordActivity.this,
						"lepay_actionbar1"));
		mActionBar.setLeftButtonVisable(View.VISIBLE);
		mActionBar.setTitle("");
		mActionBar.setLeftButtonClickable(true);
		mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	// 锁定用户
	private void lockUserAccount() {
		// Runs once the retry counter has reached zero; every outcome below ends the activity.
		ThreadUtil.execUi(new AsyncTask<Void, Void, CoinResult>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected CoinResult doInBackground(Void... params) {
				CoinResult result = null;
				try {
					result = mNetworkManager
							.lockUserAccount(mLepayinfo.getLetv_user_id());
				} catch (LePaySDKException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(CoinResult result) {
				if (result != null) {
					// Only a 2000 reply returns result code 3 with COINLOCKUSER; any other reply,
					// or a null one, finishes without setting a result.
					if (result.getCode() == 2000) {
						Intent data = new Intent(PayPasswordActivity.this,
								CashierAcitivity.class);
						data.putExtra("ELePayState",
								ELePayState.COINLOCKUSER.toString());
						PayPasswordActivity.this.setResult(3, data);
						PayPasswordActivity.this.finish();
					} else {
						PayPasswordActivity.this.finish();
					}
				} else {

					ToastUtils
							.makeText(PayPasswordActivity.this, "网络异常");
					PayPasswordActivity.this.finish();
				}
			}

		}, new Void[] {});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each onPostExecute skips the dismissal once the activity is finishing, so the dialog is
		// closed here to stop it outliving the activity.
		MProgressDialog.dismissProgressDialog();
	}
}
