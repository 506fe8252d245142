/*
 * Drives a match standings screen and reports to one StandingsListener. Construction starts an
 * online-count task whose JackpotResult arrays become onRankUpdate calls for the matching game.
 * loadRuleAndRecord posts the rule-and-record request, and its callback stores the QualifyingInfo
 * and passes on the notice and data. It then either reports a countdown or, once the countdown is
 * zero, starts a StandingsTask whose results reach ResultCallback. unregister detaches both
 * EventBus listeners, and after it a late reply starts no new task.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.arena.task.OnlineNumberTask;
import cn.elreza.ko.arena.task.StandingsTask;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.JackpotResult;
import cn.elreza.ko.entry.QualifyingInfo;
import cn.elreza.ko.entry.StandingsInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.tv.dispatch.TimeUtils;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.lang.ref.WeakReference;

/**
 * KOW比赛排名列表显示的controller
 */
public class StandingsPresenter{
	private static final Logger logger = Logger.getLogger(StandingsPresenter.class);
	/**
	 * rankType is matched against JackpotResult.gameId, passed to StandingsTask and appended to
	 * the preference keys.
	 */
	public int rankType = 0;
	public String standId = "";
	public StandingsListener listener = null;
	public QualifyingInfo standingsData = null;
	private OnlineNumberTask onlineCallback = null;
	private OnlinePeopleCallback onlineListener = new OnlinePeopleCallback(this);
	private StandingsTask rankCallback = null;
	/**
	 * This is package-visible so RankRequestCallback can push data through it. unregister and the
	 * countdown branch set it to null, and it is rebuilt when a task must start again.
	 */
	ResultCallback updateCallback = null;
	/**
	 * Only the online-count listener is registered here. The standings task is started later by
	 * StandingsRequestCallback.
	 */
	public StandingsPresenter(Context context, int rankType, String standId) {
		this.rankType = rankType;
		this.standId = standId;
		updateCallback = new ResultCallback(this, context);
		onlineCallback = new OnlineNumberTask(context);
        EventBus.getInstance().activate(onlineCallback);
        EventBus.getInstance().registerListener(onlineCallback, onlineListener);
    
	}
	
	/**
	 * 监听排名结果回调，无结果时重新加载规则和记录
	 */

	static final class ResultCallback extends EventBus.Listener{
		private WeakReference<StandingsPresenter> presenterRef;
		private WeakReference<Context> contextRef;
		
		public ResultCallback(StandingsPresenter presenter, Context context) {
			presenterRef = new WeakReference<StandingsPresenter>(presenter);
			contextRef = new WeakReference<Context>(context);
		}
		
		@Override
		public final void onData(Class<? extends ResultSource> source, Object data) {
			logger.d(" ResultCallback onResult ");
			StandingsInfo standingsInfo = (StandingsInfo) data;
			
			// A null standings body, or a missing listener, triggers a reload of rule and record
			// instead of an error, provided the presenter and context are still reachable.
			if (presenterRef!= null && presenterRef.get() != null && presenterRef.get().listener != null && standingsInfo != null) {
				presenterRef.get().listener.onResultReceived(standingsInfo);
			}else{
				if (presenterRef!= null && presenterRef.get() != null && contextRef != null &&  contextRef.get() != null ) {
					presenterRef.get().loadRuleAndRecord(contextRef.get());
				}
			}
		} 
		
