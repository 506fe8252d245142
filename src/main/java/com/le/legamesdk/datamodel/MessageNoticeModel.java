/*
 * Serializable holder for a list of detail entries; the list stays null until setDataList assigns
 * one.
 */
package com.le.legamesdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公告实体类
 */

public class MessageNoticeModel implements Serializable {

	private ArrayList<DetailDataModel> dataList;

	public ArrayList<DetailDataModel> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DetailDataModel> list) {
		dataList = list;
	}

}
