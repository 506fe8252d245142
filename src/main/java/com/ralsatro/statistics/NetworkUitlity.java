/*
 * Sends statistics JSON as the body of an HTTP POST to the stat host chosen by
 * ServerConfigsManager. Post and multPost both hand their arguments unchanged to doPost. The
 * result is true only for status 200; any other status or an IOException gives false and is
 * logged.
 */
package com.ralsatro.statistics;

import cn.elreza.ko.net.ServerConfigsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上报数据的网络请求：把JSON作为请求体POST到统计服务器，服务器返回200时为成功
 */
class NetworkUitlity {
	private static final int TIMEOUT = 15000;

	/**
	 * 上报单条事件
	 */
	static boolean Post(String url, String json) {
		return doPost(url, json);
	}

	/**
	 * 上报多条事件(同一个JSON中的events数组)
	 */
	static boolean multPost(String url, String json) {
		return doPost(url, json);
	}

	private static boolean doPost(String url, String json) {
		HttpURLConnection conn = null;
		try {
			byte[] body = json.getBytes("UTF-8");
			// 统计地址与其他统计地址一样走服务器配置(statusup_url)
			conn = (HttpURLConnection) new URL(ServerConfigsManager.onSettingHost(
					ServerConfigsManager.getServerConfigs().statServer, url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// Fixed-length streaming sends a Content-Length header and skips buffering the whole
			// body; it has to be set before getOutputStream is called.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// 读完响应体，连接才能复用
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// getErrorStream can return null when there is no error body, hence the check before
			// draining.
			if (in != null) {
				byte[] buffer = new byte[1024];
				while (in.read(buffer) != -1) {
				}
				in.close();
			}
			RalsaTroLog.debug("post result code = " + code);
			// Other 2xx codes such as 201 or 204 count as failure here.
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			RalsaTroLog.error("post error:" + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
