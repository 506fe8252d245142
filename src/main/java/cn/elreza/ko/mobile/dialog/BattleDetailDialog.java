/*
 * Shows a web page in a full-screen dialog. The constructor inflates the layout and configures the
 * WebView. A caller then calls initView to attach that layout and loadURL to start loading, and
 * show stretches the window across the screen. Both buttons close the dialog, and a touch released
 * to the left of or below the content panel closes it too.
 */
package cn.elreza.ko.mobile.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.tv.dialogs.KoTvBaseDialog;

/**
 * 对战详情弹框
 */
public class BattleDetailDialog extends KoTvBaseDialog {

    private Context mContext;
    private WebView mWebView;
    private View mContentLyt;
    private View mRootView;

    public BattleDetailDialog(Context context) {
        this(context, R.style.PromptDialog);
    }

    public BattleDetailDialog(Context context, int theme) {
        super(context, theme);
        // Keeps the application context rather than the given one; the given context is still what
        // the next lines use for inflation and for the orientation check.
        mContext = context.getApplicationContext();
        // The inflated tree is not attached here. It becomes the dialog's content only when
        // initView runs, so showing the dialog before initView displays none of this layout.
        mRootView = LayoutInflater.from(context).inflate(R.layout.ko_battle_detail_dialog, null, false);
        mContentLyt = mRootView.findViewById(R.id.battle_detail_lyt_content);
        mWebView = (WebView) mRootView.findViewById(R.id.battle_detail_dialog_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setBackgroundColor(0);//设置背景透明
        WebSettings setting = mWebView.getSettings();
        if (context instanceof Activity && ActivityUtils.isLandscape((Activity) context)) {//适配横竖屏
            // Text shrinks to 60 percent only when the dialog is built from an Activity that is in
            // landscape; any other context keeps the default zoom.
            setting.setTextZoom(60);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书校验失败时拒绝加载
            }
        });
        mRootView.findViewById(R.id.battle_detail_dialog_btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRootView.findViewById(R.id.battle_detail_dialog_btn_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 检测触屏点是否在view左边界的右侧且在view底边之上
     * @param x x坐标
     * @param y y坐标
     * @param v view
     * @return 是否点击到了view
     */
    private boolean verifyYLocation(float x, float y, View v) {
        // Only the left and bottom edges are tested, so a point right of or above the view still
        // counts as inside. Example: a view at x=40, y=100 with height 500 rejects (200, 650)
        // because 650 > 600, but accepts (900, 20).
        return x >= v.getX() && y <= v.getY() + v.getHeight();
    }

    public void initView() {
        setContentView(mRootView);
    }

    public void loadURL(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Applied after super.show so it acts on the window that is now showing; the content
        // panel's position inside this full-screen window is what onTouchEvent compares against.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only the release of a touch is checked, so a gesture outside the panel closes the
            // dialog when the finger lifts. The event is passed on to the base class in every
            // case.
            case MotionEvent.ACTION_UP:
                //判断当前触屏的点是否在显示区域上，不在则dismiss
                if (!verifyYLocation(event.getX(), event.getY(), mContentLyt)) {
                    dismiss();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);

    }
}
