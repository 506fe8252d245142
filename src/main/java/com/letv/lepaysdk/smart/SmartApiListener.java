/*
 * Callbacks that SmartApiHandler calls once per request to report its outcome.
 */
package com.letv.lepaysdk.smart;

public interface SmartApiListener {
	public void onRequestEnd();
	/**
	 * base is null except for non-silent server failures carrying a response; returning true makes
	 * the handler run its own failure handling.
	 */
	public boolean onServerFailure(JSONBase base);
	public void onSuccess(Object base);
}
