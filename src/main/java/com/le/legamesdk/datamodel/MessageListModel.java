package com.le.legamesdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the user's inbox with its paging counts. hasNext is an int flag, 1 when more pages
 * follow.
 */
public class MessageListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; there is no empty default.
	 */
	private ArrayList<MessageData> dataList;
	private int hasNext;
	private int totalCount;
	private int totalPage;

	public ArrayList<MessageData> getDataList() {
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

	public void setDataList(ArrayList<MessageData> dataList) {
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
	 * One inbox row. orderTime is epoch milliseconds kept as text.
	 */
	public static class MessageData implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String title;
		private String orderTime;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}
	}
}
