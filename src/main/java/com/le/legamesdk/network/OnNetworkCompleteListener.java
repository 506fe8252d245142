package com.le.legamesdk.network;

/**
 * Result of an IRequest, called on the main thread. resultString is the raw response body (empty
 * when nothing was received).
 */
public interface OnNetworkCompleteListener<T> {

	public void onNetworkCompleteSuccess(IRequest<T> request, String resultString);

	public void onNetworkCompleteFailed(IRequest<T> request, String resultString);
}