		@Override
		public final void onError(Class<? extends ResultSource> source,String error) {
		    super.onError(source, error);
		    
		    logger.d(" ResultCallback onError ");
		    // onNoRecord and the reload both happen only when a listener is present. Without one
		    // the error is only logged.
		    if (presenterRef!= null && presenterRef.get() != null && presenterRef.get().listener != null) {
		    	presenterRef.get().listener.onNoRecord();
		    	if (contextRef != null && contextRef.get() != null) {
		    		presenterRef.get().loadRuleAndRecord(contextRef.get());
				}
				
			}
		};
		
		    
	}
	/**
	 * 保存用户id
	 * @param context
	 * @param rankType
	 */
	private static void saveUserId(final Context context,final String rankType){
		// Callers store today's date under a matching key, so each record holds the date together
		// with the user it belongs to.
		SharedPreferenceUtils.setInt(context, rankType, UserAccountManager.getAccountDirectory().getLoginUserId());
	}
	/**
	 * 释放资源
	 */
	public final void unregister() {
		// Each task and its listener are released together and set to null, so a second call does
		// nothing more.
		if (onlineCallback != null && onlineListener != null) {
			EventBus.getInstance().unregisterListener(onlineCallback, onlineListener);
			onlineCallback = null;
			onlineListener = null;
		}
		if (rankCallback != null && updateCallback != null) {
			EventBus.getInstance().unregisterListener(rankCallback, updateCallback);
			rankCallback = null;
			updateCallback = null;
		}
	}
	
	/**
	 * 加载规则和记录
	 * @param context
	 */
	public final void loadRuleAndRecord(final Context context) {
		
		// The standID sent is the presenter's standId, and the login id and token are read at call
		// time.
		String url = ServerConfigsManager.getServerConfigs().snsKoboxServer+"/arena/mp/standings/getRuleAndRecord.do";
		RawRequest request = new RawRequest(url);
		request.isParamRequireEncrypt = false;
		request.put("pid", 13);
		request.put("channel", AppUtils.getKOChannel(context));
		request.put("version", AppUtils.getVersionCode(context));
		request.put("versionName", AppUtils.getVersionName(context));
		request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
		request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("standID", standId);
        
        logger.d("url = " + request.getFullUrl());
        ResultWorker<QualifyingInfo> worker = new ResultWorker<QualifyingInfo>();
        worker.isResponseEncrypted = false;
        // The callback is an inner class, so it holds the presenter strongly until the request
        // ends and keeps only the context weakly.
        worker.doPostRequest(context, request, QualifyingInfo.class, new StandingsRequestCallback(context));
	}
	
	public final void resetOldRank(final Context context){
		// Each key joins a fixed prefix with rankType: rankType 2 gives SAVE_LAST_TIMEOLD_RANK2
		// and SAVE_USER_IDOLD_RANK2, so each ranking keeps its own date and user.
		TimeUtils.saveTodayDate(context, "SAVE_LAST_TIMEOLD_RANK" + this.rankType);
		saveUserId(context, "SAVE_USER_IDOLD_RANK" + this.rankType);
	}
	
	public final void resetGift(final Context context){
		TimeUtils.saveTodayDate(context, "SAVE_LAST_TIMEGIFT" + this.rankType);
		saveUserId(context, "SAVE_USER_IDGIFT" + this.rankType);
	}
	/**
	 * 对排名列表数据进行请求
	 * 	1、解析网络请求回来的数据
	 *  2、排名列表倒计时
	 *
	 */
	private final class StandingsRequestCallback extends SimpleRequestCallback{
		
		private WeakReference<Context> contextRef = null;
		public StandingsRequestCallback(Context context) {
			contextRef = new WeakReference<Context>(context);
		}
	
		@Override
		public final void onRequestError(int type, String error) {
			super.onRequestError(type, error);
			if (listener != null) {
				listener.onError();
			}
		}
		
		@Override
		public final void onResponseFailure(Response response) {
			super.onResponseFailure(response);
			if (listener != null) {
				listener.onError();
			}
		}
		
