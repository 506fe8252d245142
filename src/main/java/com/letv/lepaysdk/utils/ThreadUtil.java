package com.letv.lepaysdk.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts the SDK's background tasks.
 */
public class ThreadUtil {

	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs the task with the given params on the thread pool. It is started from the main thread
	 * (posted there when called from another), so onPreExecute and onPostExecute can touch views.
	 */
	@SafeVarargs
	public static <Params> void execUi(final AsyncTask<Params, ?, ?> task, final Params... params) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			sUiHandler.post(new Runnable() {
				@Override
				public void run() {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				}
			});
		}
	}
}
