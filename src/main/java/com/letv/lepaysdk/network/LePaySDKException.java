package com.letv.lepaysdk.network;

/**
 * A pay request that got no usable answer: no connection, an HTTP error, or a body that could not
 * be read.
 */
public class LePaySDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public LePaySDKException(String message) {
		super(message);
	}

	public LePaySDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
