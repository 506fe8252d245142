/*
 * Passes the given callback to SafeRequestCallback and keeps the PointsRequester it was created
 * for.
 */
package cn.elreza.ko.mobile.mail;

import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.SafeRequestCallback;

public final class SafePointsCallback extends SafeRequestCallback{
	
	final PointsRequester requester;
	
	public SafePointsCallback(PointsRequester requester, KOResponseCallback callback) {
		super(callback);
		this.requester = requester;
	}
	
}
