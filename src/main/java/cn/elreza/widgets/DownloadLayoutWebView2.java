/*
 * Hosts web pages in a WebView that draws its own thin progress bar and reports a page as timed
 * out when it keeps loading too long. setWebViewClient installs an internal client that forwards
 * page start and finish to the caller's DownloadWebViewClient. On each page start it also posts a
 * delayed message to MyHandler. If onPageFinished does not cancel that message first,
 * onLoadFinishTimeOut raises mIsLoadwebTimeOut, completes and fades the bar, and calls
 * onPageTimeOut. DownloadWebChromeClient, wrapped by setWebChromeClient, drives the bar from load
 * progress and stops once the flag is set.
 */
package cn.elreza.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;

public class DownloadLayoutWebView2 extends WebView {
    private static final Logger LOG = Logger.getLogger(DownloadLayoutWebView2.class);
    /**
     * Caller's listener, stored here rather than installed directly, so only onPageStarted,
     * onPageFinished and onPageTimeOut on it are ever invoked by this view; read by the internal
     * client and by onLoadFinishTimeOut.
     */
    private DownloadWebViewClient mWebViewClient = null;
    /**
     * 进度条
     */
    public ProgressBar progressbar;
    /**
     * 网页打开超时的Handler
     */
    private MyHandler mHandler = null;
    /**
     * 网页打开一直加载的超时时间
     */
    private static final int DEFAULT_LOAD_TIME_OUT = 20 * 1000;
    /**
     * 网页是否加载超时
     */
    public boolean mIsLoadwebTimeOut = false;


