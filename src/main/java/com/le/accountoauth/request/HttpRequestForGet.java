/*
 * Runs one HTTP request built from a URL, a query map, an optional body and a method name. As an
 * AsyncTask, doInBackground sends it through HttpURLConnection and parses a 200 reply into
 * mResponse. onPostExecute then passes the status code and that object to the callback on the UI
 * thread. doPost is a separate blocking path through Apache HttpClient that sends the body as form
 * fields and returns the parsed object. Both paths write mResponse and build the query the same
 * way, so each instance serves a single request.
 */
package com.le.accountoauth.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类是一个带回调的HttpRequest
 */
public class HttpRequestForGet extends AsyncTask<Void, Void, Integer>{

    /**
     * May be null, in which case onPostExecute reports nothing.
     */
    private RequestCallback mCallback;
    private String urlPath;
    private HashMap<String, Object> httpParams;
    /**
     * Serialized with Gson: as the raw request body in doInBackground, and as form fields in
     * doPost.
     */
    private Object body;
    private JSONObject mResponse;
    private String method;
    private Gson gson = new Gson();
    private HttpURLConnection connection;
    /**
     * Status code of the last doInBackground request. It stays 0 when the connection fails before
     * a response arrives.
     */
    private int respondCode;

    /**
     * statusCode is the HTTP status or 0, and data is null unless a 200 reply parsed as JSON.
     */
    public interface RequestCallback{
        void onFinishRequest(int statusCode, JSONObject data);
    }

    /**
     * Method names passed as they are to HttpURLConnection.setRequestMethod.
     */
    public static class Method{
        public static final String POST = "POST";
        public static final String GET = "GET";
        public static final String PUT = "PUT";
        public static final String DELETE = "DELETE";
    }

    public HttpRequestForGet(RequestCallback callback, String urlPath, HashMap<String, Object> httpParams, Object body, String method) {
        this.mCallback = callback;
        this.urlPath = urlPath;
        this.httpParams = httpParams;
        this.body = body;
        this.method = method;
    }

    /**
     * Plain client with HTTP/1.1, UTF-8, no Expect-Continue and 5-second connect and read
     * timeouts. It is used only when buildSecureHttpClient fails to set up.
     */
    private HttpClient buildHttpClient() {
        HttpClient httpClient;
        // 构造一个HttpParams对象，该对象用来设置HttpClient运行时的参数
        BasicHttpParams params = new BasicHttpParams();
        // 设置连接超时和Socket超时
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
        HttpConnectionParams.setSoTimeout(params, 5 * 1000);
        httpClient = new DefaultHttpClient(params);
        return httpClient;
    }

    /**
     * Registers http on port 80 and https on port 443 with SSLSocketFactoryEx behind a thread-safe
     * connection manager. The key store is loaded empty. Any exception during setup falls back to
     * buildHttpClient.
     */
    private HttpClient buildSecureHttpClient() {
        HttpClient httpClient = null;// 使用支持HTTPS请求的HttpClient
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            // 创建HttpParams以用来设置HTTP参数
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", sf, 443));
            // 使用HttpParams和SchemeRegistry来创建HttpClient
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schReg);
            httpClient = new DefaultHttpClient(manager, params);
        } catch (Exception e) {
            httpClient = buildHttpClient();
        }
        return httpClient;
    }

    /**
     * 将 \\uxxxx 转换为 UTF-8
     */
    public static String encodingtoStr(String utfString) {
        if(!TextUtils.isEmpty(utfString)){
            Matcher matcher =
                    Pattern.compile("(\\\\u(\\p{XDigit}{4}))").matcher(utfString);
            while (matcher.find()) {
                char ch = (char) Integer.parseInt(matcher.group(2), 16);
                utfString = utfString.replace(matcher.group(1), String.valueOf(ch));
            }
        }
        return utfString;
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            URL url;
            // Keys are appended as is and values URL-encoded as UTF-8, in HashMap order. For example, {a=1} gives
            // urlPath+"?a=1", and a null value becomes "null".
            if (httpParams!= null){
                Iterator iterator = httpParams .keySet().iterator();
                StringBuilder builder = new StringBuilder();
                builder.append("?");
                while(iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = httpParams .get(key);
                    builder.append(key);
                    builder.append("=");
                    builder.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    if (iterator.hasNext())
                        builder.append("&");
                }
                url = new URL(urlPath+builder.toString());
            }else {
                url = new URL(urlPath);
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod(this.method);
            // setDoOutput must come before getOutputStream. The JSON is written in the platform's
            // default charset.
            if (body != null) {
                String data = gson.toJson(body);
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(data.getBytes());
            }
            // Reading the response code sends the request. Once set, it is what the callback
            // receives, even if parsing later fails.
            respondCode = connection.getResponseCode();
            // Only 200 bodies are read; any other status falls through and returns -3, leaving
            // mResponse null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int ch = -1;
                while ((ch = is.read()) != -1) {
                    stream.write(ch);
                }
                is.close();
                // A body that is not JSON throws JSONException. The task then returns -3, while
                // respondCode stays 200 and the callback gets a null object.
                mResponse = new JSONObject(stream.toString());
                return 0;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released after success, an error status or
            // an exception.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
        // 0 means a parsed 200 reply and -3 means anything else. onPostExecute does not pass this
        // value to the callback.
        return -3;
    }

    /**
     * Blocking POST with the same query building. The body's top-level JSON keys become form
     * fields, with nested values sent as JSON text. It returns the parsed response (null on
     * failure), also kept in mResponse: no respondCode and no callback.
     */
    public JSONObject doPost() {
        try {
            String url;
            if (httpParams!= null){
                Iterator iterator = httpParams .keySet().iterator();
                StringBuilder builder = new StringBuilder();
                builder.append("?");
                while(iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = httpParams .get(key);
                    builder.append(key);
                    builder.append("=");
                    builder.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    if (iterator.hasNext())
                        builder.append("&");
                }
                url = urlPath+builder.toString();
            }else {
                url = urlPath;
            }
            HttpPost httpRequest = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject jsonObject;
            if (body != null) {
                String data = gson.toJson(body);
                // Sending the body through Gson and then org.json makes each top-level key one
                // form field. getString turns numbers and booleans into their text.
                jsonObject = new JSONObject(data);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = String.valueOf(it.next());
                    String value = jsonObject.getString(key);
                    params.add(new BasicNameValuePair(key, value));
                }
            }
            // The form fields are URL-encoded as GBK, unlike the UTF-8 query string.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "GBK"));
            HttpClient client = buildSecureHttpClient();
            try {
                HttpResponse httpResponse = client.execute(httpRequest);
                String returnString = EntityUtils.toString(httpResponse.getEntity());
                mResponse = new JSONObject(returnString);
            } finally {
                // The connection manager shuts down after each call, so a client is never reused.
                client.getConnectionManager().shutdown();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mResponse;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Runs on the UI thread after doInBackground and passes respondCode, not the task's
        // integer result.
        if (mCallback != null)
            mCallback.onFinishRequest(respondCode, mResponse);
        super.onPostExecute(integer);
    }

    /**
     * Sockets come from a TLS SSLContext initialized with default key and trust managers, so
     * certificate checks use the platform's defaults rather than the empty store given to super.
     * Layered sockets are checked against the host name with the factory's verifier, which throws
     * on a mismatch.
     */
    private static class SSLSocketFactoryEx extends SSLSocketFactory {
        /**
         * Field initializers run after super(truststore) returns, so the context exists before the
         * constructor calls init on it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");
        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }
    }
}
