/*
 * Handles the charge API result for an order. On failure it reports state 1 through the order
 * callback. On success it stores the returned order id, announces the order, resets the
 * OrderChecker's retry count and flags, and posts the checker to its handler to start polling.
 */
package cn.elreza.ko.bag;

import com.calvilio.currency.sdk.bean.ChargeResult;

public final class ChargeResultCallback extends com.calvilio.callback.ApiResponseFormatter {
	
	final OrderChecker checker;
	
	final OrderChecker.OrderCallback callback;

	public ChargeResultCallback(OrderChecker checker, OrderChecker.OrderCallback callback) {
		this.checker = checker;
		this.callback = callback;
	}
	
	@Override
	public void onFail(int errorCode, String errorMsg) {
		OrderChecker.logger.e("" + errorCode + "message:" + errorMsg);
		callback.onResult(1, checker.orderId, errorMsg);
	}

	@Override
	public void onSuccess(String requestId, Object retData) {
		ChargeResult result = (ChargeResult) retData;
		checker.orderId = result.orderID;
		callback.onOrderCreated();
		checker.retryCount = 0;
		checker.stopped = false;
		checker.finished = false;
		checker.handler.post(checker);
	}
}
