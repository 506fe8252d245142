/*
 * Forwards a successful standings reply to the presenter's updateCallback with a null source, so
 * it is handled like EventBus results. If unregister or a countdown has cleared updateCallback,
 * the reply is dropped.
 */
package cn.elreza.ko.mobile.mail;

import cn.elreza.ko.entry.StandingsInfo;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;

/**
 * 获取排行榜数据请求回调
 */
public final class RankRequestCallback extends SimpleRequestCallback {
	
	final StandingsPresenter presenter;
	public RankRequestCallback(StandingsPresenter presenter) {
		this.presenter = presenter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResponseSucceed(Object response) {
		Response<StandingsInfo> data = (Response<StandingsInfo>)response;
		if (presenter.updateCallback != null) {
			presenter.updateCallback.onData(null, data.data);
		}
	}
}
