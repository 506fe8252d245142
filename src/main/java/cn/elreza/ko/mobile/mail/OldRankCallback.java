/*
 * Handles the reply to a request for the previous rank. A non-null body sets the PointsRequester's
 * oldRank from myRank and then calls oldRankListener. A null body leaves oldRank unchanged, calls
 * no one, and the raw JSON is still logged.
 */
package cn.elreza.ko.mobile.mail;

import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;

/**
 * <p>
 * 请求旧的rank列表回调
 * */
public final class OldRankCallback extends SimpleRequestCallback{
	
	final PointsRequester requester;
	
	public OldRankCallback(PointsRequester requester) {
		this.requester = requester;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void onResponseSucceed(Object response) {
		Response<RankResponse> data = (Response<RankResponse>) response;
		RankResponse info = data.data;
		PointsRequester.logger.d("showRaceRankChangeDialog:requestMyOldRank:onResponseSucceed:" + data.rawJson);
		if (info!=null) {
			requester.oldRank = info.myRank;
			
			if (requester.oldRankListener!=null) {
				requester.oldRankListener.onRankChanged();
			}	
		}
	}
}
