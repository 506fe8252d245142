/*
 * Builds Apache HttpClient request objects by appending URL-encoded query parameters to a base
 * URL. buildParamListInHttpRequestUrlEncode turns name/value pairs into a query string. The GET
 * and POST builders both use it for the part after "?". The POST builder also puts postParams into
 * a form-encoded UTF-8 body.
 */
package com.letv.lepaysdk.smart;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class BaseApi {

	public final static String TAG = BaseApi.class.getSimpleName();


	/**
	 * 根据请求的参数获取参数列表字符串
	 * @param postParams
	 */
	public static String buildParamListInHttpRequestUrlEncode(final List<NameValuePair> postParams) {
		// Names and non-null values are UTF-8 URL-encoded; a null value still writes "name=" with
		// nothing after it, and "&" goes between pairs only. [(a,"x y"),(b,null)] gives
		// "a=x+y&b="; an empty list gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < postParams.size(); i++) {
			try {
				sb.append(URLEncoder.encode(postParams.get(i).getName(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("=");
			try {
				String value = postParams.get(i).getValue();
				if (value != null) {
					sb.append(URLEncoder.encode(value, "utf-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (i < (postParams.size() - 1)) {
				sb.append("&");
			}
		}
		return sb.toString();
	}

	/**
	 * 根据请求参数获得get请求HttpGet对象
	 * @param urlString
	 * @param queryParams
	 */
	protected static HttpUriRequest getHttpGetRequestByApi(final Context context, final String urlString,
			final ArrayList<NameValuePair> queryParams) {

		HttpGet get;
		// String.valueOf writes "null" for a null urlString; "?" is always added, so an empty
		// queryParams leaves the URL ending in "?".
		StringBuilder sb = new StringBuilder(String.valueOf(urlString));
		sb.append("?").append(buildParamListInHttpRequestUrlEncode(queryParams));
		get = new HttpGet(sb.toString());
		return get;
	}

	/**
	 *  @Name: getHttpRequestByApi
	 *  @Description: 根据API URL 和 参数创建POST HttpRequest
	 */
	protected static HttpUriRequest getHttpRequestByApi(final Context context, final String urlString,
			final ArrayList<NameValuePair> queryParams,
			final ArrayList<NameValuePair> postParams) {

		HttpPost post;
		StringBuilder sb = new StringBuilder(String.valueOf(urlString));
		// queryParams must not be null, since the builder reads its size.
		sb.append("?").append(buildParamListInHttpRequestUrlEncode(queryParams));

		post = new HttpPost(sb.toString());
		// The body is set only when postParams has entries; null or empty gives a POST without an
		// entity, and an encoding failure is logged and the request returned without one.
		if (postParams != null && !postParams.isEmpty()) {
			try {
				post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "getHttpRequestByApi-jdoe-", e);
			}
		}
		return post;
	}
}
