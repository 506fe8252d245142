package cn.elreza.android.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Routes Volley success and error responses to onSuccess and onFailure. Every hook is empty by
 * default, so subclasses override only what they use.
 */
public abstract class AjaxCallBack implements Response.Listener<String>, Response.ErrorListener {

	private boolean progress = true;
	private int rate = 1000;

	public int getRate() {
		return rate;
	}

	public boolean isProgress() {
		return progress;
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// errorNo is always 0 on this path.
		onFailure(error, 0, error.getMessage());
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(String t) {
	}
	
	@Override
	public void onResponse(String response) {
		onSuccess(response);
	}
	
	public AjaxCallBack progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}
}
