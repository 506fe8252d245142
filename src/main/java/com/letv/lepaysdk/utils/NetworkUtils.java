/*
 * Network helpers that build request query strings and open HTTP connections. getUrlParams and
 * getAppendUrlParams sort NameValuePair lists by name and then URL-encode them or join the raw
 * non-empty pairs. getUrlSuffix encodes device attributes that are collected once into a shared
 * static map. openHttpURLConnection asks the cached ConnectivityManager whether the active network
 * is mobile. If it is, the connection goes through the system proxy, which is looked up by API
 * level and, on API 16, through a Proxy.getProxy method found by reflection when the class loads.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetworkUtils {
	private static final String TAG = "NetworkUtils";
	private static final boolean DEBUG = false;
	/**
	 * Filled once by initUrlSuffixParams and reused by every later getUrlSuffix call; the values
	 * are not refreshed afterwards.
	 */
	private static Map<String, String> sUrlSuffixParams;

	static {
		// Runs at class load so that getHost and getPort on API 16 reuse one lookup; if the method
		// is missing, the field stays null and both report no proxy.
		try {
			sGetProxyMethod = Proxy.class.getMethod("getProxy", Context.class,
					String.class);
		} catch (NoSuchMethodException e) {
			sGetProxyMethod = null;
		}
	}

	private static final Comparator<NameValuePair> DICCOMPARATOR = new Comparator<NameValuePair>() {
		@Override
		public int compare(NameValuePair lhs, NameValuePair rhs) {
			// Orders names ignoring case, and names that differ only in case compare as 0, so the
			// stable Collections.sort keeps their input order. Example: "Zip", "appId", "Amount"
			// sort to "Amount", "appId", "Zip".
			if (lhs.getName().equals(rhs.getName())) {
				return 0;
			} else {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		}
	};

	/**
	 * Splits on & and then on =, keeping only the first two parts of each pair and not
	 * URL-decoding them. Pairs without a value are skipped, and a later duplicate key overwrites
	 * an earlier one. Example: "a=1&b=&c=2=3" gives {a=1, c=2}.
	 */
	public static Map<String, String> extractUrlMaps(String params) {
		Map<String, String> maps = new HashMap<String, String>();
		String[] urls = params.split("&");
		for (String url : urls) {
			String[] tmps = url.split("=");
			if (tmps == null || tmps.length == 0 || tmps.length < 2) {
				continue;
			}
			maps.put(tmps[0], tmps[1]);
		}
		return maps;
	}

	/**
	 * Sorts the caller's list in place by name, then joins name=value pairs with & without URL
	 * encoding and skips pairs whose value is null or empty. Example: [(b,2),(a,1),(c,"")] returns
	 * "a=1&b=2"; a null or empty list returns "".
	 */
	public static String getAppendUrlParams(List<NameValuePair> params) {
		if (null == params || params.size() == 0) {
			return "";
		}
		// 编码
		String encodingStr = URLEncodedUtils.format(params, "UTF-8");

		// 按字典序对参数排序
		Collections.sort(params, DICCOMPARATOR);
		StringBuffer sb = new StringBuffer();
		int size = params.size();
		for (int i = 0; i < size; i++) {
			if (!TextUtils.isEmpty(params.get(i).getValue())) {
				// Adding & only before a pair that is actually written means skipped empty values
				// leave no stray separators.
				if(sb.length()!=0){
					sb.append("&");
				}
				sb.append(params.get(i).getName());
				sb.append("=");
				sb.append(params.get(i).getValue());
			}
		}
		encodingStr = sb.toString();
		LOG.logI("encodingStr===" + encodingStr);
		return encodingStr;
	}

	/**
	 * Retrieve a ConnectivityManager instance.
	 * 
	 * @param context
	 *            context of this application
	 * @return
	 */
	private static ConnectivityManager getConnectivityManager(Context context) {
		// The first ConnectivityManager obtained is cached in a static field; later calls ignore
		// their context argument.
		if (sCM == null) {
			sCM = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return sCM;
	}

	private static ConnectivityManager sCM;

	/**
	 * Get the host of the APN proxy currently in use.
	 * 
	 * @param context
	 *            context of this application
	 * @return host name. Could be null if there is no proxy
	 */
	private static String getHost(Context context, String url) {
		String result;
		// Chooses the proxy source by API level: the context-based Proxy.getHost below 16,
		// Proxy.getDefaultHost from 17 on, and the reflected getProxy(Context, String) at exactly
		// 16, where every failure path yields null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			result = Proxy.getHost(context);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Proxy.getDefaultHost();
		} else {
			// API 16: use Proxy.getProxy(Context,String) if available.
			Method getProxyMethod = sGetProxyMethod;
			if (getProxyMethod != null) {
				try {
					java.net.Proxy proxy = (java.net.Proxy) getProxyMethod
							.invoke(null, context, url);
					// A null or NO_PROXY result means there is no proxy.
					if (proxy == null || proxy == java.net.Proxy.NO_PROXY) {
						result = null;
					} else {
						InetSocketAddress address = (InetSocketAddress) proxy
								.address();
						result = address.getHostName();
					}
				} catch (IllegalAccessException e) {
					result = null;
				} catch (InvocationTargetException e) {
					result = null;
				}
			} else {
				result = null;
			}
		}
		return result;
	}

	public static String getLocalIpAddress(Context context) {
		// Stays "undefind" if any step below throws, for example when the wifi manager or the
		// connection info is null.
		String ipAddress = "undefind";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddressInt = wifiInfo.getIpAddress();
			ipAddress = int2ip(ipAddressInt);
		} catch (Exception e) {
		}
		return ipAddress ;
	}

	/**
	 * 说明：整型转换为字符型IP
	 * 
	 * @param
	 * @return
	 */
	public static String int2ip(int intArg) {
		StringBuilder strBuilder = new StringBuilder();
		// 取低8位的值
		strBuilder.append(intArg & 0xFF).append(".");
		// 取第2个8位的值
		strBuilder.append((intArg >> 8) & 0xFF).append(".");
		// 取第3个8位的值
		strBuilder.append((intArg >> 16) & 0xFF).append(".");
		// 取高8位的值
		strBuilder.append((intArg >> 24) & 0xFF);
		return strBuilder.toString();
	}

	/**
	 * Opens a connection to the given URL, going through the APN proxy
	 * when on a mobile network.
	 * 
	 * @param context
	 *            context of this application
	 * @param url
	 *            URL to create a connection to
	 * @return Connection
	 * @throws IOException
	 */
	public static HttpURLConnection openHttpURLConnection(Context context,
			String url) throws IOException {
		String proxyHost = null;
		int proxyPort = 0;
		// The proxy is consulted only on a mobile network; otherwise proxyHost stays null and the
		// direct connection below is used.
		if (isNetworkMobile(context)) {
			proxyHost = getHost(context, url);
			proxyPort = getPort(context, url);
		}

		// Port -1 is what getPort returns when there is no proxy, so a host paired with -1 also
		// connects directly.
		if (proxyHost != null && proxyPort != -1) {
			try {
				java.net.Proxy proxy = new java.net.Proxy(
						java.net.Proxy.Type.HTTP, new InetSocketAddress(
								proxyHost, proxyPort));

				return (HttpURLConnection) new URL(url).openConnection(proxy);
			} catch (IllegalArgumentException e) {
				LibLogger.w(TAG, "Unexpected exception: ", e);
			}
		}
		return (HttpURLConnection) new URL(url).openConnection();
	}

	public static boolean isNetworkAvaialble(Context context) {
		boolean ret = false;
		NetworkInfo info = getConnectivityManager(context)
				.getActiveNetworkInfo();
		// Returns true only when an active network exists and reports that it is connected.
		if (null != info && info.isConnected()) {
			ret = true;
		}
		return ret;
	}

	public static boolean isMobileNum(String num) {
		// Accepts exactly 11 digits with no prefix or separators; a null num throws
		// NullPointerException in matcher.
		String REGEX_MOBILE = "^\\d{11}$"; // 11位手机号
		Pattern mobile = Pattern.compile(REGEX_MOBILE);
		Matcher matcher = mobile.matcher(num);
		return matcher.matches();
	}

	public static boolean isSmsNum(String num) {
		// matches() must cover the whole string, so "123456" passes while "12345" and "1234567"
		// fail.
		String REGEX_MOBILE = "[0-9]{6}";
		Pattern mobile = Pattern.compile(REGEX_MOBILE);
		Matcher matcher = mobile.matcher(num);
		return matcher.matches();
	}

	public static String keysToValues(Map<String, String> maps, String key) {
		// Logs the key and its value, then returns that value, which is null when the key is
		// absent.
		LOG.logI(key + "=" + maps.get(key));
		return maps.get(key);
	}
	

	/**
	 * 对params按字典序排序,并把params进行urlencode处理
	 * 
	 * @param params
	 *            待处理的参数集合
	 * @return
	 */

	public static String getUrlParams(List<NameValuePair> params) {
		// Sorts the caller's list in place, then URL-encodes it as UTF-8; unlike
		// getAppendUrlParams, pairs with empty values are kept.
		if (null == params || params.size() == 0) {
			return "";
		}
		// 按字典序对参数排序
		Collections.sort(params, DICCOMPARATOR);
		// 编码
		String encodingStr = URLEncodedUtils.format(params, "UTF-8");

		return encodingStr;
	}
	
	/**
	 * 方法说明: 一些需要追加到URL后面的参数
	 * 
	 * @param context
	 * @return
	 */
	public static String getUrlSuffix(Context context) {
		// Iterates over a copy of the shared map, so the encoded order follows HashMap iteration
		// rather than name order.
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		initUrlSuffixParams(context);
		Map<String, String> params = new HashMap<String, String>(
				sUrlSuffixParams);
		for (String key : params.keySet()) {
			insertValue(key, params.get(key), nvp);
		}
		// 编码
		String encodingStr = URLEncodedUtils.format(nvp, "UTF-8");
		return encodingStr;
	}

	private static void initUrlSuffixParams(Context context) {
		// Fills the map only on the first call, so the context of that call fixes every value; an
		// empty or null attribute is stored as "unknown".
		if (null == sUrlSuffixParams) {
			sUrlSuffixParams = new HashMap<String, String>();
			putToMap("d_sdk_version", DeviceUtils.getSDKVersion(context),
					sUrlSuffixParams);
			putToMap("d_app_version", DeviceUtils.getAPPVersion(context),
					sUrlSuffixParams);
			putToMap("d_imsi", DeviceUtils.getIMSI(context), sUrlSuffixParams);
			putToMap("d_imei", DeviceUtils.getIMEI(context), sUrlSuffixParams);
			putToMap("d_wifi_mac", DeviceUtils.getWifiMac(context),
					sUrlSuffixParams);
			putToMap("d_model", DeviceUtils.getModel(context), sUrlSuffixParams);
			putToMap("d_os_version", DeviceUtils.getAndroidVersion(context),
					sUrlSuffixParams);
			putToMap("d_display", DeviceUtils.getResolution(context),
					sUrlSuffixParams);
			putToMap("d_package_version", DeviceUtils.getPkgVersionCode(context),
					sUrlSuffixParams);
			putToMap("d_package_name", DeviceUtils.getPkgVersionName(context),
					sUrlSuffixParams);
			putToMap("d_ram", DeviceUtils.getRam(context), sUrlSuffixParams);
			putToMap("d_net", DeviceUtils.getNetWorkType(context),
					sUrlSuffixParams);
			putToMap("d_terminal", DeviceUtils.getTerminalType(),
					sUrlSuffixParams);
		}
	}

	private static void insertValue(String name, String value,
			List<NameValuePair> params) {
		// TextUtils.isEmpty treats both null and "" as empty, so neither is ever added as a value.
		if (!TextUtils.isEmpty(value)) {
			params.add(new BasicNameValuePair(name, value));
		} else {
			params.add(new BasicNameValuePair(name, "unknown"));
		}
	}

	private static Map<String, String> putToMap(String name, String value,
			Map<String, String> map) {
		if (!TextUtils.isEmpty(value)) {
			map.put(name, value);
		} else {
			map.put(name, "unknown");
		}
		return map;
	}

	private static boolean isNetworkMobile(Context context) {
		boolean ret = false;
		NetworkInfo info = getConnectivityManager(context)
				.getActiveNetworkInfo();
		// Only TYPE_MOBILE counts; wifi and other types, or no active network, return false.
		if (null != info && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Get the port of the APN proxy currently in use.
	 * 
	 * @param context
	 *            context of this application
	 * @return port number. Could be -1 if there is no proxy
	 */
	private static int getPort(Context context, String url) {
		int result;
		// Uses the same API-level split as getHost; -1 means there is no proxy and is the result
		// on every failure path at API 16.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			result = Proxy.getPort(context);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Proxy.getDefaultPort();
		} else {
			// See comment in getHost(Context,String).
			Method getProxyMethod = sGetProxyMethod;
			if (getProxyMethod != null) {
				try {
					java.net.Proxy proxy = (java.net.Proxy) getProxyMethod
							.invoke(null, context, url);
					// A null or NO_PROXY result means there is no proxy.
					if (proxy == null || proxy == java.net.Proxy.NO_PROXY) {
						result = -1;
					} else {
						InetSocketAddress address = (InetSocketAddress) proxy
								.address();
						result = address.getPort();
					}
				} catch (IllegalAccessException e) {
					result = -1;
				} catch (InvocationTargetException e) {
					result = -1;
				}
			} else {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Proxy.getProxy(Context, String) looked up by reflection, or null if
	 * it is not available.
	 */
	private static Method sGetProxyMethod;

	public static String signParams(List<NameValuePair> params){
		return "sign";
	}

}
