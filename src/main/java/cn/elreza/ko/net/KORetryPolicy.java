package cn.elreza.ko.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import cn.elreza.ko.log.Logger;

/**
 * Retry policy whose retry count and timeout can be adjusted
 * 
 */
public class KORetryPolicy extends DefaultRetryPolicy {
	private static final Logger LOG = Logger.getLogger(KORetryPolicy.class);
	/**
	 * The timeout comes first and the retry count second. Other settings keep DefaultRetryPolicy's
	 * defaults.
	 */
	public KORetryPolicy(int initialTimeoutMs, int maxNumRetries) {
		this.mCurrentRetryCount = maxNumRetries;
		this.mCurrentTimeoutMs = initialTimeoutMs;
	}
	
	/**
	 * Copies only the current timeout and retry count from policy.
	 */
	public KORetryPolicy(RetryPolicy policy){
		this.mCurrentTimeoutMs = policy.getCurrentTimeout();
		this.mCurrentRetryCount = policy.getCurrentRetryCount();
	}

	
	public void setCurrentRetryCount(int currentRetryCount){
		this.mCurrentRetryCount = currentRetryCount;
	}
	
	public void setCurrentTimeout(int currentTimeoutMs){
		this.mCurrentTimeoutMs  = currentTimeoutMs;
	}
}