		@Override
		public final void onResponseSucceed(Object response) {
			@SuppressWarnings("unchecked")
			Response<QualifyingInfo> qualifyingInfo = (Response<QualifyingInfo>) response;
			logger.d(" onRequestCallback onResponse ");
			
			// With no listener or a collected context the reply is not stored, and a listener that
			// exists still gets onError.
			if (listener == null || contextRef == null || contextRef.get() == null) {
				logger.d(" listener null or context null ");
				if (listener != null) {
					listener.onError();
				}
				return;
			}
			
			// This is assigned before validation, so a null or incomplete body also replaces the
			// previous standingsData.
			standingsData = qualifyingInfo.data;
			if (standingsData == null || standingsData.currentInfo == null) {
				listener.onError();
				return;
			}
			
			if (!TextUtils.isEmpty(standingsData.currentInfo.rule)) {
				listener.onNotice(standingsData.currentInfo.rule);
			}
			listener.onDataLoaded(standingsData);
			
			// countdown is split into hours, minutes and seconds: 3725 gives 3725/3600 = 1 hour,
			// 125/60 = 2 minutes and 125%60 = 5 seconds.
			if (standingsData.currentInfo.countdown > 0) {
				logger.d(" onRequestCallback onResponse server time ");
				int hour = standingsData.currentInfo.countdown / 3600;
				int minute = standingsData.currentInfo.countdown % 3600 / 60;
				int second = (standingsData.currentInfo.countdown % 3600) % 60;
				listener.onCountdown(hour, minute, second);
				
				// While a countdown is pending, any running standings task is detached from its
				// listener.
				if (rankCallback != null && updateCallback != null) {
					EventBus.getInstance().unregisterListener(rankCallback, updateCallback);
					rankCallback = null;
					updateCallback = null;
				}
			}else{
				logger.d(" onRequestCallback onResponse server time == 0" );
				// A task starts only if none is running and unregister has not cleared
				// onlineCallback. updateCallback is rebuilt if an earlier countdown set it to
				// null.
				if (rankCallback == null && onlineCallback != null) {
					if (updateCallback == null) {
						updateCallback = new ResultCallback(StandingsPresenter.this, contextRef.get());
					}
					rankCallback = new StandingsTask(contextRef.get(), rankType, standId);					
			        EventBus.getInstance().activate(rankCallback);
			        EventBus.getInstance().registerListener(rankCallback, updateCallback);
				}
			}
			
		}
	}
	
	/**
	 * 排名列表倒计时监听接口
	 *
	 */
	public interface StandingsListener{
		/**
		 * 倒计时
		 * @param hour
		 * @param minute
		 * @param second
		 */
		void onCountdown(int hour, int minute, int second);
		
		void onNotice(String Notice);
		
		void onError();
		/**
		 * 对排名数据解析的回调
		 * @param record
		 */
		void onResultReceived(StandingsInfo record);
		void onRankUpdate(int jackpot);
		/**
		 * 对比赛信息列表数据解析的回调
		 * @param data
		 */
		void onDataLoaded(QualifyingInfo data);
		/**
		 * 没有排名列表数据信息
		 */
		void onNoRecord();
		/**
		 * 加载排名列表数据信息
		 * @param standingsData
		 */
		void onRecordLoaded(QualifyingInfo standingsData);
	}
	
	
	

	/**
	 * 获取网络请求返回的在线人数数据
	 *
	 */
	private static final class OnlinePeopleCallback extends EventBus.Listener{
		private WeakReference<StandingsPresenter> presenterRef;
		
		public OnlinePeopleCallback(StandingsPresenter presenter) {
			presenterRef = new WeakReference<StandingsPresenter>(presenter);
		}
		
		@Override
		public final void onData(Class<? extends ResultSource> source, Object data) {
			StandingsPresenter presenter = presenterRef.get();
			logger.d(" OnlinePeopleCallback onResult "+data);
			if (presenter != null ) {
				// Every entry whose gameId equals rankType calls onRankUpdate, so duplicate
				// entries give several calls in array order.
				JackpotResult[] arrays = (JackpotResult[]) data;
				if (arrays != null) {
					for (JackpotResult jackpotResult : arrays) {
						if (jackpotResult.gameId == presenter.rankType && presenter.listener != null) {
							presenter.listener.onRankUpdate(jackpotResult.jackpot);
						}
					}
				}
			}
		}
	}
	
}
