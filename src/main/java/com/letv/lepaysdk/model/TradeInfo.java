package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * One order as the cashier handles it, passed between the pay screens as a Serializable extra.
 * key ties it to its LePayInfo and pay callback. When a coupon is applied, the discounted order
 * number, price and coin-consume message are kept in the last_* and usecoupon_* fields.
 */
public class TradeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String price;
	private int couponId;
	private String last_order_no;
	private String last_price;
	private String usecoupon_vcMsg;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The price as text, e.g. "6.00". With a coupon applied, the order to pay is last_price.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public String getLast_order_no() {
		return last_order_no;
	}

	public void setLast_order_no(String last_order_no) {
		this.last_order_no = last_order_no;
	}

	public String getLast_price() {
		return last_price;
	}

	public void setLast_price(String last_price) {
		this.last_price = last_price;
	}

	public String getUsecoupon_vcMsg() {
		return usecoupon_vcMsg;
	}

	public void setUsecoupon_vcMsg(String usecoupon_vcMsg) {
		this.usecoupon_vcMsg = usecoupon_vcMsg;
	}
}
