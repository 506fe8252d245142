/*
 * Runs a callback once after a delay, through a Handler bound to the creating thread's Looper.
 * Each request is posted with lastWhat as the message code. cancel removes pending messages and
 * then advances lastWhat, so a stale message no longer matches and is ignored. After always
 * cancels first, so only the latest request fires.
 */
package com.le.tools.utils;

import android.os.Handler;
import android.os.Message;

public class LeTimer {
	private LeTimerCallBack leTimerCallBack;
	private Object obj = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a message carrying the current code reaches the callback.
			if (msg.what == lastWhat) {
				if (leTimerCallBack != null) {
					leTimerCallBack.handleTimerCallBack(obj, LeTimer.this);
				}
			}
		}
	};

	public interface LeTimerCallBack {
		void handleTimerCallBack(Object obj, LeTimer leTimer);
	}

	private int lastWhat = 0;

	public LeTimer(LeTimerCallBack leTimerCallBack, Object obj) {
		this.leTimerCallBack = leTimerCallBack;
		this.obj = obj;
	}

	/***
	 * 在N毫秒后执行回掉函数
	 * 
	 * @param afterMillis
	 *            毫秒
	 */
	public void After(long afterMillis) {
		cancel();
		handler.sendEmptyMessageDelayed(lastWhat, afterMillis);
	}

	/***
	 * 取消本次定时器
	 */
	public void cancel() {
		handler.removeMessages(lastWhat);
		lastWhat++;
	}

	public void close() {
		cancel();
		leTimerCallBack = null;
		// With handler set to null, any later After, cancel or isRun call throws.
		handler = null;
	}

	public boolean isRun() {
		return handler.hasMessages(lastWhat);
	}

}
