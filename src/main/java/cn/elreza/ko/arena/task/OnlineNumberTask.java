/*
 * Requests online player counts from the arena server and delivers them to an EventBus listener as
 * a JackpotResult array. deliver sends an unencrypted POST with the app identity only, without
 * login fields, and ResultWorker parses the reply. The nested callback maps request errors, server
 * failures and an empty payload to onError, and passes a non-null array to onData. A collected
 * Context skips the request entirely, and a collected Listener skips the notification.
 */
package cn.elreza.ko.arena.task;

import android.content.Context;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.entry.JackpotResult;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.dispatch.EventBus.Listener;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * 
 * 获取在线人数
 */
public class OnlineNumberTask extends ResultSource {

	private static final Logger logger = Logger
			.getLogger(OnlineNumberTask.class);

	private WeakReference<Context> contextRef = null;

	public OnlineNumberTask(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	/**
	 * Fixed constant returned to ResultSource, distinct from the other tasks' values.
	 */
	@Override
	public final int resultCount() {
		return 200000;
	}

	@Override
	public final void deliver(Listener l) {

		Context context = contextRef.get();
		if (context == null) {
			return;
		}

		// 接口URL
		String mUrl = ServerConfigsManager.getServerConfigs().snsKoboxServer
				+ "/arena/mp/onlineNumber.do";

		RawRequest pRequest = new RawRequest(mUrl);
		pRequest.isParamRequireEncrypt = false;
		pRequest.put("pid", 13);
		pRequest.put("channel", AppUtils.getKOChannel(context));
		pRequest.put("version", AppUtils.getVersionCode(context));
		pRequest.put("versionName", AppUtils.getVersionName(context));
		// gameIDs and potIDs are sent as literal empty JSON-array strings, not as Java lists.
		pRequest.put("gameIDs", "[]");
		pRequest.put("potIDs", "[]");

		ResultWorker<JackpotResult[]> pResultWorker = new ResultWorker<JackpotResult[]>();
		pResultWorker.isResponseEncrypted = false;
		// The result type is an array class, so the parsed data field arrives as a
		// JackpotResult[].
		pResultWorker.doPostRequest(context, pRequest, JackpotResult[].class,
				new OnlineNumberCallback(l));
	}

	/**
	 * Static, so a pending request cannot keep the task alive; the listener is held through a weak
	 * reference.
	 */
	private static final class OnlineNumberCallback extends
			SimpleRequestCallback {

		private WeakReference<Listener> callback = null;

		public OnlineNumberCallback(Listener l) {
			this.callback = new WeakReference<Listener>(l);
		}

		@Override
		public final void onRequestError(int errorCode, String errorMessage) {
			super.onRequestError(errorCode, errorMessage);
			logger.e("onRequestError erroRcode:" + errorCode + "errmsg:"
					+ errorMessage);
			Listener l = this.callback.get();
			if (l != null) {
				l.onError(OnlineNumberTask.class, "onRequestError : "
						+ errorMessage);
			}
		}

		@Override
		public final void onResponseFailure(Response pResult) {
			super.onResponseFailure(pResult);
			logger.w("onResponseFailure" + pResult.code);
			Listener l = this.callback.get();
			if (l != null) {
				l.onError(OnlineNumberTask.class, "onResponseFailure");
			}
		}

		/**
		 * A live listener sees one of three outcomes: non-null data goes to onData, while null
		 * data and a null response each go to onError. With a collected listener, the result is
		 * only logged.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public final void onResponseSucceed(Object retValue) {
			Response<JackpotResult[]> pResult = (Response<JackpotResult[]>) retValue;
			Listener l = this.callback.get();
			if (pResult != null && l != null) {
				JackpotResult[] result = pResult.data;
				// Null data is reported through onError.
				if (result != null) {
					l.onData(OnlineNumberTask.class, result);
				} else {
					l.onError(OnlineNumberTask.class, "onResponseSucceed but data = null");
				}
			} else {
				if (pResult == null && l != null) {
					String msg = "onResponseSucceed but pResult = null | callbackList = null";
					l.onError(OnlineNumberTask.class, msg);
				}

				if (l == null) {
					logger.e("onResponseSucceed pRmCallbackListesult == null");
				}
			}
		}

	}

}
