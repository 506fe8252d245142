/*
 * Shows a titled web page in a download-capable WebView, with back, forward and refresh buttons in
 * a bottom bar. Callers open it through start or startWithLoginCheck, which put the webUrl and
 * webTitle extras. onCreate calls initActionBar, which sets the title and builds the WebView, then
 * clears cookies, turns off caching and loads the URL. DownloadPageClient keeps the bottom buttons
 * in step with page loads: they are disabled when an http page starts and enabled again on finish,
 * timeout or error. Network changes reported by the base activity either show a failure view or
 * reload the page once the network is back.
 */
package cn.elreza.ko.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import android.support.v4.content.ContextCompat;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.DownloadLayoutWebView2;
import cn.elreza.widgets.DownloadListBottomTitle;
import cn.elreza.widgets.DownloadWebChromeClient;

public class WebViewActivity extends KoCoreBaseActivity implements View.OnClickListener {

    private static final Logger LOG = Logger.getLogger(WebViewActivity.class);
    /**
     * 主页面跳转
     */
    public static void start(Activity activity, String webTitle, String webUrl) {
        // Opens the page with no network or login check, using the same extras that
        // startWithLoginCheck uses.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("webTitle", webTitle);
        activity.startActivity(intent);
    }

    /**
     * 需要帐号
     */
    public static void startWithLoginCheck(final KoCoreBaseActivity activity, final String webTitle, final String webUrl, boolean needLogin) {
        // A null activity makes this a no-op. When needLogin is true, the page opens only if the
        // network is up, a user is logged in and auto-login succeeds.
        if (activity != null) {
            if (needLogin) {
                NetWorkManager netManager = NetWorkManager.getInstance();
                boolean isNetworkAvailable = netManager.hasNetwork();
                if (isNetworkAvailable) {
                    final UserAccountManager accountManager = UserAccountManager.getInstance();
                    if (accountManager.isLogin()) {
                        // The loading view is shown until the login callback runs, and it is
                        // hidden on both the success and the error branch.
                        activity.showShankLoading(false, null);
                        activity.autoLoginWithCallback(new KoCoreBaseActivity.LoginResultListener(activity) {
                            @Override
                            public void onAccountOperateResult(int errorCode, String errorMessage) {
                                // Error code 0 means auto-login succeeded, so the page is opened.
                                // Any other code goes to onAccountError.
                                if (errorCode == 0) {
                                    activity.hideShankLoading();
                                    Intent intent = new Intent(activity, WebViewActivity.class);
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("webTitle", webTitle);
                                    activity.startActivity(intent);
                                } else {
                                    activity.onAccountError(errorCode, errorMessage);
                                    activity.hideShankLoading();
                                }
                            }
                        });
                    } else {
                        // No user is logged in, so no page opens and only the tip is shown.
                        activity.showTips(0);
                    }
                } else {
                    ToastUtils.showToast(activity, activity.getString(R.string.ko_network_connect_fail));
                }
            } else {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("webTitle", webTitle);
                activity.startActivity(intent);
            }
        }
    }

    //    内容区域
    private LinearLayout contentLayout;
    public DownloadLayoutWebView2 webView;
    private DownloadListBottomTitle bottomTitle;
    private String url;
    private String title;

