package cn.elreza.android.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the one Volley RequestQueue of the process. The queue is made, and started, by the first
 * getQueue call that has a context; later calls return the same queue.
 */
public class VolleyUtil {

	private static RequestQueue sQueue;

	/**
	 * Returns the queue made by an earlier getQueue(Context) call, or null while there is none.
	 */
	public static RequestQueue getQueue() {
		return sQueue;
	}

	public static RequestQueue getQueue(Context context) {
		return getQueue(context, null);
	}

	/**
	 * The user agent is used only when this call makes the queue. It becomes the User-Agent of every
	 * connection the queue opens; a User-Agent header set by the request itself replaces it.
	 */
	public static synchronized RequestQueue getQueue(Context context, String userAgent) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext(), new UserAgentStack(userAgent));
		}
		return sQueue;
	}

	private static final class UserAgentStack extends HurlStack {
		private final String mUserAgent;

		UserAgentStack(String userAgent) {
			mUserAgent = userAgent;
		}

		@Override
		protected HttpURLConnection createConnection(URL url) throws IOException {
			HttpURLConnection connection = super.createConnection(url);
			if (!TextUtils.isEmpty(mUserAgent)) {
				connection.setRequestProperty("User-Agent", mUserAgent);
			}
			return connection;
		}
	}
}
