package com.le.legamesdk.datamodel;

import java.io.Serializable;

/**
 * Holds int message and coupon values and a timeStamp kept as text. The fields are
 * package-private, so code in this package can skip the accessors.
 */
public class MessageNewModel implements Serializable {

	int message;
	String timeStamp;
	int coupon;

	/**
	 * @return the coupon
	 */
	public int getCoupon() {
		return coupon;
	}

	/**
	 * @return the message
	 */
	public int getMessage() {
		return message;
	}

	/**
	 * @return the timeStamp
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param coupon
	 *            the coupon to set
	 */
	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(int message) {
		this.message = message;
	}

	/**
	 * @param timeStamp
	 *            the timeStamp to set
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
