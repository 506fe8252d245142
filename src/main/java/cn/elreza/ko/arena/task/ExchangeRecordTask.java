/*
 * Fetches the logged-in user's prize-exchange history from the arena server as a ResultSource.
 * deliver builds an unencrypted POST that carries the app identity and login credentials, and
 * hands it to a ResultWorker, which parses the reply into ExchangeRecords. A nested callback then
 * passes the outcome to the EventBus listener through onData or onError. The Context and the
 * Listener are both held through weak references, so if either has been collected, the request or
 * the notification is silently dropped.
 */
package cn.elreza.ko.arena.task;

import android.content.Context;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.ExchangeRecords;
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
 * 获取兑奖历史记录
 * 
 */
public class ExchangeRecordTask extends ResultSource {

	private static final Logger logger = Logger
			.getLogger(ExchangeRecordTask.class);

	/**
	 * Held weakly so that a pending task does not keep the Context alive; deliver reads it once
	 * per call.
	 */
	private WeakReference<Context> contextRef = null;

	public ExchangeRecordTask(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}

	/**
	 * Fixed constant handed back to ResultSource; the other tasks here return their own, different
	 * values.
	 */
	@Override
	public final int resultCount() {
		return 180000;
	}

	@Override
	public final void deliver(Listener listener) {

		// If the Context has been collected, nothing is sent and the listener is never called, so
		// the caller gets neither data nor an error.
		Context context = contextRef.get();
		if (context == null) {
			return;
		}

		// 接口URL
		String mUrl = ServerConfigsManager.getServerConfigs().snsKoboxServer
				+ "/arena/store/mp/exchange/record.do";

		RawRequest pRequest = new RawRequest(mUrl);

		// With both encryption flags false, parameters go out as plain values and the response is
		// parsed without decryption.
		pRequest.isParamRequireEncrypt = false;
		pRequest.put("pid", 13);
		pRequest.put("channel", AppUtils.getKOChannel(context));
		pRequest.put("version", AppUtils.getVersionCode(context));
		pRequest.put("versionName", AppUtils.getVersionName(context));
		// User ID and token are read from the current login at call time, so each deliver call
		// uses whoever is logged in at that moment.
		pRequest.put("userID", UserAccountManager.getAccountDirectory()
				.getLoginUserId());
		pRequest.put("token", UserAccountManager.getAccountDirectory()
				.getLoginUserToken());
		pRequest.put("destID", "0");
		pRequest.put("exchangeID", "0");

		ResultWorker<ExchangeRecords> pResultWorker = new ResultWorker<ExchangeRecords>();
		pResultWorker.isResponseEncrypted = false;
		pResultWorker.doPostRequest(context, pRequest, ExchangeRecords.class,
				new ExchangeRecordCallback(listener));
	}

	/**
	 * Static nested, so it keeps no reference to the task; the listener is held only weakly.
	 */
	private static final class ExchangeRecordCallback extends
			SimpleRequestCallback {

		private WeakReference<Listener> callback = null;

		public ExchangeRecordCallback(Listener l) {
			this.callback = new WeakReference<Listener>(l);
		}

		@Override
		public final void onRequestError(int errorCode, String errorMessage) {
			super.onRequestError(errorCode, errorMessage);
			logger.e("onRequestError");
			Listener l = this.callback.get();
			if (l != null) {
				l.onError(ExchangeRecordTask.class, "onRequestError : "
						+ errorMessage);
			}
		}

		@Override
		public final void onResponseFailure(Response pResult) {
			super.onResponseFailure(pResult);
			logger.w("onResponseFailure");
			Listener l = this.callback.get();
			if (l != null) {
				l.onError(ExchangeRecordTask.class, "onResponseFailure");
			}
		}

		/**
		 * When both the response and the listener exist, pResult.data is forwarded to onData. A
		 * null response with a live listener becomes onError, and a collected listener is only
		 * logged.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public final void onResponseSucceed(Object retValue) {
			Response<ExchangeRecords> pResult = (Response<ExchangeRecords>) retValue;
			Listener l = this.callback.get();
			if (pResult != null && l != null) {
				ExchangeRecords result = pResult.data;
				l.onData(ExchangeRecordTask.class, result);
			} else {
				if (pResult == null && l != null) {
					String msg = "onResponseSucceed but pResult = null | callbackList = null";

					l.onError(ExchangeRecordTask.class, msg);
				}

				if (l == null) {
					logger.e("onResponseSucceed pRmCallbackListesult == null");
				}
			}
		}
	}
}
