package cn.elreza.android.volley;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Form parameters of a FinalHttp post.
 */
public class AjaxParams {

	private final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();

	/**
	 * A null key or value is not stored.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * The live map, so params put after the request was queued are still sent.
	 */
	public Map<String, String> getParamMap() {
		return urlParams;
	}
}
