/*
 * Handles the reply to a request for the current rank. A successful reply with a non-null body
 * stores data.myRank into the PointsRequester's newRank and then calls rankListener. Error,
 * failure and end events run the base handling and then only log.
 */
package cn.elreza.ko.mobile.mail;

import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;

/**
 * <p>
 * 请求新的rank
 * */
final class NewRankCallback extends SimpleRequestCallback{
	final PointsRequester requester;
	
	NewRankCallback(PointsRequester requester){
		this.requester = requester;
	}
	
	@Override
	public final void afterResponseEnd() {
		super.afterResponseEnd();
		PointsRequester.logger.d("showRaceRankChangeDialog:onResponseEnd: duration");
	}  
	  
	@SuppressWarnings("unchecked")
	@Override
	public final void onResponseSucceed(Object response) { 
		Response<RankResponse> rankInfo = (Response<RankResponse>) response;
		PointsRequester.logger.d("showRaceRankChangeDialog:onResponseSucceed");
		RankResponse data = rankInfo.data;
		
		if (data!=null) {
			PointsRequester.logger.d("showRaceRankChangeDialog:onResponseSucceed:data:" + rankInfo.rawJson);
			
			// This is set before the listener runs because onRankChanged passes no argument, so
			// listeners read newRank from the requester.
			requester.newRank = data.myRank;
			if (requester.rankListener!=null) {
				requester.rankListener.onRankChanged();
			}
		}
	}
	
	@Override
	public final void onRequestError(int type, String error) {
		super.onRequestError(type, error);
		PointsRequester.logger.d("showRaceRankChangeDialog:onError");
	}
	
	@Override
	public final void onResponseFailure(Response response) {
		super.onResponseFailure(response);
		PointsRequester.logger.d("showRaceRankChangeDialog:onResponseFailure");
	}
}
