package cn.elreza.android.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class FinalHttp {

	public void get(Context context, String url, AjaxCallBack callback) {
		// One callback serves as both the success and the error listener. A null url throws here,
		// before anything is queued.
		StringRequest request = new StringRequest(Request.Method.GET, StringUtil.preUrl(url.toString().trim()), callback, callback);
		// The tag is the context when one is given and otherwise the url string.
		request.setTag(context != null ? context : url);
		VolleyUtil.getQueue().add(request);
	}

	/**
	 * With a null context, the request is tagged by its url.
	 */
	public void get(String url, AjaxCallBack callback) {
		get(null, url, callback);
	}

	public void post(Context context, String url, final AjaxParams params, AjaxCallBack callback) {
		StringRequest request = new StringRequest(Request.Method.POST, StringUtil.preUrl(url.toString().trim()), callback, callback) {
			@Override
			protected Map<String, String> getParams() {
				// The params are read when the request asks for its body, not at the moment post
				// is called.
				return params.getParamMap();
			}
		};
		request.setTag(context != null ? context : url);
		VolleyUtil.getQueue().add(request);
	}

	public void post(String url, final AjaxParams params, AjaxCallBack callback) {
		post(null, url, params, callback);
	}
}
