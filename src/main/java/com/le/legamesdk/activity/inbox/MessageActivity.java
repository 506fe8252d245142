/*
 * Shows a paged list of inbox messages for the account passed in the launching Intent, and opens a
 * detail screen when a row is tapped. onCreate reads the request parameters from the Intent.
 * initView then wires the action bar, the adapter and the pull-to-refresh and load-more listener,
 * and asks the list to refresh. loadData requests one page, then its callbacks change the shared
 * listdata that the adapter reads and switch between the list and the error text. Both callbacks
 * end in onLoadFinish, which stops the list's indicators and clears isLoading.
 */
package com.le.legamesdk.activity.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.le.legamesdk.datamodel.MessageListModel;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeListView;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageActivity extends Activity {
	private LeListView mListView;
	private TextView mErrorText;
	/**
	 * Keeps onLoadMore from starting a second load-more request while one is pending; only
	 * onLoadFinish clears it.
	 */
	private boolean isLoading;

	private Context context;
	private String account = "";
	private String appid = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";
	
	private MessageAdapter mAdapter;

	private MessageListModel listmodel;
	/**
	 * Page size sent with every list request.
	 */
	private int everyLoadCount = 20;
	/**
	 * The adapter is built over this same list object, so a refresh clears it in place and a
	 * load-more appends to it; notifyDataSetChanged then shows the change.
	 */
	private ArrayList<MessageListModel.MessageData> listdata = new ArrayList<>();
	
	private LeLogUtil log = LeLogUtil.getInstance("MessageActivity");
	/**
	 * 消息列表适配器
	 * 
	 */
	class MessageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MessageListModel.MessageData> mlist = null;
		private Context mContext;
		/**
		 * Keeps the given list reference rather than a copy. The inflater exists only when a
		 * non-null context is passed, and getView inflates only then.
		 */
		public MessageAdapter(Context context,
				ArrayList<MessageListModel.MessageData> list) {
			mContext = context;
			if (mContext != null) {
				mInflater = LayoutInflater.from(mContext);
			}
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply row positions, not message ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated and its child views cached in a ViewHolder tag only when
			// no recycled view is given; a recycled view reuses its stored holder.
			if (convertView == null && mInflater != null) {
				convertView = mInflater.inflate(
						ResourceUtil.getLayoutResource(mContext, "sdk_message_item"), null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext, "message_title"));
				holder.time = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext, "messagetime_tv"));
				holder.redSpots_img = (ImageView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext, "messageItem_red_spots"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MessageListModel.MessageData itemdata = mlist
					.get(position);
			holder.title.setText(itemdata.getTitle());

			// getDate gives the time of day for messages from today and the date for older ones,
			// or an empty string if the stored time cannot be parsed.
			holder.time.setText(getDate(itemdata.getOrderTime()));
			// The listener is reattached on every bind so that a recycled view opens the message
			// now shown in it, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen fetches its own data, so it is opened only when a network
					// is present; offline, a toast is shown instead.
					if (LeDeviceUtil.isNetworkConnected(MessageActivity.this)) {
					
					Intent intent = new Intent();
					// Passes on every request parameter this screen received, plus the tapped
					// message's id, because the detail screen reads them from its Intent.
					intent.putExtra("messageId", itemdata.getId());
					intent.putExtra("USER_ID", account);
					intent.putExtra("sdk_appid", appid);
					intent.putExtra("sdk_versionname", sdkvn);
					intent.putExtra("sdk_channelid", channelid);
					intent.putExtra("sdk_mac", mac);
					intent.putExtra("sdk_imei", imei);
					intent.setClass(getApplicationContext(),
							MessageDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					LeActivityManager.startActivity(MessageActivity.this,intent);
					} else {
						ToastUtil.showTopToast(
								MessageActivity.this,
								getResources().getString(
										ResourceUtil.getStringResource(
												MessageActivity.this,
												"sdk_net_error")));
					}
				}
			});

			return convertView;
		}


		public void setDataSource(ArrayList<MessageListModel.MessageData> list) {
			this.mlist = list;
		}

		class ViewHolder {
			TextView title;
			TextView time;
			ImageView redSpots_img;
		}
	}
	
	/**
	 * Parses the string as epoch milliseconds and formats it and the current time as
	 * "yy/MM/dd-HH:mm". Each result is split at "-": if the date halves match, the "HH:mm" half is
	 * returned, otherwise the "yy/MM/dd" half. A null or non-numeric input makes Long.valueOf
	 * throw, and the catch returns "".
	 */
	private String getDate(String longstrng) {
		String data = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd-HH:mm");
			String date = sdf.format(new Date(Long.valueOf(longstrng)));
			String[] date1_split = date.split("-");
			String s = sdf.format(new Date(System.currentTimeMillis()));
			String[] date2_split = s.split("-");
			if (date1_split[0].equals(date2_split[0]))
				data = date1_split[1];
			else
				data = date1_split[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}



	/**
	 * Also runs again from onConfigurationChanged. Each run builds a new adapter over the same
	 * listdata and asks the list to refresh again.
	 */
	private void initView() {
		LeMainViewParent lemview = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this,"le_main_parent"));
		lemview.refreshView();
		LeMainViewActionBar actionbar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this,"le_main_view_action_bar"));
        actionbar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onBack() {
                MessageActivity.this.finish();
            }

            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(MessageActivity.this);
            }
        });	
		
		mListView = (LeListView) findViewById(ResourceUtil.getIdResource(this,"coupon_list"));

		mAdapter = new MessageAdapter(this, listdata);
	
		mListView.setAdapter(mAdapter);

		mErrorText = (TextView) this.findViewById(ResourceUtil.getIdResource(this,"error_txt"));

		mListView.setLeListViewListener(new LeListView.LeListViewListener() {

			@Override
			public void onRefresh() {
				loadData(false);
			}

			@Override
			public void onLoadMore() {
				// Refresh is never blocked, but load-more is skipped while a load-more is pending.
				if (!isLoading) {
					isLoading = true;
					loadData(true);
				}
			}
		});

		mListView.autoRefresh();
		mListView.setRefreshTimeNow();
	}


	/**
	 * 数据加载
	 * 
	 * @param loadMore
	 */
	private void loadData(final boolean loadMore) {
		
		// A refresh asks for page 1, and a load-more asks for currentPage + 1. For example, with
		// currentPage 2 a load-more requests page 3, and currentPage becomes 3 only if that page
		// comes back with items.
		RequestMaker
				.getInstance()
				.getMessageListRequest(account,appid,
						loadMore ? mListView.currentPage + 1 : 1,
						everyLoadCount,
						sdkvn,
						channelid,
						mac,
						imei)
				.setOnNetworkCompleteListener(
						new OnNetworkCompleteListener<MessageListModel>() {

							@Override
							public void onNetworkCompleteFailed(
									IRequest<MessageListModel> request,
									String resultString) {
								log.i("getMessageListRequest---onNetworkCompleteFailed--"
										+ "resultString = "
										+ resultString
										+ " code = " + request.getHttpCode());
								
								
								// Skips all view updates if the views or the context are not set.
								if ((mErrorText == null) || (mListView == null)
										|| (context == null)) {
									return;
								}
								
								onLoadFinish();
								
								// Any failure, even a load-more failure, hides the whole list
								// behind the network error text.
								mListView.setVisibility(View.INVISIBLE);
								mErrorText.setVisibility(View.VISIBLE);
								mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_coupon_net_error"));
								

							}

							@Override
							public void onNetworkCompleteSuccess(
									IRequest<MessageListModel> request,
									String resultString) {
								 log .i("getMessageListRequest---onNetworkCompleteSuccess--"
										+ "resultString = "
										+ resultString
										+ " code = " + request.getHttpCode());
								// Read before the null guard, so the model is stored even when no
								// views are updated.
								listmodel = request.getResponseObject().getEntity();

								if ((mErrorText == null) || (mListView == null)
										|| (context == null)) {
									return;
								}
								
								// Pulling up to load more is allowed only when the server sends
								// hasNext equal to 1.
								mListView.setPullLoadEnable(listmodel != null && listmodel.getHasNext() == 1);
								if (listmodel != null)
									mListView.totalPage = listmodel.getTotalPage();

								// A refresh resets the page counter and empties the list before
								// this page's items are added.
								if (!loadMore) {
									mListView.currentPage = 1;
									// 下拉刷新
									if (listdata != null)
										listdata.clear();
								}
								// An empty page still notifies the adapter, so a list just cleared
								// by a refresh redraws as empty. The "no messages" text appears
								// only when a refresh leaves the list empty; an empty load-more
								// keeps the current rows visible.
								if (listmodel == null || 
										listmodel.getDataList() == null || listmodel.getDataList().size() <= 0) {
									// 加载已经结束
									mAdapter.notifyDataSetChanged();
									
									boolean hasData = true;
									if (listdata.size() == 0 && !loadMore) {
										// 没有新的数据
										hasData = false;
									}

									if (hasData) {
										mErrorText.setVisibility(View.INVISIBLE);
										mListView.setVisibility(View.VISIBLE);
									} else {
										mListView.setVisibility(View.INVISIBLE);
										mErrorText.setVisibility(View.VISIBLE);
										mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_message_none_error"));
									}
								} else {
									
									mErrorText.setVisibility(View.INVISIBLE);
									mListView.setVisibility(View.VISIBLE);
									listdata.addAll(listmodel.getDataList());
									mAdapter.setDataSource(listdata);
									mAdapter.notifyDataSetChanged();

									// The counter never goes past totalPage and only moves on a
									// load-more, because a refresh has already set it to 1.
									if (mListView.currentPage < mListView.totalPage && loadMore) {
										mListView.currentPage++;// 加载完以后页数加一
									}
								}
								onLoadFinish();
							}
						}).start();
	}

	
	/**
	 * Runs on both success and failure, so the refresh and load-more indicators stop and further
	 * load-more calls are allowed.
	 */
	private void onLoadFinish() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTimeNow();
		isLoading = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_message_layout"));
		// The network callbacks check this field before touching views.
		context = this;
		Intent intent = getIntent();
		// A missing extra gives null here, replacing the "" default.
		account = intent.getStringExtra("USER_ID");
		appid = intent.getStringExtra("sdk_appid");
		sdkvn = intent.getStringExtra("sdk_versionname");
		channelid = intent.getStringExtra("sdk_channelid");
		mac = intent.getStringExtra("sdk_mac");
		imei = intent.getStringExtra("sdk_imei");
		log.i("---onCreate---account = "+account+" appid" +appid+" sdkvn = "+sdkvn+" channelid = "+channelid+" sdkvn = "+sdkvn+" channelid = "
				+channelid+" mac = "+mac+" imei = "+imei);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	

}
