/*
 * Shows a web page inside the SDK with its own navigation bar. onCreate reads a title and a URL
 * from the launching intent, then setupActionDetailView wires up the WebView, the title text and
 * the close, back, forward and refresh buttons. Links tapped in the page load in the same WebView.
 * The back and forward buttons are enabled from the WebView's history whenever a page starts or
 * the history changes. The hardware back key steps through that history before it closes the
 * activity.
 */
package com.le.legamesdk.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.legamesdk.utils.StringUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

public class ActionDetailWebActivity extends Activity {
	private LeLogUtil log = LeLogUtil.getInstance("ActionDetailWebActivity");

	private View mClose;
	private View mBack;
	private View mForward;
	private View mRefresh;
	private WebView mActionWebView;
	
	/**
	 * Optional heading from the intent extra "title"; it is replaced by the page's own title once
	 * one is received.
	 */
	private String title;     
	/**
	 * Start address from the intent extra "url"; nothing is loaded when it is null or fails
	 * StringUtil.isNotNull.
	 */
	private String url;    

	
	/**
	 * 渲染view
	 */
	private void setupActionDetailView() {
		// The button bar holds the close, back, forward and refresh views looked up further down;
		// it is forced visible here.
		LinearLayout linearLayout=(LinearLayout) findViewById(ResourceUtil
				.getIdResource(this, "btnBar"));
		linearLayout.setVisibility(View.VISIBLE);

		mActionWebView = (WebView) findViewById(ResourceUtil.getIdResource(this,
				"other_accoint_webview"));
		final TextView titletext = (TextView) findViewById(ResourceUtil
				.getIdResource(this, "titleText"));
		// An empty or missing title leaves the layout's own text in place until onReceivedTitle
		// fires.
		if (!TextUtils.isEmpty(title)) {
			titletext.setText(title);
		}
		mActionWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

			public void onReceivedTitle(WebView view, String _title) {
				super.onReceivedTitle(view, _title);
				// Uses view.getTitle() rather than the argument, so the heading shows whatever
				// title the WebView currently holds.
				titletext.setText(view.getTitle());
			}
		});

		mActionWebView.setWebViewClient(new WebViewClient() {

			// Returning true after loadUrl keeps navigation inside this WebView; an empty URL
			// returns false and leaves the WebView to handle it by default.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				if (StringUtil.isNotNull(url)) {
					view.loadUrl(url);
					ret = true;
				}
				return ret;
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so such a page is never shown.
				handler.cancel();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The button states are refreshed on each page start; doUpdateVisitedHistory
				// repeats the same check so the buttons also follow history updates.
				mBack.setEnabled(mActionWebView.canGoBack());
				mForward.setEnabled(mActionWebView.canGoForward());
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				mBack.setEnabled(mActionWebView.canGoBack());
				mForward.setEnabled(mActionWebView.canGoForward());
			}
		});

		WebSettings webSettings = mActionWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		// A cached copy is used whenever one exists, even an expired one, and the network is used
		// only on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		// Loading starts before mBack and mForward are looked up below; the page callbacks that
		// enable them rely on those fields being set by the time they fire.
		if (StringUtil.isNotNull(url)) {
			mActionWebView.loadUrl(url);
		}
		mClose = findViewById(ResourceUtil.getIdResource(this, "backIcon"));
		mBack = findViewById(ResourceUtil.getIdResource(this, "back"));
		mForward = findViewById(ResourceUtil.getIdResource(this, "forward"));
		mRefresh = findViewById(ResourceUtil.getIdResource(this, "refresh"));
		
		// Both start disabled because a fresh WebView has no history; the page callbacks enable
		// them later.
		mBack.setEnabled(false);
		mForward.setEnabled(false);

		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen outright, whatever history exists, unlike the back key.
				finish();
			}

		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionWebView.canGoBack()){
					mActionWebView.goBack();
				}
			}
		});

		mForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionWebView.canGoForward()){
					mActionWebView.goForward();
				}
			}
		});

		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActionWebView.reload();
			}
		});
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Steps back through the page history first, and finishes only when there is no earlier
		// page.
		if(mActionWebView.canGoBack())
			mActionWebView.goBack();
		else
		    finish();
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this,
				"le_oauth_le_other_account"));
		
		//获取传递的参数
		Intent intent=getIntent();
		// Either extra may be missing and come back null; setupActionDetailView checks both before
		// using them.
		title=intent.getStringExtra("title");
		url=intent.getStringExtra("url");
		log.i("---onCreate---"+"title = "+title+" url"+url);
		// Must come after setContentView so the view lookups resolve, and after the extras are
		// read because it reads title and url once.
		setupActionDetailView();		
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
