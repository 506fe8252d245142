/*
 * Supplies the six fixed cells of the home grid. Each cell pairs an entry of the label array with
 * the icon at the same index, and that index is the position the activity's click switch uses. The
 * red-dot flags are read from the "letvsdk" preferences once, in the constructor, and getView
 * shows a dot on cell 0 or 2 only when its flag equals 1.
 */
package com.le.legamesdk.activity.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

public class LeSDKMainGridAdapter extends BaseAdapter {

	/**
	 * The length of this array sets getCount, and its order fixes what each grid position means.
	 */
	public String[] img_text = { "游戏券", "银行卡","收件箱", "支付安全", "交易记录",
			"关于我们" };

	public int[] img_icon;

	private Context mContext;

	private String account = "";
	private int coupon_red;
	private int message_red;

	public LeSDKMainGridAdapter(Context c, String account) {
		this.account = account;
		mContext = c;
		// Must stay in the same order and length as img_text, since getView indexes both by
		// position.
		img_icon = new int[]{ResourceUtil.getDrawableResource(mContext, "lesdk_game_coupon_icon"),
				ResourceUtil.getDrawableResource(mContext, "lesdk_debit_card_icon"),
				ResourceUtil.getDrawableResource(mContext, "lesdk_messages_inbox_icon"),
				ResourceUtil.getDrawableResource(mContext, "lesdk_payment_security_icon"),
				ResourceUtil.getDrawableResource(mContext, "lesdk_trading_record_icon"),
				ResourceUtil.getDrawableResource(mContext, "lesdk_about_us_icon")};

		SharedPreferences hidesp = mContext.getSharedPreferences(
				"letvsdk", Context.MODE_PRIVATE);

		// A snapshot of the flags at construction; a missing key reads as 0, so no dot is shown.
		coupon_red = hidesp.getInt(account + "_coupon_red", 0);
		message_red = hidesp.getInt(account + "_message_red", 0);
	}

	@Override
	public int getCount() {
		return img_text.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when the grid supplies one, so inflation happens only for new
		// cells.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(mContext);
			v = vi.inflate(ResourceUtil.getLayoutResource(mContext, "lesdk_main_grid_item_layout"), parent, false);
		}

		TextView tv = LeSDKMainViewHolder.get(v,
				ResourceUtil.getIdResource(mContext, "tv_item"));
		ImageView iv = LeSDKMainViewHolder.get(v,
				ResourceUtil.getIdResource(mContext, "iv_item"));

		iv.setBackgroundResource(img_icon[position]);
		tv.setText(img_text[position]);


		ImageView red_spots = LeSDKMainViewHolder.get(v,
				ResourceUtil.getIdResource(mContext, "red_spots"));
		// Every branch sets the visibility explicitly, so a recycled cell never keeps a dot from
		// an earlier position.
		if(position==0){
			if(1 == coupon_red){
				red_spots.setVisibility(View.VISIBLE);
			}else{
				red_spots.setVisibility(View.INVISIBLE);
			}
		}else if(2 == position){
			if(1 == message_red){
				red_spots.setVisibility(View.VISIBLE);
			}else{
				red_spots.setVisibility(View.INVISIBLE);
			}

		}else{
			red_spots.setVisibility(View.INVISIBLE);
		}


		return v;
	}

}
