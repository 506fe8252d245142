/*
 * Turns a list of stored events, plus device details from DeviceManager, into one JSON body made
 * of a client object and an events array, then sends it through NetworkUitlity. post is the entry
 * point: it chooses the multi-event or single-event call from the list size and returns the
 * network result. LPAgent uses that result to decide whether to delete the rows from the database.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PostDataManager {
	private Context context;

	PostDataManager(Context context) {
		this.context = context;
	}

	/**
	 * A JSONException stops the filling and returns whatever had been built up to that point.
	 */
	private JSONObject parseData2Json(AnalysisData analysisData) {
		JSONObject json = new JSONObject();
		JSONObject jsonClient = new JSONObject();
		// 设置client数据
		try {
			jsonClient.put("appid", analysisData.getAppid());
			jsonClient.put("appver", analysisData.getAppver());
			jsonClient.put("channel", analysisData.getChannel());
			jsonClient.put("appCode", analysisData.getAppCode());
			jsonClient.put("sdkver", analysisData.getSdkver());
			// Taken from LPAgent.SDK_VERSION_CODE, which launchApp sets, rather than from
			// analysisData.
			jsonClient.put("lesdkver", LPAgent.SDK_VERSION_CODE);
			jsonClient.put("userid", analysisData.getUserId());
			jsonClient.put("guid", analysisData.getGuid());
			jsonClient.put("imei", analysisData.getImei());
			jsonClient.put("module", analysisData.getModule());
			jsonClient.put("sr", analysisData.getSr());
			jsonClient.put("density", analysisData.getDensity());
			jsonClient.put("mac", analysisData.getMac());
			jsonClient.put("udid", analysisData.getUdid());
			jsonClient.put("advertid", analysisData.getAdvertid());
			jsonClient.put("vendorid", analysisData.getVendorid());
			jsonClient.put("ismobile", analysisData.getIsmobile());
			jsonClient.put("isp", analysisData.getIsp());
			jsonClient.put("ip", analysisData.getIp());
			jsonClient.put("nettype", analysisData.getNetType());
			jsonClient.put("netstatus", analysisData.getNetStatus());
			jsonClient.put("sim", analysisData.getSim());
			jsonClient.put("tel", analysisData.getTel());
			jsonClient.put("longitude", analysisData.getLongitude());
			jsonClient.put("latitude", analysisData.getLatitude());
			jsonClient.put("platform", analysisData.getPlatform());
			jsonClient.put("os", analysisData.getOs());
			jsonClient.put("iscrack", analysisData.getIscrack());
			jsonClient.put("ln", analysisData.getLn());
			jsonClient.put("timezone", analysisData.getTimezone());
			// The time of serialization in epoch seconds, not the time of any event.
			jsonClient.put("requesttime",
					String.valueOf(System.currentTimeMillis() / 1000));

			// 添加client对象
			json.put("client", jsonClient);

			// 设置event数据
			JSONArray jsonEventArray = new JSONArray();
			ArrayList<Event> events = analysisData.getEvents();
			if (events != null && events.size() > 0) {
				for (Event en : events) {
					JSONObject jsonEvent = new JSONObject();
					jsonEvent.put("currevent", en.getCurrentEvent());
					jsonEvent.put("isfirst", en.getIsFirst());
					jsonEvent.put("eventtime", en.getEventTime());
					jsonEvent.put("duration", en.getDuration());
					jsonEvent.put("defineid", en.getDefineId());
					jsonEvent.put("pageid", en.getPageid());
					jsonEvent.put("sessionid", en.getSessionId());
					String params = en.getParams();
					// Empty params go out as "". Valid JSON text, such as onEvent builds from a
					// map, is nested as an object, and anything else is sent as the raw string.
					if (TextUtils.isEmpty(params)) {
						jsonEvent.put("params", "");
					} else {
						try {
							jsonEvent.put("params", new JSONObject(params));
						} catch (JSONException e) {
							jsonEvent.put("params", params);
						}
					}
					jsonEvent.put("pagedur", en.getPagedur());
					jsonEvent.put("prepageid", en.getPrepageid());
					jsonEvent.put("moduleid", en.getModuleid());
					String cnt = en.getModulecnt();
					// A count that parses as JSON is nested as an object; any exception falls back
					// to the value as given.
					try {
						jsonEvent.put("modulecnt", new JSONObject(cnt));
					} catch (Exception e) {
						jsonEvent.put("modulecnt", cnt);
					}
					jsonEventArray.put(jsonEvent);
				}
			}
			// 添加events数组
			json.put("events", jsonEventArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	boolean post(ArrayList<Event> list) {

		DeviceManager dm = new DeviceManager(context);
		AnalysisData analysisData = dm.getAnalysisData();
		// USER_ID is read now, so every event in the batch carries the current user id.
		analysisData.setUserId(LPAgent.USER_ID);
		analysisData.setEvent(list);
		// 数据解析成json model
		JSONObject json = parseData2Json(analysisData);
		// 数据接口和处理
		if (list != null && list.size() > 1) {
			return NetworkUitlity.multPost(LpConstants.URL_EVENT,
					json.toString());
		} else if (list != null && list.size() == 1) {
			return NetworkUitlity.Post(LpConstants.URL_EVENT, json.toString());
		} else {
			return false;
		}
	}

}
