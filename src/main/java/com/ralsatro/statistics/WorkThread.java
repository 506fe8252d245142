/*
 * Runs uploads off the caller's thread on one HandlerThread, so sends happen one at a time in
 * posting order. postEvents and postNativeEvents queue messages that WorkHandler turns into calls
 * to LPAgent.postCurrentEvent or LPAgent.postNativeData. The thread and handler are static and are
 * rebuilt on demand after the thread has quit or died.
 */
package com.ralsatro.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class WorkThread extends HandlerThread{
	private static final int CURRENT_SEND = 1;
	private static final int NATIVE_SEND = 2;
	private static WorkThread mThread;
	private static WorkHandler mHandler;

	private WorkThread(String name) {
		super(name);
	}

	private WorkThread(String name, int priority) {
		super(name, priority);
	}

	protected static synchronized WorkThread getInstance() {
		if (mThread == null || !mThread.isAlive()) {
			mThread = new WorkThread("CYAgent");
			mThread.start();
			// getLooper waits until the new thread has prepared its looper, so messages can be
			// posted as soon as this returns.
			mHandler = new WorkHandler(mThread.getLooper());
		}
		return mThread;
	}

	@Override
	protected void onLooperPrepared() {
		// Sets the handler again on the same looper, so it is valid whichever path created the
		// thread.
		mHandler = new WorkHandler(getLooper());
		super.onLooperPrepared();
	}

	protected synchronized void postEvents(ArrayList<Event> list) {
		// Rebuilds the thread and handler after quit or thread death, so posts made after exit
		// still get delivered.
		if (mThread == null || !mThread.isAlive() || mHandler == null) {
			getInstance();
		}
		Message msg = mHandler.obtainMessage(CURRENT_SEND, list);
		mHandler.sendMessage(msg);

	}

	protected synchronized void postNativeEvents() {
		if (mThread == null || !mThread.isAlive() || mHandler == null) {
			getInstance();
		}
		Message msg = mHandler.obtainMessage(NATIVE_SEND);
		mHandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	static class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CURRENT_SEND: {
				ArrayList<Event> list = (ArrayList<Event>) msg.obj;
				if (list != null && list.size() > 0) {
					LPAgent.postCurrentEvent(LPAgent.context, list);
				}
			}
				break;
			case NATIVE_SEND: {
				LPAgent.postNativeData(LPAgent.context);
			}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public boolean quit() {
		// Clearing the static reference makes the next post start a fresh thread.
		mThread = null;
		return super.quit();
	}

	@Override
	public void run() {
		super.run();
		// run returns only after the looper quits, at which point the shared context is dropped.
		LPAgent.context = null;
	}

}
