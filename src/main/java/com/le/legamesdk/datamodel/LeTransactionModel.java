package com.le.legamesdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable page of transaction records with paging counts. The paging fields are public and
 * also have getters and setters, so both paths touch the same value.
 */
public class LeTransactionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setDataList is called; there is no empty default.
	 */
	private ArrayList<LeTransactionInfo> dataList;
	
	/**
	 * hasNext is an int flag rather than a boolean.
	 */
	public int hasNext ;
	public int totalCount ;
	public int totalPage;
	
	public ArrayList<LeTransactionInfo> getDataList() {
		return dataList;
	}
	public int getHasNext() {
		return hasNext;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setDataList(ArrayList<LeTransactionInfo> dataList) {
		this.dataList = dataList;
	}
	public void setHasNext(int hasNext) {
		this.hasNext = hasNext;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	/**
	 * One transaction record. price is a float amount, userId is a long here unlike the int in
	 * LePayUserInfo, and createTime stays as text, so no date parsing happens in this class. All
	 * fields are null or zero until set.
	 */
	public class LeTransactionInfo implements Serializable {

		/**
		 * 游戏ID
		 */
		private String appId;

		/**
		 * 游戏名
		 */
		private String appName;

		/**
		 * 交易时间
		 */
		private String createTime;

		/**
		 * 订单号
		 */
		private String outTradeNo;

		/**
		 * 支付途径
		 */
		private String payType;

		/**
		 * 支付金额
		 */
		private float price;

		/**
		 * 商品描述
		 */
		private String productDesc;

		/**
		 * 标题
		 */
		private String productTitle;

		/**
		 * 用户ID
		 */
		private long userId;

		/**
		 * @return the appId
		 */
		public String getAppId() {
			return appId;
		}

		/**
		 * @return the appName
		 */
		public String getAppName() {
			return appName;
		}

		/**
		 * @return the createTime
		 */
		public String getCreateTime() {
			return createTime;
		}

		/**
		 * @return the outTradeNo
		 */
		public String getOutTradeNo() {
			return outTradeNo;
		}

		/**
		 * @return the payType
		 */
		public String getPayType() {
			return payType;
		}

		/**
		 * @return the price
		 */
		public float getPrice() {
			return price;
		}

		/**
		 * @return the productDesc
		 */
		public String getProductDesc() {
			return productDesc;
		}

		/**
		 * @return the productTitle
		 */
		public String getProductTitle() {
			return productTitle;
		}

		/**
		 * @return the userId
		 */
		public long getUserId() {
			return userId;
		}

		/**
		 * @param appId
		 *            the appId to set
		 */
		public void setAppId(String appId) {
			this.appId = appId;
		}

		/**
		 * @param appName
		 *            the appName to set
		 */
		public void setAppName(String appName) {
			this.appName = appName;
		}

		/**
		 * @param createTime
		 *            the createTime to set
		 */
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		/**
		 * @param outTradeNo
		 *            the outTradeNo to set
		 */
		public void setOutTradeNo(String outTradeNo) {
			this.outTradeNo = outTradeNo;
		}

		/**
		 * @param payType
		 *            the payType to set
		 */
		public void setPayType(String payType) {
			this.payType = payType;
		}

		/**
		 * @param price
		 *            the price to set
		 */
		public void setPrice(float price) {
			this.price = price;
		}

		/**
		 * @param productDesc
		 *            the productDesc to set
		 */
		public void setProductDesc(String productDesc) {
			this.productDesc = productDesc;
		}

		/**
		 * @param productTitle
		 *            the productTitle to set
		 */
		public void setProductTitle(String productTitle) {
			this.productTitle = productTitle;
		}

		/**
		 * @param userId
		 *            the userId to set
		 */
		public void setUserId(long userId) {
			this.userId = userId;
		}

	}

}