    /**
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle WebView的分支构造函数
     */
    public DownloadLayoutWebView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * @param context 上下文
     * @param attrs   属性
     *                WebView的构造函数
     */
    public DownloadLayoutWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * @param context 上下文
     */
    public DownloadLayoutWebView2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * @param context 上下文
     */
    private void initView(Context context) {


        // 进度条
        progressbar = new ProgressBar(context.getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);
        // The bar and its drawable use the application context, so the bar holds no reference to
        // an Activity context.
        Drawable drawable = ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.download_webview_progressbar);
        progressbar.setProgressDrawable(drawable);
        int progressbarHigth = context.getResources().getDimensionPixelOffset(R.dimen.ko_dimen_8px);
        // WebView is an AbsoluteLayout, so the bar is placed at x=0, y=0 with full width and the
        // pixel height of the dimen resource; onScrollChanged later moves this x and y.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, progressbarHigth, 0, 0));
        addView(progressbar);
        // The WebView asks its own parent for match_parent LinearLayout params, replacing any
        // params set before construction finished.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setWebViewSettings();
        // Created last with the default constructor, so it is bound to the looper of the thread
        // that builds the view; the timeout messages posted from onPageStarted run there.
        mHandler = new MyHandler(this);
    }

    /**
     * Contract for page events; subclasses get only the URL on finish and timeout, and finish is
     * not delivered once a timeout has fired for the current load.
     */
    public abstract static class DownloadWebViewClient extends WebViewClient {
        /**
         * 网页止于加载完成的回调
         *
         * @param url 网址
         */
        public abstract void onPageFinished(String url);

        /**
         * 网页开始加载的回调
         *
         * @param view    视图控件
         * @param url     网址
         * @param favicon 网页图标
         */
        @Override
        public abstract void onPageStarted(WebView view, String url, Bitmap favicon);

        /**
         * 网页加载超时的回调
         *
         * @param url 网址
         */
        public abstract void onPageTimeOut(String url);
    }

    private static final class MyHandler extends Handler {
        /**
         * 超时处理
         */
        public static final int WHAT_LOAD_WEB_TIMEOUT = 2;
        public static final String KEY_OPEN_WEB_URL = "OPEN_WEB_URL";
        /**
         * Weak so a pending 20-second timeout message does not keep a discarded view alive.
         */
        private WeakReference<DownloadLayoutWebView2> mWrf = null;

        public MyHandler(DownloadLayoutWebView2 downloadLayoutWebView) {
            mWrf = new WeakReference<DownloadLayoutWebView2>(downloadLayoutWebView);
        }

        @Override
        public final void handleMessage(Message msg) {
            DownloadLayoutWebView2 downloadLayoutWebView = mWrf.get();
            // The view was already collected, so the timeout is dropped with only a warning.
            if (null == downloadLayoutWebView) {
                LOG.w("MyHandler -> mDownloadLayoutWebView = null");
                return;
            }
            switch (msg.what) {
                case WHAT_LOAD_WEB_TIMEOUT:
                    // The URL was stored in the Bundle by onPageStarted when the message was
                    // posted.
                    String url = msg.getData().getString(KEY_OPEN_WEB_URL);
                    downloadLayoutWebView.onLoadFinishTimeOut(url);
                    break;

            }
        }
    }

    /**
     * @param url 网址
     *            加载超时的回调
     */
    private void onLoadFinishTimeOut(String url) {
        // Set before anything else so the pending onPageFinished and later progress callbacks in
        // DownloadWebChromeClient are ignored for this load.
        mIsLoadwebTimeOut = true;
        if (progressbar != null) {
            // The bar is forced to 100 and faded out with the same animation used for a normal
            // completion, so a timed-out page looks finished.
            progressbar.setProgress(100);
            progressbar.clearAnimation();
            progressbar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ko_alpha_out));
            progressbar.getAnimation().start();
        }
        if(mWebViewClient != null){
            mWebViewClient.onPageTimeOut(url);
        }
    }

    /**
     * webview配置信息
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setDisplayZoomControls(true); //显示缩放控件
        webSettings.setLoadWithOverviewMode(true);  // 适应手机屏幕
        webSettings.setUseWideViewPort(true); // 使用宽视口
        // 设置支持JavaScript脚本语言
        webSettings.setJavaScriptEnabled(true);
        // 允许DOM存储
        webSettings.setDomStorageEnabled(true);
        // Zoom is on and the initial scale is 80 percent, with wide viewport and overview mode so
        // wide pages fit the screen.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Removes the named JavaScript bridge object so pages cannot reach it.
        removeJavascriptInterface("searchBoxJavaBridge_");
        setInitialScale(80);
        // Every request from this view reports this fixed user agent instead of the device
        // default.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; en-ca; LG-P505R Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
    }

    @Override
    public void destroy() {
        clearDisappearingChildren();
        // A pending timeout is cancelled so it cannot fire on a destroyed view; progressbar is
        // then nulled, so onScrollChanged and onLoadFinishTimeOut skip the bar afterwards.
        mHandler.removeMessages(MyHandler.WHAT_LOAD_WEB_TIMEOUT);
        progressbar = null;
        super.destroy();

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (null != progressbar) {
            // The cast relies on initView having given the bar AbsoluteLayout params. Copying the
            // scroll offsets into x and y keeps the bar at the top of the visible area; scrolled
            // to t=600 the bar sits at y=600.
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar
                    .getLayoutParams();
            lp.x = l;
            lp.y = t;
            progressbar.setLayoutParams(lp);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * webChromeClient 业务处理
     */
    public void setWebChromeClient(final DownloadWebChromeClient webChromeClient) {

        if (webChromeClient != null) {
            // The caller's client is wrapped rather than installed, so only progress and title
            // events reach it; progress is forwarded before the base call, title after it.
            super.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (webChromeClient != null) {
                        webChromeClient.onProgressChanged(view, newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);

                    if (webChromeClient != null) {
                        webChromeClient.onReceivedTitle(view, title);
                    }
                }
            });
        } else {
            // Passing null removes any Chrome client, which stops progress bar updates.
            super.setWebChromeClient(null);
        }
    }

    /**
     * @param webViewClient 网络页面的监听动作
     */
    public void setWebViewClient(DownloadWebViewClient webViewClient) {
        // Only the first call installs the wrapper. A call while a client is set clears both the
        // stored client and the WebView's client, whatever argument is passed. A first call with
        // null still installs the wrapper, so timeouts run with nothing notified.
        if (mWebViewClient == null) {
            mWebViewClient = webViewClient;
            super.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Finishing cancels the pending timeout, so a page done within 20 seconds
                    // never reaches onLoadFinishTimeOut.
                    mHandler.removeMessages(MyHandler.WHAT_LOAD_WEB_TIMEOUT);
                    // After a timeout the caller already got onPageTimeOut, so the late finish is
                    // not reported.
                    if (null != mWebViewClient && !mIsLoadwebTimeOut) {
                        mWebViewClient.onPageFinished(url);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // These bridge names are removed at every page start, before the page's
                    // scripts run.
                    removeJavascriptInterface("accessibility");
                    removeJavascriptInterface("accessibilityTraversal");
                    if (null != mWebViewClient) {
                        mWebViewClient.onPageStarted(view, url, favicon);
                    }
                    // Each start cancels any earlier timer and clears the flag, so in a redirect
                    // chain only the last started URL is timed, from its own start.
                    mHandler.removeMessages(MyHandler.WHAT_LOAD_WEB_TIMEOUT);
                    mIsLoadwebTimeOut = false;
                    Message msg = new Message();
                    msg.what = MyHandler.WHAT_LOAD_WEB_TIMEOUT;
                    Bundle data = new Bundle();
                    data.putString(MyHandler.KEY_OPEN_WEB_URL, url);
                    msg.setData(data);
                    // Fires DEFAULT_LOAD_TIME_OUT (20,000 ms) after this start unless
                    // onPageFinished or destroy removes it first.
                    mHandler.sendMessageDelayed(msg, DEFAULT_LOAD_TIME_OUT);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView itself load every navigated URL in place.
                    return false;
                }
            });
        } else {
            mWebViewClient = null;
            super.setWebViewClient(null);
        }
    }
}
