package cn.elreza.ko.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import cn.elreza.ko.log.Logger;

/**
 * Retry policy whose retry count and timeout can be adjusted
 * 
 */
public class KORetryPolicy extends DefaultRetryPolicy {
	private static final Logger LOG = Logger.getLogger(KORetryPolicy.class);

	/**
	 * Volley's DefaultRetryPolicy keeps its timeout and retry count private, so this policy keeps
	 * its own and does the retry bookkeeping on them (getCurrentTimeout, getCurrentRetryCount,
	 * retry), with DefaultRetryPolicy's backoff multiplier and a maximum retry count that is
	 * DEFAULT_MAX_RETRIES unless the constructor is given one.
	 */
	protected int mCurrentTimeoutMs = DEFAULT_TIMEOUT_MS;
	protected int mCurrentRetryCount;
	private int mMaxNumRetries = DEFAULT_MAX_RETRIES;

	/**
	 * The timeout comes first and the retry count second. Other settings keep DefaultRetryPolicy's
	 * defaults.
	 */
	public KORetryPolicy(int initialTimeoutMs, int maxNumRetries) {
		this.mMaxNumRetries = maxNumRetries;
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

	@Override
	public int getCurrentTimeout() {
		return mCurrentTimeoutMs;
	}

	@Override
	public int getCurrentRetryCount() {
		return mCurrentRetryCount;
	}

	/**
	 * Counts one more try and lengthens the timeout by the backoff multiplier; throws error once
	 * the count passes the maximum retry count.
	 */
	@Override
	public void retry(VolleyError error) throws VolleyError {
		mCurrentRetryCount++;
		mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * getBackoffMultiplier());
		if (mCurrentRetryCount > mMaxNumRetries) {
			throw error;
		}
	}
}
