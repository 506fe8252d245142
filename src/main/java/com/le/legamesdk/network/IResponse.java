package com.le.legamesdk.network;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope every SDK service answers with: a result code (2000 means success) and the payload
 * under "data", parsed into the request's model type.
 */
public class IResponse<T> {

	private String code;

	@SerializedName("data")
	private T entity;

	public String getCode() {
		return code;
	}

	public T getEntity() {
		return entity;
	}
}
