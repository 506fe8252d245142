/*
 * Shows the game coupons the user can apply to the pending order, lets the user pick one, and
 * hands the outcome back to the cashier screen through setResult. On creation it loads the list
 * with queryCoupon into MyAdapter. Tapping a row stores current_couponInfo and moves the check
 * mark. Confirm either reuses a TradeInfo cached in mTradeManager under the coupon id, or binds
 * the coupon on the server (operate 1) and then requests a trade token in rePay before caching the
 * result. Cancel unbinds (operate 2) only when the lepay_choose_coupon preference says a coupon is
 * applied. The isConnect flag stops a second bind or unbind from starting while one is still
 * running.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.model.CouponInfo;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameCouponActivity extends BaseActivity {

	private ListView listview;
	private LePayActionBar mActionBar;
	private Button btn_cancle;
	private Button btn_confirm;
	/**
	 * Coupon of the last tapped row; while it is null, Confirm shows a prompt instead of binding.
	 */
	private CouponInfo current_couponInfo = null;
	private MyAdapter adapter;
	/**
	 * List width in pixels, read once after the first layout; it stays 0 until then, and getView
	 * sizes each row's left panel from it.
	 */
	private int listview_width;
	/**
	 * Makes the layout listener record the width only on the first global layout; later layouts
	 * keep the first value.
	 */
	private boolean hasMeasure = false;
	/**
	 * Set while a bind or unbind is in flight; confirmCoupon returns at once while it is true, and
	 * the result handlers clear it.
	 */
	private boolean isConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(GameCouponActivity.this, "lepay_coupon_acitivity"));
		// initView must run before registerListener and getAllCoupon, because both use the views
		// it looks up.
		initView();
		registerListener();
		getAllCoupon();
		isConnect = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any progress dialog left by a running request so it does not outlive this
		// screen.
		MProgressDialog.dismissProgressDialog();
	}

	private void getWidth() {

		// The width is read in a layout callback because the view reports 0 before it has been
		// laid out.
		listview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				if (!hasMeasure) {
					listview_width = listview.getWidth();
					hasMeasure = true;
				}
			}
		});
	}

	/**
	 * 查询所有可用游戏优惠券
	 */
	private void getAllCoupon() {
		// The query runs off the UI thread and the list is filled on the UI thread, with the
		// progress dialog shown for the length of the request.
		ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {

			private CouponResult couponResult;

			@Override
			protected CouponResult doInBackground(Void... params) {
				try {
					int page;
					int limit;
					int status;
					int type;
					String appId = MetaDataUtil.getLePayMetaData("lepay_appid", GameCouponActivity.this);
					String userId = mLepayinfo.getLetv_user_id();
					String trade_no = mLepayinfo.getOut_trade_no();
					// The paging and filter values are fixed and passed unchanged to queryCoupon.
					page = 1;
					limit = 1;
					status = 1;
					type = 100;
					// If a LePaySDKException is thrown, couponResult stays null, and onPostExecute
					// reports that as a network error.
					couponResult = mNetworkManager.queryCoupon(appId, userId, trade_no, page, limit, status, type);

				} catch (LePaySDKException e) {
					e.printStackTrace();
				}
				return couponResult;
			}

			@Override
			protected void onPostExecute(CouponResult result) {
				// The isFinishing check keeps the dialog from being touched while the activity is
				// closing.
				if (!isFinishing()) {
					MProgressDialog.dismissProgressDialog();
				}
				if (result != null) {
					String status = result.getResult_desc();
					// Only an exact match on the success description fills the list; any other
					// description leaves the list empty and shows no message.
					if ("成功".equals(status)) {
						// 显示
						adapter = new MyAdapter(GameCouponActivity.this, result.getCouponList());
						listview.setAdapter(adapter);

					}
				} else {
					ToastUtils.makeText(GameCouponActivity.this, "网络异常");
				}
			}

			@Override
			protected void onPreExecute() {
				if (!isFinishing()) {
					MProgressDialog.showProgressDialog(GameCouponActivity.this);
				}

			}
		}, new Void[] {});

	}

	/**
	 * 确认优惠券
	 */
	private void confirmCoupon(final Context mContext, final int operate) {
		// Reentry guard: a tap that arrives while a request is pending does nothing.
		if (!isConnect) {
			isConnect = true;
		} else {
			return;
		}

		ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {

			private CouponResult couponResult;

			@Override
			protected CouponResult doInBackground(Void... params) {
				try {
					String couponId = null;
					// If no coupon is chosen, couponId stays null and is sent that way.
					if (current_couponInfo != null) {
						couponId = String.valueOf(current_couponInfo.getCoupon_KeyId());
					} else {
						couponId = null;
					}
					String out_trade_no = mLepayinfo.getOut_trade_no();
					String localIpAddress = NetworkUtils.getLocalIpAddress(GameCouponActivity.this);
					// The request carries the app key from manifest metadata, the device IP
					// address and a local timestamp from getTimestamp.
					couponResult = mNetworkManager.confirmCoupon(mLepayinfo,
							MetaDataUtil.getLePayMetaData("lepay_appkey", mContext), couponId, out_trade_no,
							operate, localIpAddress, getTimestamp());
				} catch (LePaySDKException e) {
					e.printStackTrace();
				}

				return couponResult;
			}

			@Override
			protected void onPostExecute(CouponResult result) {
				if (!isFinishing()) {
					MProgressDialog.dismissProgressDialog();
				}
				if (result != null) {
					String resultStr = result.getErrorMessage();
					// operate 1 binds the chosen coupon; any other value, such as the 2 sent by
					// Cancel, unbinds it.
					if (operate == 1) {
						// 绑定优惠券
						String errorCode = result.getErrorCode();
						// Code "0" means the coupon is bound. The callback registered under the
						// first order's key is looked up, and the result's error message field is
						// passed to rePay as its encoded parameter. isConnect stays set until
						// rePay finishes.
						if (errorCode.equals("0")) {
							TradeInfo mTmpTradeInfo = mTradeManager.getTradeInfo(Constants.LETV_FIRST_ORDER);
							LePay mLePay = LePay.getInstance(mContext);
							LePay.ILePayCallback mCallback = mLePay.getmCallbackMap().get(
									mTmpTradeInfo.getKey());
							rePay(resultStr, mCallback, mContext, result);

						} else if (errorCode.equals("400")) {
							ToastUtils.makeText(mContext, "该游戏券已失效");
							isConnect = false;
						} else {
							ToastUtils.makeText(mContext, getResources().getString(ResourceUtil.getStringResource(
									GameCouponActivity.this, "lepay_coupon_Id_wrong")));
							isConnect = false;
						}

					} else {
						// 取消优惠券
						mTradeManager.removeTradeInfo(String.valueOf(mTradeInfo.getCouponId()));
						SharedPreferences sp = getSharedPreferences("lepay_coupon", Context.MODE_PRIVATE);
						sp.edit().putBoolean("lepay_choose_coupon", false).commit();
						TradeInfo mTmpTradeInfo = mTradeManager.getTradeInfo(Constants.LETV_FIRST_ORDER);
						Intent intent = new Intent(GameCouponActivity.this, CashierAcitivity.class);
						intent.putExtra("current_tradeinfo", mTmpTradeInfo);
						setResult(Constants.NO_COUPON, intent);
						finish();
						isConnect = false;

					}

				} else {
					// A null result, whether from an exception or an empty response, frees the
					// guard and shows a network error.
					isConnect = false;
					ToastUtils.makeText(GameCouponActivity.this, "网络异常");
				}
			}

			@Override
			protected void onPreExecute() {
				if (!isFinishing()) {
					MProgressDialog.showProgressDialog(GameCouponActivity.this);
				}

			}
		}, new Void[] {});

	}

	/**
	 * Formats the current local time as yyyy-MM-dd HH:mm:ss, using a new formatter on each call.
	 */
	private String getTimestamp() {
		Date date = new Date();
		SimpleDateFormat sFormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result = sFormatDate.format(date);
		return result;
	}

	/**
	 * Views are looked up by name through ResourceUtil. Width measurement starts last because its
	 * listener needs listview.
	 */
	private void initView() {
		// actionbar
		mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(GameCouponActivity.this,
				"lepay_actionbar1"));
		mActionBar.setLeftButtonVisable(0);
		mActionBar.setTitle(getResources().getString(
				ResourceUtil.getStringResource(GameCouponActivity.this, "lepay_gamecoupon")));
		mActionBar.setLeftButtonClickable(true);

		// 取消
		btn_cancle = (Button) findViewById(ResourceUtil.getIdResource(GameCouponActivity.this, "lepay_cancle_btn"));
		// 确定
		btn_confirm = (Button) findViewById(ResourceUtil.getIdResource(GameCouponActivity.this, "lepay_confirm_btn"));

		btn_confirm.setClickable(true);
		btn_cancle.setClickable(true);
		// listview
		listview = (ListView) findViewById(ResourceUtil.getIdResource(GameCouponActivity.this, "lepay_coupon_listview"));
		getWidth();
	}

	private void registerListener() {
		mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button closes the screen without setting a result.
				finish();
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("lepay_coupon", Context.MODE_PRIVATE);
				// The flag shows whether a coupon is currently applied; only in that case is a
				// server unbind needed.
				boolean choose = sp.getBoolean("lepay_choose_coupon", false);
				if (choose) {
					// 说明选择了优惠券，
					confirmCoupon(GameCouponActivity.this, 2);
				} else {
					// With no coupon applied, the first order is returned unchanged with
					// NO_COUPON.
					TradeInfo mTmpTradeInfo = mTradeManager.getTradeInfo(Constants.LETV_FIRST_ORDER);
					Intent intent = new Intent(GameCouponActivity.this, CashierAcitivity.class);
					intent.putExtra("current_tradeinfo", mTmpTradeInfo);
					setResult(Constants.NO_COUPON, intent);
					finish();
				}

			}
		});

		/**
		 * 监听优惠券条目，根据选中状态改变item
		 */
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选中状态变化
				adapter.setSelected(position);
				current_couponInfo = (CouponInfo) adapter.getItem(position);
			}
		});

		/**
		 * 点击确定，
		 */

		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If a TradeInfo is cached under this coupon's id, the coupon was bound and
				// tokenized earlier, so the server calls are skipped.
				if (current_couponInfo != null) {
					// 获取当前券
					// 验证是否使用过此券,
					TradeInfo mTmpTradeInfo = mTradeManager.getTradeInfo(String.valueOf(current_couponInfo
							.getCoupon_Id()));
					/**
					 * 未曾使用过，先绑定
					 */
					if (mTmpTradeInfo == null) {
						// First use of this coupon: bind it, then rePay caches the trade.
						confirmCoupon(GameCouponActivity.this, 1);
					} else {
						SharedPreferences sp = getSharedPreferences("lepay_coupon", Context.MODE_PRIVATE);
						// The preference flag is set so that a later Cancel knows to unbind.
						sp.edit().putBoolean("lepay_choose_coupon", true).commit();
						/**
						 * 使用过此券,更新mTradeInfo
						 */
						mTradeInfo = mTmpTradeInfo;
						// Copies the cached order number, price and coupon message into mLepayinfo
						// so it matches the trade being returned.
						mLepayinfo.setOut_trade_no(mTradeInfo.getLast_order_no());
						mLepayinfo.setPrice(mTradeInfo.getLast_price());
						mLepayinfo.setUseCoupon_consumeStr(mTradeInfo.getUsecoupon_vcMsg());
						/**
						 * 弹出收银台 mTmpTradeInfo 重新生成收银台
						 */
						returnCashierActivity();
					}
				} else {
					ToastUtils.makeText(GameCouponActivity.this, getResources().getString(
							ResourceUtil.getStringResource(GameCouponActivity.this, "lepay_title_choose_coupon")));
				}
			}
		});
	}

	/**
	 * 重新生成收银台
	 */
	private void returnCashierActivity() {
		// Returns both the chosen coupon and mTradeInfo with USE_COUPON; both callers set
		// mTradeInfo before calling this.
		Intent intent = new Intent(GameCouponActivity.this, CashierAcitivity.class);
		intent.putExtra("current_coupon", current_couponInfo);
		intent.putExtra("current_tradeinfo", mTradeInfo);
		setResult(Constants.USE_COUPON, intent);
		finish();
	}

	/**
	 * Adapter over the queried coupons that also tracks one selected row; a selected value of -1
	 * means no row shows a check mark.
	 */
	class MyAdapter extends BaseAdapter {

		private ArrayList<CouponInfo> list = null;

		private Context mContext = null;

		private LayoutInflater mInflater = null;

		private int selected = -1;

		public MyAdapter(Context mContext, ArrayList<CouponInfo> list) {
			this.mContext = mContext;
			this.list = list;
			mInflater = LayoutInflater.from(this.mContext);

		}

		// 获得当前项的数据数量
		@Override
		public int getCount() {
			return list.size();
		}

		// 获得当前索引项的数据
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		// 获得当前索引项的id
		@Override
		public long getItemId(int position) {
			// The row id is simply the row position.
			return position;
		}

		// 填充当前view，在这里进行数据的处理和保存
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows inflate the layout and cache their child views in a ViewHolder; recycled
			// rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(ResourceUtil.getLayoutResource(GameCouponActivity.this,
						"lepay_coupon_item"), null);
				// A 15-pixel bottom padding separates rows.
				convertView.setPadding(0, 0, 0, 15);
				holder = new ViewHolder();
				holder.price = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext,
						"lepay_coupon_price"));
				holder.yuan = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "yuan"));
				holder.zhe = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "zhe"));
				holder.contidions = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext,
						"lepay_coupon_conditions"));
				holder.name = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext,
						"lepay_coupon_name"));
				holder.scope = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext,
						"lepay_coupon_scope"));
				holder.endtime = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext,
						"lepay_coupon_endtime"));
				holder.coupon_bg = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdResource(mContext,
						"coupon_bg"));
				holder.left_layout = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdResource(mContext,
						"lepay_coupon_item_left"));
				holder.choose_img = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "choose"));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.left_layout
					.getLayoutParams();
			// The left panel takes 238/1038 of the list width, multiplied before dividing. For
			// example, a 720-pixel list gives 720*238/1038 = 165 after integer division.
			params.width = listview_width * 238 / 1038;
			holder.left_layout.setLayoutParams(params);

			/**
			 * 获取当前信息类
			 */
			CouponInfo mCouponInfo = list.get(position);

			// COUPON_PRICE shows an amount with the yuan label; every other type is treated as a
			// discount, with its rate multiplied by 10 and shown with the zhe label.
			if (mCouponInfo.getCoupon_type() == Constants.COUPON_PRICE) {
				// 满减券
				holder.price.setText(mCouponInfo.getCoupon_Price() + "");
				holder.yuan.setVisibility(View.VISIBLE);
				holder.zhe.setVisibility(View.GONE);
			} else {
				// 折扣券
				holder.price.setText((double) (mCouponInfo.getCoupon_discountRate() * 10.0) + "");
				holder.yuan.setVisibility(View.GONE);
				holder.zhe.setVisibility(View.VISIBLE);
			}

			// Rows whose condition is 0 or less show no condition text.
			if (mCouponInfo.getCoupon_conditions() > 0) {
				holder.contidions.setText(mContext.getResources().getString(
						ResourceUtil.getStringResource(mContext, "lepay_coupon_conditions"),
						String.valueOf(mCouponInfo.getCoupon_conditions())));
			} else {
				holder.contidions.setText("");
			}

			holder.name.setText(mCouponInfo.getCoupon_name());

			// adaptType 0 shows the all-games text; any other value formats the app name list into
			// the scope string.
			if (mCouponInfo.getCoupon_adaptType() == 0) {
				// 全部游戏
				holder.scope.setText(mContext.getResources().getString(
						ResourceUtil.getStringResource(mContext, "lepay_scope_all")));
			} else {
				holder.scope.setText(mContext.getResources().getString(
						ResourceUtil.getStringResource(mContext, "lepay_scope"), mCouponInfo.getCoupon_appNamelist()));
			}

			holder.endtime.setText(mContext.getResources().getString(
					ResourceUtil.getStringResource(mContext, "lepay_end_time"), mCouponInfo.getCoupon_endTime()));

			// Set on every bind, because a recycled row may still show the check mark from another
			// position.
			if (position == selected) {
				// 是当前选中项，显示钩选
				holder.choose_img.setVisibility(View.VISIBLE);
			} else {
				holder.choose_img.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView price;
			TextView yuan;
			TextView zhe;
			TextView contidions;
			TextView name;
			TextView scope;
			TextView endtime;
			ImageView choose_img;
			RelativeLayout left_layout;
			RelativeLayout coupon_bg;

		}

		public void setSelected(int position) {
			selected = position;
			// Redraws the visible rows so the check mark on the previously selected row goes away.
			notifyDataSetChanged();
		}
	}

	/**
	 * 生成票据
	 * 
	 * @param encodeParam
	 * @param callback
	 * @param mContext
	 * @param couponResult
	 */
	public void rePay(final String encodeParam, final LePay.ILePayCallback callback, final Context mContext,
			final CouponResult couponResult) {
		// Requests a trade token for the bound coupon. On success it updates mLepayinfo, the
		// preference flag and the TradeInfo cache, then returns to the cashier.
		ThreadUtil.execUi(new AsyncTask<Void, Void, Message>() {

			@Override
			protected void onPostExecute(Message result) {
				if (mContext instanceof Activity) {
					if (!((Activity) mContext).isFinishing()) {
						MProgressDialog.dismissProgressDialog();
					}
				}
				// Clears the confirmCoupon guard on every outcome so the user can retry.
				isConnect = false;
				if (result != null) {
					// arg1 of -1 is a network failure, reported to the callback as NONETWORK. 0
					// carries a TradeInfo in obj. Any other value is reported as FAILT. On both
					// failure paths the screen stays open.
					if (result.arg1 == -1) {
						// 返回的错误信息
						callback.payResult(ELePayState.NONETWORK,
								result.getData().getString(com.letv.lepaysdk.model.Result.ResultConstant.errormsg));
						return;
					} else if (result.arg1 == 0) {
						TradeInfo tradeInfo = (TradeInfo) result.obj;
						// A missing TradeInfo only shows a toast; nothing is cached and the screen
						// stays open.
						if (tradeInfo == null) {
							ToastUtils.makeText(mContext, "传入参数错误");
							return;
						}
						// Price, order number and coupon message come from the bind result, not
						// from the token response; they go into both mLepayinfo and the new
						// TradeInfo.
						String price = couponResult.getLastprice();
						String outTradeNo = couponResult.getOutTradeNo();
						String vcMsg = couponResult.getVcMsg();
						mLepayinfo.setPrice(price);
						mLepayinfo.setOut_trade_no(outTradeNo);
						mLepayinfo.setUseCoupon_consumeStr(vcMsg);
						SharedPreferences sp = mContext.getSharedPreferences("lepay_coupon", Context.MODE_PRIVATE);
						sp.edit().putBoolean("lepay_choose_coupon", true).commit();
						tradeInfo.setLast_order_no(outTradeNo);
						tradeInfo.setLast_price(price);
						tradeInfo.setUsecoupon_vcMsg(vcMsg);
						tradeInfo.setCouponId(current_couponInfo.getCoupon_Id());
						mTradeInfo = tradeInfo;
						/**
						 * 查询过此券,更新mTradeInfo
						 */
						mTradeManager.addTradeInfo(String.valueOf(current_couponInfo.getCoupon_Id()), mTradeInfo);
						/**
						 * 弹出收银台 mTmpTradeInfo 重新生成收银台
						 */
						returnCashierActivity();
					} else {
						callback.payResult(ELePayState.FAILT,
								result.getData().getString(com.letv.lepaysdk.model.Result.ResultConstant.errormsg));
						return;
					}
				}
			}

			@Override
			protected Message doInBackground(Void... params) {
				// A new Message is prepared first so the exception path still has a Bundle for the
				// error text, with arg1 set to -1.
				Message result = new Message();
				try {
					result = mNetworkManager.requestTradeToken(encodeParam);
				} catch (LePaySDKException e) {
					result.getData().putString(com.letv.lepaysdk.model.Result.ResultConstant.errormsg, "网络数据异常");
					result.arg1 = -1;
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				if (mContext instanceof Activity) {
					if (!((Activity) mContext).isFinishing()) {
						MProgressDialog.showProgressDialog(mContext);
					}
				}
			}
		}, new Void[] {});

	}
}
