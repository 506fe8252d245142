/*
 * Serializable wrapper around a list of coupon names; the list stays null until setCouponlist
 * assigns one, and the getter returns that reference.
 */
package com.le.legamesdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponNotifyDataModel implements Serializable {

	private ArrayList<CouponName> keyList;

	public ArrayList<CouponName> getCouponlist() {
		return keyList;
	}

	public void setCouponlist(ArrayList<CouponName> list) {
		keyList = list;
	}

	public class CouponName implements Serializable {
		public String couponName;

	}
}
