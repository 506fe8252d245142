/*
 * Delivers the single outcome of an API request to a SmartApiListener on the handler's thread. The
 * first message handled picks a callback by its what code, and onRequestEnd follows. isConsumed
 * then makes the handler ignore later messages, so one instance serves one request.
 */
package com.letv.lepaysdk.smart;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class SmartApiHandler extends Handler {

	/**
	 * Only MSG_SUCCESS reaches onSuccess; network failure and no connection are both reported as
	 * onServerFailure(null).
	 */
	public static final int MSG_SUCCESS = 0;

	public static final int MSG_NETWORK_FAILURE = 1;
	public static final int MSG_SERVER_FAILURE = 2;
	public static final int MSG_NO_CONNECTION = 3;

	/**
	 * When true, server failures are reported without the response object.
	 */
	private boolean isSilentRequest = false;
	private boolean isConsumed = false;

	SmartApiListener listener;
	/**
	 * Uses the no-argument Handler constructor, so it must be created on a thread with a Looper,
	 * and messages are handled there.
	 */
	public SmartApiHandler(SmartApiListener listener, boolean isSilent) {
		isSilentRequest = isSilent;
		this.listener = listener;
	}

	/**
	 *  @Name: handleServerFailure
	 *  @Description: 处理服务端错误
	 */
	private void handleServerFailure(JSONBase base) {
		if (TextUtils.isEmpty(base.getDesc())) {

		}
	}

	@Override
	public void handleMessage(Message msg) {

		if (!isConsumed) {
			isConsumed = true;
			switch (msg.what) {
			case MSG_SUCCESS:
				listener.onSuccess(msg.obj);
				break;

			case MSG_NETWORK_FAILURE:
				listener.onServerFailure(null);
				break;

			// A JSONBase reaches onServerFailure only for a non-silent request with a non-null
			// obj, which must be a JSONBase or the cast throws; a true return makes
			// handleServerFailure run.
			case MSG_SERVER_FAILURE:
				if (msg.obj == null) {
					listener.onServerFailure(null);
					break;
				} else {
					if (!isSilentRequest && msg.obj != null) {
						if (listener.onServerFailure((JSONBase) msg.obj)) {
							handleServerFailure((JSONBase) msg.obj);
						}
					} else {
						listener.onServerFailure(null);
					}
				}
				break;

			case MSG_NO_CONNECTION:
				listener.onServerFailure(null);
				break;
			// Unknown codes still consume the handler and trigger onRequestEnd.
			default:
				break;
			}
			listener.onRequestEnd();
			super.handleMessage(msg);
		}
	}
}
