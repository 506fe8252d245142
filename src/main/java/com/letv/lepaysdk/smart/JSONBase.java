/*
 * Holds the status and description of an API response, handed to SmartApiListener on server
 * failures; isValidResult returns true for any result.
 */
package com.letv.lepaysdk.smart;

public class JSONBase {

	/**
	 * 结果
	 */
	Integer status;
	String desc;
	
	public String getDesc() {
		return desc;
	}

	public Integer getStatus() {
		return status;
	}

	public boolean isValidResult() {
		return true;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
