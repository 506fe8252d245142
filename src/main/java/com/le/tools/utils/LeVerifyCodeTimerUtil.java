/*
 * Counts down a verification-code timeout once a second using LeTimer and reports to a single
 * listener. start calls onVerifyStart, resets count to the timeout and fires the first tick at
 * once. Each tick passes the count as text to onVerifying, then either decrements it and
 * reschedules in 1000 ms or, at zero, resets it and calls onVerifyEnd. With the default of 60, the
 * listener sees "60" down to "0": 61 ticks over about 60 seconds.
 */
package com.le.tools.utils;

//验证码计时器
public class LeVerifyCodeTimerUtil {
	public interface VerifyCodeListener {
		public void onVerifyStart();

		public void onVerifying(String tipText);

		public void onVerifyEnd();
	}

	/**
	 * The timeout in seconds; a new value takes effect at the next start.
	 */
	private int LE_VERIFY_TIME_OUT_DEFAULT = 60;
	private int count = 0;
	private VerifyCodeListener listener;
	private LeTimer leTimer;

	/**
	 * After close, a later start builds a new timer, but no listener is called until one is set
	 * again.
	 */
	public void close() {
		if (leTimer != null) {
			leTimer.close();
			leTimer = null;
		}
		listener = null;
	}

	public void setVerifyCodeListener(VerifyCodeListener listener) {
		this.listener = listener;
	}

	public void setVerifyCoedTimeOut(int timeOutSecond) {
		this.LE_VERIFY_TIME_OUT_DEFAULT = timeOutSecond;
	}

	public void start() {
		if (listener != null) {
			listener.onVerifyStart();
		}
		// The timer is created once and reused; calling start again restarts the countdown because
		// After cancels any pending tick.
		if (leTimer == null) {
			leTimer = new LeTimer(new LeTimer.LeTimerCallBack() {
				@Override
				public void handleTimerCallBack(Object obj, LeTimer leTimer) {
					if (listener != null) {
						listener.onVerifying(String.valueOf(count));
					}
					if (count == 0) {
						count = LE_VERIFY_TIME_OUT_DEFAULT;
						LeVerifyCodeTimerUtil.this.leTimer.cancel();
						if (listener != null) {
							listener.onVerifyEnd();
						}
					} else {
						count--;
						LeVerifyCodeTimerUtil.this.leTimer.After(1000);
					}
				}
			}, 0);
		}
		count = LE_VERIFY_TIME_OUT_DEFAULT;
		leTimer.After(0);
	}

	/**
	 * onVerifyEnd is called even when no countdown is running; count stays as it is until the next
	 * start resets it.
	 */
	public void stop() {
		if (leTimer != null) {
			leTimer.cancel();
		}
		if (listener != null) {
			listener.onVerifyEnd();
		}
	}

}
