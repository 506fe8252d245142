package com.le.legamesdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable page of coupons with paging counts. The list is reached only through getCouponlist
 * and setCouponlist, despite the field name dataList, and is null until set.
 */
public class CouponDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<CouponData> dataList;

	public ArrayList<CouponData> getCouponlist() {
		return dataList;
	}

	public void setCouponlist(ArrayList<CouponData> list) {
		dataList = list;
	}

	/**
	 * The paging fields are public ints without accessors; hasNext is an int flag, not a boolean.
	 */
	public int hasNext ;
	public int totalCount ;
	public int totalPage;
	/**
	 * One coupon. Text fields start as empty strings rather than null, though any setter may still
	 * store null. Numeric fields start at zero. conditions is a whole int, while price and
	 * discountRate are floats.
	 */
	public class CouponData implements Serializable {
		/**
		 * 优惠券名称
		 */
		private String couponName = "";

		/**
		 * 优惠券Key值
		 */
		private int couponKeyId;

		/**
		 * 优惠券id
		 */
		private int couponId;

		/**
		 * 折扣率
		 */
		private float discountRate;

		/**
		 * 优惠券面值
		 */
		private float price;

		/**
		 * 备注
		 */
		private String remark = "";

		/**
		 * 类型
		 */
		private int couponType;

		/**
		 * 适用类型
		 */
		private int adaptType;

		/**
		 * 适用游戏列表
		 */
		private String appIdList = "";

		/**
		 * 适用游戏名称
		 */
		private String appNameList = "";

		/**
		 * 满多少元可用
		 */
		private int conditions;

		/**
		 * 开始时间
		 */
		private String startTime = "";

		/**
		 * 结束时间
		 */
		private String endTime = "";

		/** 优惠券状态 */
		private int status;

		/**
		 * @return the adaptType
		 */
		public int getAdaptType() {
			return adaptType;
		}

		/**
		 * @return the appIdList
		 */
		public String getAppIdList() {
			return appIdList;
		}

		/**
		 * @return the appNameList
		 */
		public String getAppNameList() {
			return appNameList;
		}

		/**
		 * @return the conditions
		 */
		public int getConditions() {
			return conditions;
		}

		/**
		 * @return the couponId
		 */
		public int getCouponId() {
			return couponId;
		}

		/**
		 * couponKeyId is kept separate from couponId, and both are ints.
		 */
		public int getCouponKeyId() {
			return couponKeyId;
		}

		/**
		 * 获取优惠券名称
		 */
		public String getCouponName() {
			return couponName;
		}

		/**
		 * @return the couponType
		 */
		public int getCouponType() {
			return couponType;
		}

		/**
		 * @return the discountRate
		 */
		public float getDiscountRate() {
			return discountRate;
		}

		/**
		 * @return the endTime
		 */
		public String getEndTime() {
			return endTime;
		}

		/**
		 * @return the price
		 */
		public float getPrice() {
			return price;
		}

		/**
		 * @return the remark
		 */
		public String getRemark() {
			return remark;
		}

		/**
		 * @return the startTime
		 */
		public String getStartTime() {
			return startTime;
		}

		/**
		 * @return the status
		 */
		public int getStatus() {
			return status;
		}

		/**
		 * @param adaptType
		 *            the adaptType to set
		 */
		public void setAdaptType(int adaptType) {
			this.adaptType = adaptType;
		}

		/**
		 * @param appIdList
		 *            the appIdList to set
		 */
		public void setAppIdList(String appIdList) {
			this.appIdList = appIdList;
		}

		/**
		 * @param appNameList
		 *            the appNameList to set
		 */
		public void setAppNameList(String appNameList) {
			this.appNameList = appNameList;
		}

		/**
		 * @param conditions
		 *            the conditions to set
		 */
		public void setConditions(int conditions) {
			this.conditions = conditions;
		}

		/**
		 * @param couponId
		 *            the couponId to set
		 */
		public void setCouponId(int couponId) {
			this.couponId = couponId;
		}

		public void setCouponKeyId(int couponKeyId) {
			this.couponKeyId = couponKeyId;
		}

		/**
		 * 设置优惠券名称
		 * 
		 * @param couponName
		 */
		public void setCouponName(String couponName) {
			this.couponName = couponName;
		}

		/**
		 * @param couponType
		 *            the couponType to set
		 */
		public void setCouponType(int couponType) {
			this.couponType = couponType;
		}

		/**
		 * @param discountRate
		 *            the discountRate to set
		 */
		public void setDiscountRate(float discountRate) {
			this.discountRate = discountRate;
		}

		/**
		 * @param endTime
		 *            the endTime to set
		 */
		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		/**
		 * @param price
		 *            the price to set
		 */
		public void setPrice(float price) {
			this.price = price;
		}

		/**
		 * @param remark
		 *            the remark to set
		 */
		public void setRemark(String remark) {
			this.remark = remark;
		}

		/**
		 * @param startTime
		 *            the startTime to set
		 */
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		/**
		 * @param status
		 *            the status to set
		 */
		public void setStatus(int status) {
			this.status = status;
		}

	}
}
