/*
 * Sends a POST request on a new thread and reports the outcome through a callback that runs on the
 * calling thread. Each param's bytes go into the body back to back, with no separator. A 200
 * response is read line by line and joined without line breaks, then delivered as success. Any
 * other status code, or any exception, is delivered as failure, carrying the code or the exception
 * message as text.
 */
package cn.elreza.gamepad.mapping;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http Poster.
 * 
 */
public final class HttpPoster {

	public static void post(final ResponseCallback callback,
			final String url, final String... params) {
		// The no-argument Handler binds to the current thread's Looper, so post must be called
		// from a thread that has one; both callbacks then run on that thread.
		final Handler handler = new Handler() {

			@Override
			public final void handleMessage(Message msg) {
				// what 1 means failure and any other value means success; a null obj reaches the
				// callback as an empty string.
				switch (msg.what) {
				case 1:
					callback.onFailure(msg.obj == null ? "" : msg.obj
							.toString());
					break;
				default:
					callback.onSuccess(msg.obj == null ? "" : msg.obj
							.toString());
					break;
				}
			}
		};
		new Thread() {

			@Override
			public final void run() {
				BufferedReader reader = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream output = conn.getOutputStream();
					for (int i = 0; i < params.length; i++) {
						output.write(params[i].getBytes());
					}
					output.close();
					if (conn.getResponseCode() == 200) {
						reader = new BufferedReader(new InputStreamReader(conn
								.getInputStream()));
						String readline;
						String responseGot = "";
						while ((readline = reader.readLine()) != null) {
							responseGot += readline;
						}
						handler.sendMessage(Message.obtain(handler, 0, responseGot));
						reader.close();
						// The return still runs the finally block, so the connection is
						// disconnected on success as well.
						return;
					} else {
						handler.sendMessage(Message.obtain(handler, 1, conn.getResponseCode()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(Message.obtain(handler, 1, e.getMessage()));
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Response callback.
	 * 
	 */
	public static interface ResponseCallback {
		public void onSuccess(String response);

		public void onFailure(String response);
	}
}
