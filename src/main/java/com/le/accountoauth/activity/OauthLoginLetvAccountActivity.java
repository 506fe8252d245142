/*
 * Runs the OAuth login page for the SDK inside a WebView and turns the final redirect into a call
 * to AccountLoginUtil. The authorize URL is built from the SDK's app id and scope. The
 * WebViewClient watches each navigation, and onPageFinished hands over the token once and closes
 * the screen. mLoadUrl and mBackUrl form a hand-kept history of SSO pages: the client pushes onto
 * mLoadUrl, and the forward, back and refresh buttons move entries between the two lists. A layout
 * listener hides the button bar while the soft keyboard takes up the screen.
 */
package com.le.accountoauth.activity;

import cn.elreza.ko.net.ServerConfigsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.request.RequestUtil;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class OauthLoginLetvAccountActivity extends OauthBaseActivity {
    private final String TAG = "LeAccountOauthSDK";
    private WebView otherAccountView;
    /**
     * Back stack of recorded SSO pages; the last entry is the page being shown, and the back
     * button is enabled only while it holds more than one entry.
     */
    private List<String> mLoadUrl = new ArrayList<String>();
    /**
     * Pages popped off mLoadUrl by backPressEvent; forward reloads the last one and pushes it back
     * onto mLoadUrl.
     */
    private List<String> mBackUrl = new ArrayList<String>();
    private boolean mIsUseLocal = false;
    /**
     * Counts token hand-offs so that onPageFinished starts the loading activity only once, even if
     * the redirect page finishes loading twice.
     */
    private int mGetgetAccessToken = 0;
    private LeAccountOauthSDK accountOauthSDK = LeAccountOauthSDK.getInstance();
    private View mBtnBar;
    private View mForward;
    private View mBack;
    private View mRefresh;
    private Context mContext;
    /**
     * Network state recorded in onPause. It starts true, so the first onStart refreshes only when
     * the device is offline.
     */
    private boolean mPauseCon = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(ResourceUtil.getLayoutResource(this, "le_oauth_le_other_account"));
        setupView();
    }

    private void setupView(){
        otherAccountView = (WebView)findViewById(ResourceUtil.getIdResource(this, "other_accoint_webview"));
        {
            View view = findViewById(ResourceUtil.getIdResource(this, "backIcon"));
            // Notifies the SDK callback, if one is set, before closing, the same way backEvent
            // does when there is no history to go back through.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (accountOauthSDK.getCallback()!=null)
                        accountOauthSDK.getCallback().onOauthBackClick();
                    OauthLoginLetvAccountActivity.this.finish();
                }
            });
            TextView titleView = (TextView)findViewById(ResourceUtil.getIdResource(this, "titleText"));
            titleView.setText(getString(ResourceUtil.getStringResource(this, "le_oauth_login_le_account")));

        }
        final WebView webView = otherAccountView;
        WebChromeClient webChromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        WebSettings settings = otherAccountView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString("letv.client");
        settings.setBuiltInZoomControls(true);
        // A page opened with loadUrl is not recorded in mLoadUrl here; only links that pass
        // through MyWebViewClient.shouldOverrideUrlLoading are pushed.
        otherAccountView.loadUrl(getLoadUrl());

        //按键
        {
            mBtnBar = findViewById(ResourceUtil.getIdResource(this, "btnBar"));
            // The bar stays hidden until a page finishes loading or the layout listener shows it.
            mBtnBar.setVisibility(View.GONE);
            mForward = findViewById(ResourceUtil.getIdResource(this, "forward"));
            mBack = findViewById(ResourceUtil.getIdResource(this, "back"));
            mRefresh = findViewById(ResourceUtil.getIdResource(this, "refresh"));
            mForward.setEnabled(false);
            mBack.setEnabled(false);
            // Example: with mLoadUrl [A,B] and mBackUrl [C], pressing forward loads C and leaves
            // [A,B,C] and []. Forward is then disabled and back stays enabled.
            mForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int indexUrl = mBackUrl.size();
                    if (indexUrl > 0){
                        String addUrl = mBackUrl.get(indexUrl-1);
                        otherAccountView.loadUrl(addUrl);
                        mLoadUrl.add(addUrl);
                        mBackUrl.remove(indexUrl-1);
                        if (mBackUrl.size() == 0){
                            mForward.setEnabled(false);
                        }
                        if (mLoadUrl.size() > 1) {
                            mBack.setEnabled(true);
                        }
                    }
                }
            });
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backPressEvent();
                }
            });
            mRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshPressEvent();
                }
            });
        }
        final View activityRootView = findViewById(ResourceUtil.getIdResource(this, "rootLayout"));
        // The root view height minus the content height is taken as the soft keyboard. A
        // difference over 100 pixels hides the bar, and anything smaller shows it.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) {
                            mBtnBar.setVisibility(View.GONE);
                        } else {
                            mBtnBar.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }


    final class MyWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view,String url) {
            // For sms: links the number after the first colon goes to the messaging app with an
            // empty body. Returning true keeps the WebView from loading the link.
            if (url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+url.substring(url.indexOf(":")+1)));
                intent.putExtra("sms_body", "");
                startActivity(intent);
            }
            else if(url.startsWith("tel:"))
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+url.substring(url.indexOf(":")+1)));
                startActivity(intent);
            }
            else {
                // Only SSO http pages are recorded. A new link followed while history is at its
                // first page drops any forward entries, as a browser does.
                if (url.startsWith("http://sso.account.example/")) {
                    if (mLoadUrl.size() == 1 && mBackUrl.size() > 0) {
                        mBackUrl.clear();
                        mForward.setEnabled(false);
                    }
                    mLoadUrl.add(url);
                }
                // The password-reset success page closes the screen after 2 seconds. Removing the
                // callback first keeps only one pending finish.
                if (url.equals("http://sso.account.example/user/appResetPwd?is_success=1")){
                    delayHandler.removeCallbacks(delayRunnable);
                    delayHandler.postDelayed(delayRunnable, 2000);
                }
                if (mLoadUrl.size() > 1){
                    mBack.setEnabled(true);
                }
                // false lets the WebView load the URL itself.
                return false;
            }
            return true;
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // The token is everything after the first '=' in the redirect URL. For example,
            // "...oauth_default.html?code=abc" gives "abc".
            if(url.startsWith("https://sso.account.example/oauth_default.html?")){
                if(mGetgetAccessToken == 0){
                    mGetgetAccessToken ++;
                    String token = url.substring(url.indexOf("=")+1);
                    Log.e(TAG, "getAccessToken");
                    AccountLoginUtil.startLoadingActivity(mContext, token, null);
                    finish();
                }
            }else if(url.startsWith("http://sso.account.example/oauth/qqcallback?")){
                int error = ResourceUtil.getStringResource(OauthLoginLetvAccountActivity.this.mContext, "le_oauth_login_error");
                Toast.makeText(OauthLoginLetvAccountActivity.this.mContext, error, Toast.LENGTH_LONG).show();
            }
            // The button bar is shown after any page finishes, even if the keyboard listener hid
            // it earlier.
            if (mBtnBar.getVisibility() == View.GONE)
                mBtnBar.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    };

    /**
     * The base URL goes through ServerConfigsManager.onSettingHost with the userServer setting.
     * The fixed query leaves state empty and redirects to the default page that onPageFinished
     * looks for.
     */
    private String getLoadUrl(){
        String url = ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().userServer,
                "https://sso.account.example/oauthopen/authorize");
        url += "?display=mobile";
        url += "&client_id=" + accountOauthSDK.getAppId();
        url += "&force_login=1";
        url += "&state=";
        url += "&response_type=code";
        url += "&scope=" + accountOauthSDK.getAppScope();
        url += "&redirect_uri=https://sso.account.example/oauth_default.html";
        return url;
    }

    /**
     * Reloads the top of mLoadUrl, or the authorize page when nothing has been recorded yet.
     */
    private void refreshPressEvent(){
        int indexUrl = mLoadUrl.size();
        if (indexUrl > 0){
            String loadUrl = mLoadUrl.get(indexUrl-1);
            otherAccountView.loadUrl(loadUrl);
        }else {
            otherAccountView.loadUrl(getLoadUrl());
        }
    }

    /**
     * Example: mLoadUrl [A,B,C] loads B and leaves mLoadUrl [A,B] with mBackUrl [C]; back stays
     * enabled. A second press loads A and disables back. Callers reach this only with at least two
     * entries, through backEvent's check or the enabled back button.
     */
    private void backPressEvent(){
        int indexUrl = mLoadUrl.size();
        if (indexUrl > 0){
            String goUrl = mLoadUrl.get(indexUrl - 2);
            otherAccountView.loadUrl(goUrl);
            mBackUrl.add(mLoadUrl.get(indexUrl-1));
            mLoadUrl.remove(indexUrl-1);
            if (!mForward.isEnabled())
                mForward.setEnabled(true);
            if (mLoadUrl.size() <= 1) {
                mBack.setEnabled(false);
            }
        }
    }

    /**
     * System back walks the recorded history when it can. Otherwise it notifies the callback and
     * closes.
     */
    private void backEvent(){
        int indexUrl = mLoadUrl.size();
        if (indexUrl > 1){
            backPressEvent();
        }else {
            if (accountOauthSDK.getCallback()!=null)
                accountOauthSDK.getCallback().onOauthBackClick();
            OauthLoginLetvAccountActivity.this.finish();
        }
    }


    @Override
    public void onBackPressed() {
        backEvent();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item closes the screen without notifying the SDK callback.
                finish();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads when connectivity differs from what was recorded at the last pause. For example,
        // being offline at pause and online now reloads the current page.
        if (RequestUtil.isNetworkConnected(mContext)!=mPauseCon){
            refreshPressEvent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPauseCon = RequestUtil.isNetworkConnected(mContext);
    }

    Handler delayHandler = new Handler();
    /**
     * Run by the reset-success branch in shouldOverrideUrlLoading to close the screen after the
     * delay.
     */
    Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayHandler.removeCallbacks(delayRunnable);
            finish();
        }
    };
}
