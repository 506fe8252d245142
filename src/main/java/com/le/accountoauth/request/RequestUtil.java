/*
 * Builds the account server's OAuth calls: exchanging an authorization code for an access token,
 * fetching user info, and refreshing a token. Each request method first checks for an active
 * network, then fills a HashMap of fields and starts an HttpsRequest. The JSON reply arrives later
 * through the callback on the main thread. A true result, or a non-null task, only means the
 * request was started.
 */
package com.le.accountoauth.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.request.HttpsRequest.RequestCallbackForHttps;

import java.util.HashMap;

public class RequestUtil {

  
    /**线上SERVER*/ 	 	 
    private static final String SERVER_URL = "https://sso.accounts.example";
    
    private static final String TAG = "LeAccountOauthSDK";
    
    
    /**
     * Gives the same result as isNetworkConnected and serves as the guard at the top of each
     * request method.
     */
    public static boolean checkNetwork(Context context) {
        if (!isNetworkConnected(context)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns 0 for null or non-numeric text; "12a", for example, gives 0, which cannot be told
     * apart from a real zero.
     */
    public static int safeInteger(String source) {
        int i = 0;
        try {
            i = Integer.parseInt(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 通过code换取access_token网络请求
     * 
     * */

    public static boolean getAccessTokenFromServer(final RequestCallbackForHttps callback, final Context context,
            String appId, String secretKey, String code, String redirectUri) {
        if (!checkNetwork(context))
            return false;

        HashMap<String, Object> body = new HashMap<String, Object>();
        // With an empty code no fields are added, and the POST still goes out with an empty form.
        if (!TextUtils.isEmpty(code)) {
            body.put("client_id", appId);
            body.put("client_secret", secretKey);
            body.put("code", code);
            body.put("redirect_uri", redirectUri);
        }

        // The fields travel as a POST form. execute is AsyncTask's, so this call belongs on the
        // main thread, and true is returned before any reply.
        new HttpsRequest(callback, SERVER_URL + "/oauthopen/accesstoken", null, body, HttpsRequest.Method.POST)
                .execute(new Void[]{ null });
        return true;
    }
    
    /**
     * 从网络请求数据
     * 
     * */
    public static boolean getUserBasicInfoFromServer(final RequestCallbackForHttps callback, final Context context,
            String appId, String uid, String accessToken) {
    	if (!checkNetwork(context))
            return false;

        HashMap<String, Object> body = new HashMap<String, Object>();//设置请求信息
        
        // Scope user_higher_show selects the usertop endpoint; any other scope selects userbasic.
        String strApi = (LeAccountOauthSDK.getInstance().getAppScope().equals("user_higher_show")) ? "usertop"
                : "userbasic";
        
        strApi = "/oauthopen/" + strApi;//请求url

        
        if (!TextUtils.isEmpty(appId)) {
              body.put("client_id", appId);
              body.put("uid", uid);
              body.put("access_token", accessToken);
        }
        // Although the map is named body, it is passed as query parameters, so client_id, uid and
        // access_token travel in the URL of a GET.
        new HttpsRequest(callback, SERVER_URL+strApi, body, null, HttpsRequest.Method.GET).execute(new Void[] { null });
        return true;
    }
    
    /**
     * Sends the same request as getUserBasicInfoFromServer but returns the started task so the
     * caller can keep or cancel it; without a network it returns null.
     */
    public static HttpsRequest getUserBasicInfoRequestFromServer(final RequestCallbackForHttps callback, final Context context,
            String appId, String uid, String accessToken) {
    	HttpsRequest request = null;
    	if (!checkNetwork(context))
            return null;

        HashMap<String, Object> body = new HashMap<String, Object>();//设置请求信息
        
        String strApi = (LeAccountOauthSDK.getInstance().getAppScope().equals("user_higher_show")) ? "usertop"
                : "userbasic";
        
        strApi = "/oauthopen/" + strApi;//请求url

        
        if (!TextUtils.isEmpty(appId)) {
              body.put("client_id", appId);
              body.put("uid", uid);
              body.put("access_token", accessToken);
        }
        request = new HttpsRequest(callback, SERVER_URL+strApi, body, null, HttpsRequest.Method.GET);
        request.execute(new Void[] { null });
        return request;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return ni != null ? ni.isAvailable() : false;

    }
    
    public static boolean refreshAccessToken(final RequestCallbackForHttps callback, final Context context,
            String appId, String uid, String accessToken) {
        if (!checkNetwork(context))
            return false;

        HashMap<String, Object> body = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(appId)) {
            body.put("client_id", appId);
            body.put("uid", uid);
            // The value passed in as accessToken is what the server receives under refreshtoken.
            body.put("refreshtoken", accessToken);
            // redirect_uri is fixed here, whereas getAccessTokenFromServer takes it from the
            // caller.
            body.put("redirect_uri", "https://sso.accounts.example/oauth_default.html");
        }

        new HttpsRequest(callback, SERVER_URL + "/oauthopen/refreshtoken", null, body, HttpsRequest.Method.POST)
                .execute(new Void[] { null });
        return true;
    }

}
