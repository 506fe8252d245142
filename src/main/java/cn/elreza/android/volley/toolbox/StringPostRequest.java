package cn.elreza.android.volley.toolbox;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * A StringRequest whose body can be a ready-made string (putPostPars) instead of the url-encoded
 * params. getBody and getHeaders throw nothing, so subclasses may call them without a try.
 */
public class StringPostRequest extends StringRequest {

	private String mPostPars;

	public StringPostRequest(int method, String url, Listener<String> listener, ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	/**
	 * Sets the text sent as the body, encoded with getParamsEncoding(). Null or empty text falls
	 * back to the params body.
	 */
	public void putPostPars(String postPars) {
		mPostPars = postPars;
	}

	@Override
	public byte[] getBody() {
		if (!TextUtils.isEmpty(mPostPars)) {
			try {
				return mPostPars.getBytes(getParamsEncoding());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			return super.getBody();
		} catch (AuthFailureError e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		try {
			return super.getHeaders();
		} catch (AuthFailureError e) {
			e.printStackTrace();
			return Collections.emptyMap();
		}
	}
}
