/*
 * Sends one form-encoded GET or POST request, built through the nested Builder, on its own thread
 * and hands the result to the listener on the main thread. execute() retries send() on I/O errors,
 * then parses an HTTP 200 body with Gson into the configured model type. getHttpCode() and
 * getResponseObject() read what that run left behind. send() resolves the address through
 * ServerConfigsManager, adds the query for GET or writes it as the body for POST, and returns the
 * response or error body as UTF-8 text.
 */
package com.le.legamesdk.network;

import cn.elreza.ko.net.ServerConfigsManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.le.tools.utils.LeLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One call to an SDK service, made with {@link Builder}. start() sends it on a worker thread and
 * reports to the OnNetworkCompleteListener on the main thread.
 * <p>
 * The body is parsed into an {@link IResponse} of the model type. With custom rules only a
 * response code of 2000 counts as success; without them any parsed HTTP 200 answer does.
 */
public class IRequest<T> {

	public enum RequestMethod {
		GET, POST
	}

	public enum RequestProtocol {
		HTTP, HTTPS
	}

	/**
	 * Compared with the parsed code only when useCustomRules is set.
	 */
	private static final String SUCCESS_CODE = "2000";
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Shared by every request so listeners always run on the main looper.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private LeLogUtil log = LeLogUtil.getInstance("IRequest");

	private RequestMethod requestMethod = RequestMethod.GET;
	private RequestProtocol requestProtocol = RequestProtocol.HTTP;
	private String urlString;
	/**
	 * Extra tries after the first; a negative value makes no try at all, leaving the body empty
	 * and the call failed.
	 */
	private int retryNumber;
	private Type modelType;
	private boolean useCustomRules;
	private Map<String, String> paramsMap;
	private Object tag;

	private OnNetworkCompleteListener<T> onNetworkCompleteListener;
	private int httpCode;
	private IResponse<T> responseObject;

	private IRequest() {
	}

	public IRequest<T> setOnNetworkCompleteListener(OnNetworkCompleteListener<T> listener) {
		this.onNetworkCompleteListener = listener;
		return this;
	}

	/**
	 * The HTTP status of the last answer, 0 while none was received.
	 */
	public int getHttpCode() {
		return httpCode;
	}

	/**
	 * The parsed answer, null until a body was parsed.
	 */
	public IResponse<T> getResponseObject() {
		return responseObject;
	}

	/**
	 * Each call starts a new thread that writes the same httpCode and responseObject fields.
	 */
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		}, "IRequest").start();
	}

	private void execute() {
		String body = "";
		boolean success = false;
		// The first try plus retryNumber more when the connection fails.
		for (int attempt = 0; attempt <= retryNumber; attempt++) {
			try {
				body = send();
				// A completed exchange ends the loop whatever its status; only an IOException
				// leads to another try.
				break;
			} catch (IOException e) {
				log.e(e, "request failed: " + urlString);
				body = "";
			}
		}
		// Example: status 200 with body {"code":"4001"} and custom rules parses but fails; status
		// 500 fails without parsing, and the listener still gets the error body.
		if (httpCode == HttpURLConnection.HTTP_OK && body.length() > 0) {
			try {
				IResponse<T> response = new Gson().fromJson(body, modelType);
				responseObject = response;
				if (response != null) {
					success = !useCustomRules || SUCCESS_CODE.equals(response.getCode());
				}
			} catch (RuntimeException e) {
				// Malformed JSON or a type mismatch from Gson lands here and leaves the call
				// failed.
				log.e(e, "parse failed: " + urlString);
			}
		}
		// Copied to final locals so the main-thread runnable can read them.
		final boolean ok = success;
		final String resultString = body;
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onNetworkCompleteListener == null) {
					return;
				}
				if (ok) {
					onNetworkCompleteListener.onNetworkCompleteSuccess(IRequest.this, resultString);
				} else {
					onNetworkCompleteListener.onNetworkCompleteFailed(IRequest.this, resultString);
				}
			}
		});
	}

	private String send() throws IOException {
		String query = encodeParams();
		String address = ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().payServer, urlString);
		if (requestProtocol == RequestProtocol.HTTPS && address.startsWith("http://")) {
			address = "https://" + address.substring("http://".length());
		}
		if (requestMethod == RequestMethod.GET && query.length() > 0) {
			// Example: "a?x=1" with query "y=2" becomes "a?x=1&y=2"; an empty query adds nothing.
			address = address + (address.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(requestMethod.name());
			if (requestMethod == RequestMethod.POST) {
				byte[] data = query.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends a Content-Length of the exact byte count and streams the
				// body without buffering it.
				connection.setFixedLengthStreamingMode(data.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			httpCode = connection.getResponseCode();
			// Statuses of 400 and up carry their body on the error stream; getErrorStream() can
			// return null, which gives an empty body.
			InputStream in = httpCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return "";
			}
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				// Decoding only after all chunks are read keeps multi-byte characters that span
				// two chunks intact.
				return buffer.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private String encodeParams() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (paramsMap != null) {
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Pairs follow the map's iteration order; a null value yields "key=" with nothing
				// after it.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	public static class Builder<T> {

		/**
		 * The one instance every setter changes; create() returns it, so setter calls made later
		 * still change the request already handed out.
		 */
		private final IRequest<T> request = new IRequest<T>();

		public Builder<T> setRequestMethod(RequestMethod requestMethod) {
			request.requestMethod = requestMethod;
			return this;
		}

		public Builder<T> setRequestProtocol(RequestProtocol requestProtocol) {
			request.requestProtocol = requestProtocol;
			return this;
		}

		public Builder<T> setUrlString(String urlString) {
			request.urlString = urlString;
			return this;
		}

		public Builder<T> setRetryNumber(int retryNumber) {
			request.retryNumber = retryNumber;
			return this;
		}

		/**
		 * The full type to parse the body into, an IResponse of the model.
		 */
		public Builder<T> setModelType(Type modelType) {
			request.modelType = modelType;
			return this;
		}

		public Builder<T> setUseCustomRules(boolean useCustomRules) {
			request.useCustomRules = useCustomRules;
			return this;
		}

		public Builder<T> setParamsMap(Map<String, String> paramsMap) {
			request.paramsMap = paramsMap;
			return this;
		}

		public Builder<T> setTag(Object tag) {
			request.tag = tag;
			return this;
		}

		public IRequest<T> create() {
			return request;
		}
	}
}
