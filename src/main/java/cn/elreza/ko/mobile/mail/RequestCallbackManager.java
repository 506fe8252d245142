/*
 * Lets a network callback run without keeping the objects behind it in memory. A
 * WeakCallbackWrapper sits between a request and a real RankList callback and holds weak
 * references to both the manager and that callback. Every event except success first runs the
 * wrapper's own base handling and logs. Each event is then passed on only if both the manager and
 * the callback are still reachable. managerId only labels log lines.
 */
package cn.elreza.ko.mobile.mail;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.RankList;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;

import java.lang.ref.WeakReference;

/**
 * 管理请求
 *
 */
public class RequestCallbackManager {

	private static final Logger logger = Logger.getLogger(RequestCallbackManager.class);
	
	/**
	 * This stays -1 when the no-argument constructor is used, and it is read only for log text.
	 */
	private int managerId = -1;
	
	public RequestCallbackManager() {
	}
	
	public RequestCallbackManager(int id) {
		managerId = id;
	}
	
	public static final class WeakCallbackWrapper extends SimpleRequestCallback {
		
		/**
		 * Because this reference is weak, a pending request does not keep the manager alive. Once
		 * the manager is collected the wrapper goes silent, even if the real callback is still
		 * held elsewhere.
		 */
		WeakReference<RequestCallbackManager> managerRef = null;
		private WeakReference<SimpleRequestCallback<RankList>> callbackRef = null;
		
		public WeakCallbackWrapper(final RequestCallbackManager manager, SimpleRequestCallback<RankList> callback) {
			managerRef = new WeakReference<RequestCallbackManager>(manager);
			callbackRef = new WeakReference<SimpleRequestCallback<RankList>>(callback);
		}
		
		/**
		 * Returns null when either reference has been cleared, so every forwarding method below
		 * drops the event in that case.
		 */
		private SimpleRequestCallback<RankList> getCallback() {
			SimpleRequestCallback<RankList> callback = callbackRef.get();
			RequestCallbackManager manager = managerRef.get();
			
			if (manager == null) {
				logger.d(" manager null ");
			}else{
				logger.d(" manager " + manager.managerId);
			}
			
			if (callback == null || manager == null) {
				logger.w("Ref null" + (manager == null ? " null " : manager.managerId+manager.toString()));
				
				callback = null;
				
			}
			
			return callback;
		}
		
		@Override
		public final void afterResponseEnd() {
			super.afterResponseEnd();
			logger.d(" afterResponseEnd");
			SimpleRequestCallback<RankList> callback = getCallback();
			
			if (callback != null) {
				callback.afterResponseEnd();
			}
		}
		
		@Override
		public final void beforeRequestStart() {
			super.beforeRequestStart();
			logger.d(" beforeRequestStart");
			SimpleRequestCallback<RankList> callback = getCallback();
			if (callback != null) {
				callback.beforeRequestStart();
			}
		}
		
		@Override
		public final void onLoading(long current, long total) {
			super.onLoading(current, total);
			logger.d("onLoading "+current+" "+total);
			SimpleRequestCallback<RankList> callback = getCallback();
			if (callback != null) {
				callback.onLoading(current, total);
			}
		}
		
		@Override
		public final void onRequestCancelled() {
			super.onRequestCancelled();
			logger.d(" onRequestCancelled");
			SimpleRequestCallback<RankList> callback = getCallback();
			if (callback != null) {
				callback.onRequestCancelled();
			}
		}
		
		@Override
		public final void onRequestError(int type, String error) {
			super.onRequestError(type, error);
			logger.d("onRequestError "+type+" "+error);
			SimpleRequestCallback<RankList> callback = getCallback();
			if (callback != null) {
				callback.onRequestError(type, error);
			}
		}
		
		@Override
		public final void onResponseFailure(Response response) {
			super.onResponseFailure(response);
			logger.d("onResponseFailure "+response);
			SimpleRequestCallback<RankList> callback = getCallback();
			if (callback != null) {
				callback.onResponseFailure(response);
			}
		}
		
		/**
		 * Unlike the other events, success does not run the base handler. The cast assumes the
		 * request was made for a RankList result.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public final void onResponseSucceed(Object response) {
			Response<RankList> data = (Response<RankList>) response;
			SimpleRequestCallback<RankList> callback = getCallback();
			logger.d("onResponseSucceed "+response);
			// The manager is read again here, so a manager collected after getCallback returned
			// still blocks delivery.
			if (callback != null && managerRef.get() != null) {
				logger.d(" onResponseSucceed " + managerRef.get().managerId);
				callback.onResponseSucceed(data);
			}
		}
	}
	
	
}
