/*
 * Parses a JSON response into public fields via fromJsonObject and renders them with toString.
 */
package com.letv.lepaysdk.model;

import org.json.JSONObject;

public class Result {
	
	public static class ResultConstant {
		public static String errorcode = "errorcode";
		public static String errormsg = "msg";
	}
	
	/**
	 * Stays -1 only when built directly; fromJsonObject stores 0 for an absent "code", as optInt
	 * defaults to 0.
	 */
	public int code = -1;
	public int errorcode;
	public String msg;
	public String data;
	
	public Result() {
		this.data = new String();
	}
	
	public static Result fromJsonObject(JSONObject jo) {
		Result result = new Result();
		result.code = jo.optInt("code");
		result.errorcode = jo.optInt("errorcode");
		result.msg = jo.optString("msg");
		// optString returns an empty string for a missing key, so data is not null.
		result.data = jo.optString("data");
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// msg is labelled errormsg here.
		sb.append("Result [").append("code=").append(code).append(",").append("errorcode").append("=").append(errorcode).append(" ,")
		.append("errormsg").append("=")
		.append(msg).append(",data=").append(data).append("]");
		return sb.toString();
	}
	
}
