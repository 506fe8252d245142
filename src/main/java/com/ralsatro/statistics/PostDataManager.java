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

	private JSONObject parseData2Json(AnalysisData obj) {
		JSONObject json = new JSONObject();
		JSONObject jsonClient = new JSONObject();
		// 设置client数据
		try {
			jsonClient.put("appid", obj.getAppid());
			jsonClient.put("appver", obj.getAppver());
			jsonClient.put("channel", obj.getChannel());
			jsonClient.put("appCode", obj.getAppCode());
			jsonClient.put("sdkver", obj.getSdkver());
			jsonClient.put("lesdkver", LPAgent.SDK_VERSION_CODE);
			jsonClient.put("userid", obj.getUserId());
			jsonClient.put("guid", obj.getGuid());
			jsonClient.put("imei", obj.getImei());
			jsonClient.put("module", obj.getModule());
			jsonClient.put("sr", obj.getSr());
			jsonClient.put("density", obj.getDensity());
			jsonClient.put("mac", obj.getMac());
			jsonClient.put("udid", obj.getUdid());
			jsonClient.put("advertid", obj.getAdvertid());
			jsonClient.put("vendorid", obj.getVendorid());
			jsonClient.put("ismobile", obj.getIsmobile());
			jsonClient.put("isp", obj.getIsp());
			jsonClient.put("ip", obj.getIp());
			jsonClient.put("nettype", obj.getNetType());
			jsonClient.put("netstatus", obj.getNetStatus());
			jsonClient.put("sim", obj.getSim());
			jsonClient.put("tel", obj.getTel());
			jsonClient.put("longitude", obj.getLongitude());
			jsonClient.put("latitude", obj.getLatitude());
			jsonClient.put("platform", obj.getPlatform());
			jsonClient.put("os", obj.getOs());
			jsonClient.put("iscrack", obj.getIscrack());
			jsonClient.put("ln", obj.getLn());
			jsonClient.put("timezone", obj.getTimezone());
			jsonClient.put("requesttime",
					String.valueOf(System.currentTimeMillis() / 1000));

			// 添加client对象
			json.put("client", jsonClient);

			// 设置event数据
			JSONArray jsonEventArray = new JSONArray();
			ArrayList<Event> events = obj.getEvents();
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
		AnalysisData obj = dm.getAnalysisData();
		obj.setUserId(LPAgent.USER_ID);
		obj.setEvent(list);
		// 数据解析成json model
		JSONObject json = parseData2Json(obj);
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
