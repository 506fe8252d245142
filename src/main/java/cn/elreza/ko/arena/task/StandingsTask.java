/*
 * Loads the current season standings for one game and standings entry, and reports them to an
 * EventBus listener as StandingsInfo. The two IDs are fixed at construction. Each deliver call
 * sends an unencrypted POST with the app identity, the login user's ID and token, and those IDs. A
 * nested callback turns request errors, server failures and null payloads into onError and passes
 * non-null data to onData. Nothing is sent if the Context has been collected.
 */
package cn.elreza.ko.arena.task;

import android.content.Context;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.StandingsInfo;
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
 * 获取赛季总积分
 */
public class StandingsTask extends ResultSource {

	private static final Logger logger = Logger.getLogger(StandingsTask.class);

	private WeakReference<Context> contextRef = null;

	/**
	 * Both IDs are assigned only in the constructor, so one task instance always queries the same
	 * game and standings pair.
	 */
	private int gameId = 0;

	private String standId = "";

	public StandingsTask(Context context, int gId, String sId) {
		this.contextRef = new WeakReference<Context>(context);
		this.gameId = gId;
		this.standId = sId;
	}

	@Override
	public final int resultCount() {
		return 60000;
	}

	@Override
	public final void deliver(Listener l) {

		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		// Copied to locals before the request is built; the values sent are those given at
		// construction.
		int gameID = this.gameId;
		String standID = this.standId;

		// 接口URL
		String mUrl = ServerConfigsManager.getServerConfigs().snsKoboxServer
				+ "/arena/mp/standings/getCurrent.do";

		RawRequest pRequest = new RawRequest(mUrl);

		pRequest.isParamRequireEncrypt = false;
		pRequest.put("pid", 13);
		pRequest.put("channel", AppUtils.getKOChannel(context));
		pRequest.put("version", AppUtils.getVersionCode(context));
		pRequest.put("versionName", AppUtils.getVersionName(context));
		pRequest.put("userID", UserAccountManager.getAccountDirectory()
				.getLoginUserId());
		pRequest.put("token", UserAccountManager.getAccountDirectory()
				.getLoginUserToken());
		pRequest.put("standID", standID);
		pRequest.put("gameID", gameID);

		ResultWorker<StandingsInfo> pResultWorker = new ResultWorker<StandingsInfo>();
		pResultWorker.isResponseEncrypted = false;
		pResultWorker.doPostRequest(context, pRequest, StandingsInfo.class,
				new StandingsCallback(l));
	}

	/**
	 * Static, so it keeps no reference to the task; the listener is weakly held.
	 */
	private static final class StandingsCallback extends SimpleRequestCallback {

		private WeakReference<Listener> callback = null;

		public StandingsCallback(Listener l) {
			this.callback = new WeakReference<Listener>(l);
		}

		/**
		 * errorCode and errorMessage are not passed on; the listener receives only a fixed message
		 * string.
		 */
		@Override
		public final void onRequestError(int errorCode, String errorMessage) {
			super.onRequestError(errorCode, errorMessage);
			Listener l = this.callback.get();
			if (l != null) {
				l.onError(StandingsTask.class, "onResponseFailure");
			}
		}

		@Override
		public final void onResponseFailure(Response pResult) {
			super.onResponseFailure(pResult);
			Listener l = this.callback.get();
			if (l != null) {
				l.onError(StandingsTask.class, "onResponseFailure");
			}
		}

		/**
		 * The listener is checked first; if it has been collected, nothing happens, not even
		 * logging. Otherwise a null response or null data yields onError and returns early, so
		 * onData only ever receives a non-null StandingsInfo.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public final void onResponseSucceed(Object retValue) {
			Response<StandingsInfo> pResult = (Response<StandingsInfo>) retValue;
			Listener l = this.callback.get();
			if (l != null) {
				if (pResult == null || pResult.data == null) {
					l.onError(StandingsTask.class,
							"onResponseSucceed but is null");
					return;
				}
				l.onData(StandingsTask.class, pResult.data);
			}
		}
	}
}
