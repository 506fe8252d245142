/*
 * Runs one HTTP GET or POST to the account server on an AsyncTask background thread and hands the
 * parsed JSON reply to a callback on the main thread. The constructor resolves the URL and stores
 * the query parameters, form body and method. doInBackground then picks doPost or doGet. Each of
 * those builds a fresh client through buildSecureHttpClient, sends the request, parses the reply
 * into mResponse and shuts the client down. onPostExecute passes mResponse to the callback, and as
 * an AsyncTask each instance can be executed only once.
 */
package com.le.accountoauth.request;

import cn.elreza.ko.net.ServerConfigsManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.net.Socket;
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
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsRequest extends AsyncTask<Void, Void, Integer> {

    /** 请求方法 */
    public static class Method {
        
        /**
         * These names are compared against the method field, but only POST changes behaviour in
         * doInBackground; every other value, PUT and DELETE included, is sent as GET.
         */
        public static final String GET = "GET";
        public static final String POST = "POST";
        public static final String PUT = "PUT";
        public static final String DELETE = "DELETE";
    }

    /**
     * Called once, on the main thread, from onPostExecute. content is null whenever the request
     * failed or the reply was not a JSON object, and respondCode carries the respondCode field.
     */
    public interface RequestCallbackForHttps {

        public void onFinishRequest(int respondCode, JSONObject content);

    }

    /**
     * Sockets come from this class's own TLS context, which is initialised with the platform's
     * default trust managers. Server certificates are therefore checked against the system trust
     * store, not against the empty store handed to the superclass constructor.
     */
    private static class SSLSocketFactoryEx extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // 使用系统默认的证书校验
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system default trust anchors.
            tmf.init((KeyStore) null);

            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        /**
         * Both overrides bypass the superclass's own socket creation, so plain and layered sockets
         * alike are produced by sslContext.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

    }

    /**
     * Stays null unless a request completed and its body parsed as a JSON object; the callback
     * relies on this to tell failure apart from success.
     */
    private JSONObject mResponse;
    private String urlPath;
    private String method;
    /**
     * The query parameters are appended to the URL for both GET and POST, while body is read only
     * by doPost and sent as form fields.
     */
    private HashMap<String, Object> httpParams = null;
    private HashMap<String, Object> body = null;
    private RequestCallbackForHttps mCallback;
    private final String TAG = "LeAccountOauthSDK";

    private int respondCode;

    public HttpsRequest(RequestCallbackForHttps callback, String path, HashMap<String, Object> params,
            HashMap<String, Object> body, String method) {
        super();
        this.mCallback = callback;
        // The given path and the user server entry from ServerConfigsManager go to onSettingHost,
        // and its result is the URL that both request methods use.
        this.urlPath = ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().userServer, path);
        this.httpParams = params;
        this.body = body;
        this.method = method;
    }

    /**
     * 1.基础功能的网络连接
     * 
     * */
    private HttpClient buildHttpClient() {
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, false);
        // Both limits are 5000 ms: one for establishing the connection, the other for waiting on
        // data from the socket.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        // This client uses DefaultHttpClient's default connection setup and serves as the fallback
        // for buildSecureHttpClient.
        HttpClient httpClient = new DefaultHttpClient(params);
        return httpClient;
    }

    /**
     * 2.SSL https方式的网络连接
     * 
     * */
    private HttpClient buildSecureHttpClient() {
        DefaultHttpClient httpClient;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store; it only satisfies the SSLSocketFactory
            // constructor, because trust actually comes from SSLContext.
            trustStore.load(null, null);

            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            // Host names are checked against the certificate by the browser-compatible rules,
            // under which a wildcard name may also match deeper subdomains.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);

            SchemeRegistry registry = new SchemeRegistry();
            // Only these two schemes are registered: http on port 80 with plain sockets, and https
            // on port 443 through the custom factory.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager is needed once a scheme registry is supplied. The same
            // timeouts as buildHttpClient are set on these params.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure while setting up TLS falls back, without logging, to the client from
            // buildHttpClient, so the request still goes out.
            httpClient = (DefaultHttpClient) buildHttpClient();
        }
        return httpClient;
    }

    /**
     * 3.将字符串中的unicode转义序列还原为字符
     * 
     * */
    public static String encodingtoStr(String str) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(str)) {
            Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
            Matcher m = p.matcher(str);
            while (m.find()) {
                char ch = (char) Integer.parseInt(m.group(2), 16);
                // Every occurrence of that escape is replaced at once. The matcher keeps scanning
                // the original text, so finding an already-replaced escape again only repeats a
                // harmless replace.
                str = str.replace(m.group(1), String.valueOf(ch));
            }
        }
        return str;
    }


    public Integer doGet() {
        HttpClient client = null;
        try {
            String httpUrl;
            // Keys are added as is and values URL-encoded as UTF-8, in HashMap order. A null value
            // appears as the text "null".
            if (httpParams != null) {
                Iterator<String> iterator = httpParams.keySet().iterator();
                // With {uid=7, name=a b} the result is ?uid=7&name=a+b, in whatever order the map
                // yields; an empty but non-null map leaves the URL ending in a bare ?.
                StringBuilder builder = new StringBuilder("?");
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = httpParams.get(key);
                    builder.append(key);
                    builder.append("=");
                    builder.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    if (iterator.hasNext())
                        builder.append("&");
                }
                httpUrl = urlPath + builder.toString();
            } else {
                httpUrl = urlPath;
            }
            HttpGet getRequest = new HttpGet(httpUrl);
            // A new client is built for each request, and the finally block shuts down its
            // connection manager whether the call succeeded or failed.
            client = buildSecureHttpClient();
            HttpResponse httpResponse = client.execute(getRequest);
            HttpEntity httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);
            // A reply that is not a JSON object makes this constructor throw JSONException, which
            // returns -3 and leaves mResponse null.
            mResponse = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return -3;
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        } finally {
            if (client != null)
                client.getConnectionManager().shutdown();
        }

        // 0 means the reply parsed. onPostExecute receives this value but does not forward it to
        // the callback.
        return 0;
    }

    /**
     * 4.doInbackgrun方式的请求网络
     * 
     * */
    @Override
    public Integer doInBackground(Void... params) {
        // Any method other than POST, PUT and DELETE included, runs doGet.
        return Method.POST.equals(method) ? doPost() : doGet();
    }

    /**
     * 5.doPost方式的网络请求
     * 
     * */

    public Integer doPost() {
        HttpClient client = null;
        try {
            String httpUrl;
            // Query parameters are built exactly as in doGet, so a POST can carry both a query
            // string and a form body.
            if (httpParams != null) {
                Iterator<String> iterator = httpParams.keySet().iterator();
                StringBuilder builder = new StringBuilder("?");
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = httpParams.get(key);
                    builder.append(key);
                    builder.append("=");
                    builder.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    if (iterator.hasNext())
                        builder.append("&");
                }
                httpUrl = urlPath + builder.toString();
            } else {
                httpUrl = urlPath;
            }
            HttpPost postRequest = new HttpPost(httpUrl);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (body != null) {
                Set<String> keys = body.keySet();
                for (String key : keys) {
                    // A null value in body makes toString throw; the catch below turns that into
                    // -3 and nothing is sent.
                    params.add(new BasicNameValuePair(key, body.get(key).toString()));
                }
            }
            // Form fields are encoded as GBK, while the query values above use UTF-8. A null body
            // sends an empty form.
            postRequest.setEntity(new UrlEncodedFormEntity(params, "GBK"));

            client = buildSecureHttpClient();
            HttpResponse httpResponse = client.execute(postRequest);
            HttpEntity httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);
            mResponse = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return -3;
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        } finally {
            if (client != null)
                client.getConnectionManager().shutdown();
        }

        return 0;
    }

    /**
     * 6.请求完成后，将数据回调给调用者
     * 
     * */

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread after doInBackground. result (0 or -3) goes no further than
        // super, so the callback learns of a failure only through content being null.
        if (mCallback != null)
            mCallback.onFinishRequest(respondCode, mResponse);
        super.onPostExecute(result);
    }

}
