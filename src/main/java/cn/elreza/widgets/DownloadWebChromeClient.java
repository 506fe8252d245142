/*
 * Base Chrome client that drives DownloadLayoutWebView2's progress bar from page load progress and
 * leaves title handling to subclasses. It holds the view weakly.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.elreza.ko.mobile.arenalibrary.R;

import java.lang.ref.WeakReference;

public abstract class DownloadWebChromeClient extends WebChromeClient {
    /**
     * Weak so the client does not keep the WebView alive.
     */
    private WeakReference<DownloadLayoutWebView2> mWrf = null;
    private Context mContext;

    public DownloadWebChromeClient(Context context, DownloadLayoutWebView2 downloadLayoutWebView) {
        super();
        mWrf = new WeakReference<DownloadLayoutWebView2>(downloadLayoutWebView);
        mContext = context;
    }

    @Override
    public abstract void onReceivedTitle(WebView view, String title);

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        DownloadLayoutWebView2 downloadLayoutWebView = mWrf.get();
        // Once the view has timed out, late progress is ignored so the bar stays completed.
        if (null == downloadLayoutWebView || downloadLayoutWebView.mIsLoadwebTimeOut) {
            return;
        }
        // At 100 the bar is filled and faded out. At any lower value an in-progress fade is
        // cancelled and the bar shown again, so a new load after a finished one reappears.
        if (newProgress == 100) {
            downloadLayoutWebView.progressbar.setProgress(newProgress);
            downloadLayoutWebView.progressbar.clearAnimation();
            downloadLayoutWebView.progressbar.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ko_alpha_out));
            downloadLayoutWebView.progressbar.getAnimation().start();
        } else {
            downloadLayoutWebView.progressbar.clearAnimation();
            downloadLayoutWebView.progressbar.setVisibility(View.VISIBLE);
            downloadLayoutWebView.progressbar.setProgress(newProgress);
        }
    }
}
