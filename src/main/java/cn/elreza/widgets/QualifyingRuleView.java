/*
 * Shows a web page inside an overlay that has a close button. initView builds a WebView from the
 * application context and puts it into a container from the layout. The WebView stays hidden while
 * a page loads and is shown once loading finishes. loadRule stores the URL and loads it. The close
 * button hides this view, and each time the view is made visible the stored URL is reported as a
 * stats event. onDestroy detaches the clients and destroys the WebView.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.support.stats.StatsReporter;

/**
 * 创建QualifyingRuleView
 */

public class QualifyingRuleView extends RelativeLayout implements View.OnClickListener{

    private static final Logger LOG = Logger.getLogger(QualifyingRuleView.class);

    /* WebView父内容 */
    private LinearLayout mQualifyingRuleLoadWeb = null;

    /* Web View */
    private WebView mWebView;

    /* 关闭按钮 */
    private View mQualifyOldCloseBt = null;

    /* 显示的url */
    private String url = "";

    public QualifyingRuleView(Context context) {
        super(context);
        initView(context);
    }

    public QualifyingRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QualifyingRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化
     * @param context
     */
    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_qualifying_rule, this);
        mQualifyingRuleLoadWeb = (LinearLayout)findViewById(R.id.qualifying_rule_load_web);
        // The WebView is created with the application context, not with the context that was
        // passed to this view.
        mWebView = new WebView(getContext().getApplicationContext());
        mQualifyingRuleLoadWeb.addView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String uri) {
                super.onPageFinished(view, uri);
                // Together with onPageStarted below, this keeps the page hidden from the start of
                // any load until it finishes, including loads started from links.
                mWebView.setVisibility(VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mWebView.setVisibility(GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this same WebView; returning true tells WebView that the load
                // has been handled here.
                mWebView.loadUrl(url);
                return true;
            }
        });
        //使本视图可点击，拦截点击事件
        this.setOnClickListener(null);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSavePassword(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVisibility(GONE);
        mQualifyOldCloseBt = findViewById(R.id.qualify_rule_close_bt);
        mQualifyOldCloseBt.setOnClickListener(this);
    }

    /**
     * 加载链接
     */
    public void loadRule(String url) {
        // The stored url is the value that setVisibility reports later.
        this.url = url;
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so only it hides the overlay.
        if(v == mQualifyOldCloseBt){
            this.setVisibility(GONE);
        }
    }

    /**
     * on destroy处理
     */
    public void onDestroy() {
        // The clients are cleared before destroy so that no further page callbacks reach this
        // view's listeners.
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        mWebView.removeAllViews();
        mWebView.destroy();
        mQualifyingRuleLoadWeb.removeAllViews();
    }

    /**
     * 设置关闭按钮显示与隐藏
     * @param visible
     */
    public void setCloseBtVisibility(int visible){
        mQualifyOldCloseBt.setVisibility(visible);
    }

    @Override
    public void setVisibility(int visibility) {
        // A report is sent every time the overlay becomes VISIBLE, including repeated shows, and
        // it carries the url last passed to loadRule.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            StatsReporter.getInstance();
            StatsReporter.reportEvent(url, "qualifying_rule_html");
        }
    }
}