    private void loadPage(String url) {
        // A null or empty URL shows a toast. A non-empty URL with a null webView does nothing.
        if (!TextUtils.isEmpty(url)) {
            if (webView != null) {
                webView.loadUrl(url);

            }
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.ko_url_is_null);
        }
    }

    @Override
    protected final void onNetworkStateChanged(boolean isNetworkAvailable) {
        super.onNetworkStateChanged(isNetworkAvailable);
        // A reload happens only when the failure view was visible, so a network change while the
        // page is showing normally does not reload it.
        if (!isNetworkAvailable) {
            showNetworkFail();
        } else {
            if (isNetworkFailShown()) {
                hideNetworkFail();
                loadPage(url);
            }
        }
    }

    @Override
    @SuppressLint("addJavascriptInterface")
    protected final void initActionBar() {
        super.initActionBar();
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionBar.setBackgroundColor(ContextCompat.getColor(WebViewActivity.this, R.color.transparent));
        updateActionBarTitle("");
        // With no title extra, the action bar gets a default title. Two specific channel values
        // each get their own string resource, and every other channel gets the app name.
        title = getIntent().getStringExtra("webTitle");
        if (TextUtils.isEmpty(title)) {
            if ("BaiduAssistant".equals(AppUtils.getKOChannel(WebViewActivity.this))) {
                actionBar.setActionBarTitle(getString(R.string.ko_home_activity_title_name2));
            } else if ("BaiduPlugin".equals(AppUtils.getKOChannel(WebViewActivity.this))) {
                actionBar.setActionBarTitle(getString(R.string.ko_home_activity_title_name));
            } else {
                actionBar.setActionBarTitle(getString(R.string.ko_app_name));
            }

        } else {
            // Opening a page whose title equals the ko_home_user_ribune string reports mission
            // RequestKey(5) before the title is set.
            if (title.equals(getString(R.string.ko_home_user_ribune))) {
                MissionManager.getInstance().reportMission(new RequestKey(5), false);
            }
            actionBar.setActionBarTitle(title);

        }
        actionBar.setBackButtonListener(true, this);

        contentLayout = (LinearLayout) findViewById(R.id.webViewcontent);
        // The WebView is created here, not in onCreate. So initActionBar must run before any code
        // that touches webView, and onCreate calls it right after setContentView.
        webView = new DownloadLayoutWebView2(WebViewActivity.this);
        contentLayout.addView(webView);

        webView.setWebViewClient(new DownloadPageClient());
        webView.setWebChromeClient(new DownloadWebChromeClient(WebViewActivity.this, webView) {

            // The empty override means the parent DownloadWebChromeClient's onReceivedTitle never
            // runs for this page.
            @Override
            public void onReceivedTitle(WebView view, String titles) {
            }

        });

        hideNetworkFail();
        bottomTitle = (DownloadListBottomTitle) findViewById(R.id.download_layout_bottom_title);
        bottomTitle.setBackClickListener(this);
        bottomTitle.setNextClickListener(this);
        bottomTitle.setRefreshClickListener(this);
    }

    @Override
    protected final void onRetryRequested() {
        loadPage(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and closes the activity only when there is no page
        // left to go back to.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        DownloadLayoutWebView2 currentWebView = null;

        // The clicked view is compared by identity with the bar's back, next and refresh views.
        // Any other view is ignored.
        if (bottomTitle.getBackClickView() == v) {
            currentWebView = webView;
            if (currentWebView != null && currentWebView.canGoBack()) {
                currentWebView.goBack();
            }
        } else if (bottomTitle.getNextClickView() == v) {
            currentWebView = webView;
            if (currentWebView != null && currentWebView.canGoForward()) {
                currentWebView.goForward();
            }
        } else if (bottomTitle.getRefreshClickView() == v) {
            currentWebView = webView;
            if (currentWebView != null) {
                currentWebView.reload();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so that the base activity's onCreate sees false.
        suppressDeviceInit = false;
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        NetWorkManager netManager = NetWorkManager.getInstance();
        boolean isNetworkAvailable = netManager.hasNetwork();

        // When there is no network, only a toast is shown; layout, WebView setup and loading still
        // go ahead.
        if (!isNetworkAvailable) {
            ToastUtils.showToast(WebViewActivity.this, R.string.ko_network_not_available);
        }
        setContentView(R.layout.webviewactivity);
        initActionBar();

        // All cookies are removed each time the activity is created, so every page starts without
        // a session cookie.
        CookieSyncManager.createInstance(WebViewActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync(); // 刷新

        Intent intent = getIntent();
        if (intent.hasExtra("webUrl")) {
            // The URL is loaded only when the extra exists and is non-empty; otherwise the WebView
            // stays blank.
            if (intent.getStringExtra("webUrl").length() > 0) {
                url = intent.getStringExtra("webUrl");
                LOG.d("loadurl:" + url);

                // Pages ending in "treaty_yhxy.html" get 250 percent text zoom, and
                // setInitialScale(0) leaves the initial scale at the WebView default.
                if (url.endsWith("treaty_yhxy.html")) {
                    webView.getSettings().setTextZoom(250);
                    webView.setInitialScale(0);
                }
                // Cache, app cache and saved passwords are turned off, so each page load fetches
                // fresh content.
                webView.clearCache(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setSavePassword(false);
                loadPage(url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The clients are detached before destroy so that no callback reaches this activity while
        // the WebView is being torn down.
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.destroy();
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        setWebViewWindowManager(getWindowManager());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The failure view is shown on every resume. A later onNetworkStateChanged(true) then
        // hides it and reloads url.
        showNetworkFail();
        super.onResume();
    }

    private final class DownloadPageClient extends DownloadLayoutWebView2.DownloadWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // For any http or https page, all three buttons are disabled until onPageFinished or
            // onPageTimeOut turns them on again.
            if (url.startsWith("http")) {
                if (bottomTitle != null) {
                    bottomTitle.setBackEnabled(false);
                    bottomTitle.setNextEnabled(false);
                    bottomTitle.setRefreshEnabled(false);

                    // When the history has a forward entry but no back entry, the activity closes
                    // itself.
                    if (!webView.canGoBack() && webView.canGoForward()) {
                        finish();
                    }
                }
            }

            if ("http://forum.arcade.example/member.php?mod=logging&action=login&loginsubmit=yes&loginhash=Lt5QZ&mobile=2".equals(url)) {
                if (bottomTitle != null) {
                    bottomTitle.setBackEnabled(false);
                    bottomTitle.setNextEnabled(false);
                    bottomTitle.setRefreshEnabled(false);

                    if (!webView.canGoBack() && webView.canGoForward()) {
                        finish();
                    }
                }
            }
        }

        @Override
        public void onPageTimeOut(String url) {
            // Back and next are only ever turned on here, depending on the history; they are never
            // turned off. Refresh is always turned on.
            if (bottomTitle != null && webView != null) {
                if (webView != null && webView.canGoBack()) {
                    bottomTitle.setBackEnabled(true);
                }

                if (webView != null && webView.canGoForward()) {
                    bottomTitle.setNextEnabled(true);
                }

                bottomTitle.setRefreshEnabled(true);
            }
        }

        @Override
        public void onPageFinished(String url) {
            if (bottomTitle != null && webView != null) {
                if (webView.canGoBack()) {
                    bottomTitle.setBackEnabled(true);
                }

                if (webView.canGoForward()) {
                    bottomTitle.setNextEnabled(true);
                }
                bottomTitle.setRefreshEnabled(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // After a load error only refresh is enabled again; back and next keep whatever state
            // onPageStarted left them in.
            bottomTitle.setRefreshEnabled(true);
        }
    }

}
