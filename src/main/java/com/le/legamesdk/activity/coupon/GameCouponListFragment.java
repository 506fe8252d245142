/*
 * Shows one paged list of coupons, selected by status, and loads it from the network. initList
 * runs from onViewCreated; it sets up the pull-to-refresh list and starts an automatic refresh. A
 * refresh asks for page 1 and a load-more asks for the page after currentPage, twenty items at a
 * time. Each response updates the list's paging counters, then either shows a message in place of
 * the list or fills CouponAdapter, which draws each coupon as a price or discount with its
 * conditions, scope and end time. In any list whose status is not 1, rows are drawn greyed with a
 * tag.
 */
package com.le.legamesdk.activity.coupon;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le.legamesdk.datamodel.CouponDataModel;
import com.le.legamesdk.datamodel.CouponDataModel.CouponData;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.utils.StringUtil;
import com.le.legamesdk.widget.AbsBaseFragment;
import com.le.legamesdk.widget.LeListView;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class GameCouponListFragment extends AbsBaseFragment {
	/**
	 * Page size sent with every coupon query.
	 */
	private int evetyLoadCount = 20;
	
	private LeListView mListView;
	/**
	 * Set when a load-more starts and cleared in onLoadFinish; refreshes neither check nor set it.
	 */
	private boolean isLoading;
	private CouponAdapter mAdapter;
	
	private String account = "";
	private String appid = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";
	
	private LeLogUtil log = LeLogUtil.getInstance("GameCouponListFragment");
	private TextView mErrorText;
	
	public GameCouponListFragment() {
		
	}
	
	/**
	 * Sent as the query's status. It also picks the tab title and decides whether the adapter
	 * draws rows in the usable or the greyed style.
	 */
	private int status;
	
	public GameCouponListFragment(int status, String account, String appid, String sdkvn, String channelid, String mac, String imei) {
		this.status = status;
		
		this.account = account;
		this.appid = appid;
		this.sdkvn = sdkvn;
		this.channelid = channelid;
		this.mac = mac;
		this.imei = imei;
		
		Bundle args = new Bundle();
		args.putInt("status", status);
		args.putString("account", account);
		args.putString("appid", appid);
		args.putString("sdkvn", sdkvn);
		args.putString("channelid", channelid);
		args.putString("mac", mac);
		args.putString("imei", imei);
		setArguments(args);
	}

	/**
	 * Removes every hyphen by splitting on "-" and joining the pieces, e.g. "12-34-56" becomes
	 * "123456".
	 */
	private String getNewstr(String str){
		String[] strs = str.split("-");
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i<strs.length;i++){
			sb.append(strs[i]);
			
		}
		
		return sb.toString();
	}
	
	// Orders coupons by end time, latest first
	class couponComoarator implements Comparator<CouponData> {
		@Override
		public int compare(CouponData o1, CouponData o2) {
			int endTime1 = 0;
			int endTime2 = 0;
			try{
				endTime1 = Integer.valueOf(getNewstr(o1.getEndTime()));
				endTime2 = Integer.valueOf(getNewstr(o2.getEndTime()));
			}catch(NumberFormatException n){
				n.printStackTrace();
			}
			return endTime2 - endTime1;
		}
	}
	
	private void initList() {
		// The null check makes this setup run once per fragment, so a recreated view does not add
		// another listener or start another automatic refresh.
		if (mListView == null) {
			mListView = (LeListView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "coupon_list"));
			
			mErrorText = (TextView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "error_txt"));
			mListView.setPullRefreshEnable(true);
			mListView.setPullLoadEnable(true);
			mListView.setAutoLoadEnable(true);
			mListView.setLeListViewListener(new LeListView.LeListViewListener() {
				@Override
				public void onLoadMore() {
					// A load-more that arrives while one is pending is dropped. Only onLoadFinish
					// clears the flag again.
					if (!isLoading) {
						isLoading = true;
						loadData(true);
					}
				}
				
				@Override
				public void onRefresh() {
					loadData(false);
				}
			});
			mListView.autoRefresh();
			mListView.setRefreshTimeNow();
		}
	}

	private void loadData(boolean isLoadMore) {
		// A refresh always asks for page 1, and a load-more asks for currentPage + 1, e.g. page 3
		// after two pages are shown. currentPage only moves when the response arrives, so the page
		// number comes from the counter as it stands at request time.
		RequestMaker.getInstance().getCouponQueryRequest(account, appid, String.valueOf(status), evetyLoadCount,  isLoadMore ? mListView.currentPage + 1 : 1, sdkvn, channelid, mac, imei)
									.setOnNetworkCompleteListener(new OnNetworkCompleteListener<CouponDataModel>() {
			
			@Override
			public void onNetworkCompleteFailed(IRequest<CouponDataModel> request,
					String resultString) {
				
				log.i("getCouponQueryRequest---onNetworkCompleteFailed---resultString = " + resultString + " code = " + request.getHttpCode());
				
				// The callback can arrive after the views are gone or the fragment is detached. In
				// that case the result is dropped and the loading state is left as it is.
				if(mErrorText == null || mListView == null || getActivity() == null) {
					return;
				}
				
				onLoadFinish();
				
				// A failed load hides the whole list, including rows already shown, behind the
				// network error text.
				mListView.setVisibility(View.INVISIBLE);
				mErrorText.setVisibility(View.VISIBLE);
				mErrorText.setText(ResourceUtil.getStringResource(getActivity(), "sdk_coupon_net_error"));
			}
			
			@Override
			public void onNetworkCompleteSuccess(
					IRequest<CouponDataModel> request, String resultString) {
				
				log.i("getCouponQueryRequest---onNetworkCompleteSuccess---resultString = " + resultString + " code = " + request.getHttpCode());
				
				CouponDataModel model = request.getResponseObject().getEntity();
				
				ArrayList<CouponData> addList = new ArrayList<CouponData>();
				
				if (addList.size() > 0) {
					addList.clear();
				}
				addList = model.getCouponlist();
				if(mErrorText == null || mListView == null || getActivity() == null) {
					return;
				}
				
				// The paging counters live on the list view. Load-more stays enabled only when
				// hasNext is exactly 1.
				mListView.totalPage = model.totalPage;
				if (!isLoadMore) {
					mListView.currentPage = 1;
				}
				mListView.setPullLoadEnable(model.hasNext == 1);
				
				// An empty first page shows the no-coupons text. An empty load-more page takes the
				// else branch instead, which leaves the existing rows as they are.
				if(addList.size() == 0 && !isLoadMore) {
					mListView.setVisibility(View.INVISIBLE);
					mErrorText.setVisibility(View.VISIBLE);
					mErrorText.setText(ResourceUtil.getStringResource(getActivity(), "sdk_coupon_none_error"));
				} else {
					// The counter advances only on a load-more and never past totalPage. With
					// totalPage 3 and currentPage 2 it becomes 3, and a further load leaves it at
					// 3.
					if (mListView.currentPage < mListView.totalPage && isLoadMore) {
						mListView.currentPage++;
					}
					mErrorText.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
					
					// The first successful load creates the adapter around the returned list.
					// Later loads either append, skipping items already present, or replace the
					// list on refresh; neither path notifies the adapter, so the call below
					// redraws.
					if (mAdapter == null) {
						mAdapter = new CouponAdapter(getActivity(),addList);
						mListView.setAdapter(mAdapter);
					} else {
						if (isLoadMore) {
							mAdapter.addDataList(addList);
						} else {
							mAdapter.setDataList(addList);
						}
					}
					mAdapter.notifyDataSetChanged();
					
					onLoadFinish();
				}
				
				
			}
		}).start();
		
	}

	/**
	 * Stops both the refresh and the load-more indicators, then clears isLoading so another
	 * load-more can start.
	 */
	private void onLoadFinish() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTimeNow();
		isLoading = false;
	}
	
	
	@Override
	public String getFragmentTitle() {
		// Status 2 gets the second title and any other value gets the first. GameCouponFragment
		// adds status 1 before status 2, so these match the first and second tabs.
		return status == 2 ? "已失效" : "可使用";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system brings back is built with the no-argument constructor, so the
		// values come from the arguments the other constructor stored.
		Bundle args = getArguments();
		if (args != null) {
			status = args.getInt("status");
			account = args.getString("account");
			appid = args.getString("appid");
			sdkvn = args.getString("sdkvn");
			channelid = args.getString("channelid");
			mac = args.getString("mac");
			imei = args.getString("imei");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mViewGroup == null) {
			mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_list_layout"), container, false);
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	@Override
	public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initList();
	}
	
	/**
	 * From construction on, the adapter owns the list it is given, since setDataList clears that
	 * list when it is replaced.
	 */
	class CouponAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<CouponData> list = null;
		private CouponData couponItem = null;
		
		public CouponAdapter(Context context, ArrayList<CouponData> list) {
			this.mContext = context;
			this.list = list;
			if (this.mContext != null) {
				this.mInflater = LayoutInflater.from(mContext);
			}
		}
		
		public void addCoupon(CouponData couponData) {
			if (null != list) {
				list.add(couponData);
				notifyDataSetChanged();
			}
			
		}
		
		/**
		 * Items that CouponData's equals finds already in the list are skipped. Unlike addCoupon,
		 * this does not notify, so the caller has to call notifyDataSetChanged.
		 */
		public void addDataList(ArrayList<CouponData> addList) {
			for (int i = 0, size = addList.size(); i < size; i++) {
				CouponData cou = addList.get(i);
				if(!this.list.contains(cou)) {
					this.list.add(cou);
				}
			}
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no view to reuse and an inflater exists.
			// Otherwise the holder stored in the view's tag is reused.
			if (convertView == null && mInflater != null) {
				convertView = mInflater.inflate(ResourceUtil.getLayoutResource(mContext, "sdk_coupon_list_item_layout"), null);
				viewHolder = new ViewHolder();
				viewHolder.price = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_price"));
				viewHolder.yuan = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "yuan"));
				viewHolder.zhe = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "zhe"));
				viewHolder.contidions = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_conditions"));
				viewHolder.name = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_name"));
				viewHolder.scope = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_scope"));
				viewHolder.endtime = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_endtime"));
				viewHolder.coupon_bg = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdResource(mContext, "coupon_bg"));
				viewHolder.left = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdResource(mContext, "left"));
				viewHolder.unusable_tag = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "unusable_tag"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			couponItem = list.get(position);
			
			// 价格
			if (couponItem.getCouponType() == 1) {
				// Type 1 shows a money amount. When Float.toString ends in "0", the last two
				// characters are dropped, so 5.0 shows as "5" while 5.5 stays "5.5".
				String str = Float.toString(couponItem.getPrice());
				String repPrice = "";
				if (str.substring(str.length() - 1).equals("0")) {
					repPrice = str.substring(0, str.length() - 2);
				} else {
					repPrice = str;
				}
				viewHolder.price.setText(repPrice);
				viewHolder.yuan.setVisibility(View.VISIBLE);
				viewHolder.zhe.setVisibility(View.GONE);

			} else {
				// Any other type shows a discount: the rate times ten, formatted to one decimal
				// place, so a rate of 0.85 shows as "8.5".
				DecimalFormat decimalFormat = new DecimalFormat("#0.0");
				String zhekou = couponItem.getDiscountRate() * 10 + "";
				String repZhekou = decimalFormat.format(Float.parseFloat(zhekou));
				viewHolder.price.setText(repZhekou);
				viewHolder.yuan.setVisibility(View.GONE);
				viewHolder.zhe.setVisibility(View.VISIBLE);
			}
			
			// 满减价格
			if (couponItem.getConditions() > 0) {
				// A positive condition puts its amount into the conditions string; otherwise the
				// no-condition string is used. A missing resource is only logged, and a reused row
				// then keeps the text it already had.
				try {
					viewHolder.contidions.setText(mContext.getResources()
							.getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_conditions"), couponItem.getConditions() + ""));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			} else {
				try {
					viewHolder.contidions.setText(mContext.getResources()
							.getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_conditions_all")));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			
			// 标题
			viewHolder.name.setText(couponItem.getCouponName());
			
			// 使用范围
			if (StringUtil.isEmptyString(couponItem.getAppNameList())) {
				// An empty app name list gets the all-apps text; otherwise the names are formatted
				// into the scope string.
				viewHolder.scope.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_scope_all")));
			} else {
				viewHolder.scope.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_scope"), couponItem.getAppNameList()));
			}
			
			// 失效时间
			viewHolder.endtime.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_end_time"), couponItem.getEndTime()));
			
			// status belongs to the fragment and is the same for every row, so recycled rows
			// always take the same branch. That is why the grey colors and the tag never need
			// resetting.
			if (status == 1) {
				viewHolder.coupon_bg.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_usable_bg"));
			} else {
				viewHolder.coupon_bg.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_unusable_bg"));
				
				// 失效标记
				viewHolder.unusable_tag.setVisibility(View.VISIBLE);
				
				// The row's own status picks the tag image: 2 gives the used image, 3 the
				// out-of-time image, and any other value the invalid image.
				if (couponItem.getStatus() == 2) {
					viewHolder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_used_img"));
				} else if (couponItem.getStatus() == 3) {
					viewHolder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_out_time_img"));
				} else {
					viewHolder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_invalid_img"));
				}
				
				viewHolder.price.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				viewHolder.contidions.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				viewHolder.name.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				viewHolder.scope.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				viewHolder.endtime.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				viewHolder.yuan.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				viewHolder.zhe.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
			}
			
			return convertView;
		}
		
		/**
		 * The old list is emptied before the new one is taken, so anything else holding the old
		 * list sees it cleared.
		 */
		public void setDataList(ArrayList<CouponData> dataList) {
			if (this.list != null) {
				this.list.clear();
				this.list = null;
			}
			this.list = dataList;
			
		}
		
		private class ViewHolder {
			TextView price;// 价格
			TextView contidions;// 满减
			TextView yuan;// 元
			TextView zhe;// 折
			TextView name;
			TextView scope;// 使用范围
			TextView endtime;// 到期时间
			
			RelativeLayout coupon_bg; // 背景
			RelativeLayout left;// 左侧
			
			ImageView unusable_tag;// 失效标记
		}
	}
}
