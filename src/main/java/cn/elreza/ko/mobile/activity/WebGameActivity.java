/*
 * Hosts a full-screen web game in a WebView and passes its payments to a native currency SDK.
 * onCreate reads the game URL, name, login user ID and token from the launch intent or from saved
 * state. It then builds the WebView with a JavaScript bridge and loads the game URL with pf,
 * userID, accessToken and sign query parameters. When the VSWebJs bridge reports a charge through
 * WebGameCallback.onChargeOrder, the order goes to toCalviLioPay. The payment outcome arrives
 * later as a FILTER_ACTION broadcast, and PayResultReceiver turns it into a paycalback call in the
 * page. Back press asks for confirmation before releasing everything and killing the ":webgame"
 * process.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.util.AppUtils;

import com.google.gson.Gson;
import com.letv.lepaysdk.utils.MD5Util;
import com.calvilio.currency.sdk.CalviLioCurrency;
import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.user.sdk.CalviLioConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public class WebGameActivity extends Activity {
    private static final Logger LOG = Logger.getLogger(WebGameActivity.class);
    /** 网页游戏url */
    public static final String INTENT_KEY_GAME_URL = "gameUrl";
    /** 网页游戏name */
    public static final String INTENT_KEY_GAME_NAME = "gameName";
    /** 网页游戏用户id */
    public static final String INTENT_KEY_USERID = "webgame_userid";
    /** 网页游戏用户token */
    public static final String INTENT_KEY_TOKEN = "webgame_token";
    /** js 与 native 交互指定方法名为 koarena.方法名 */
    public static final String WEB_JS_METHOD = "koarena";
    /** 支付结果广播Filter */
    public static final String FILTER_ACTION = "com.calvilio.currency.pay.result";
    /** 支付结果广播Filter 中 内容Key */
    public static final String INTENT_EXTRA_CHARGE_ORDER_RESULT = "ChargeOrderResult";

    /** 保存网页游戏地址 */
    private String mGameUrl;
    /** 保存网页游戏名称 */
    private String mGameName;
    /** 登录userid */
    private int mUserID;
    /** 登录token */
    private String mToken;
    /** js与 native方法交互 */
    private VSWebJs mVsWebJs;
    /** js 与native方法 回调 */
    private WebGameCallback mOnVSWebGameCallback;
    /** webview 管理类 */
    private VsWebViewClient mVsWebViewClient;
    /** webview 管理类 */
    private VsWebChromeClient mVsWebChromeClient;
    /** web 容器 */
    private RelativeLayout mWebParent;
    /** webview */
    private WebView mWebView;
    /** 支付结果广播对象 */
    private BroadcastReceiver mPayResultReceiver;


    /**
     * 跳转到网页游戏页面
     *
     * @param context 活动参数
     * @param url 网页游戏 地址
     * @param name 网页游戏 名称
     */
    public static void startWebGameActivity(Context context, String url, String name) {
        // 获取登录用户信息
        final int userId = UserAccountManager.getInstance().getLoginUserId();
        final String token = UserAccountManager.getInstance().getLoginUserToken();
        // The login user ID and token are read once, when the game is launched, and travel in the
        // intent. The activity never asks the account manager again, so a later login change does
        // not reach a game that is already open.
        Intent intent = new Intent(context, WebGameActivity.class);
        intent.putExtra(INTENT_KEY_GAME_URL, url);
        intent.putExtra(INTENT_KEY_GAME_NAME, name);
        intent.putExtra(INTENT_KEY_USERID, userId);
        intent.putExtra(INTENT_KEY_TOKEN, token);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws
        // AndroidRuntimeException if the content is already set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_webgame);

        // initIntent must run before initWebGameView, because the game URL, userID, accessToken
        // and sign are all built from the fields it fills.
        initIntent(savedInstanceState);
        initWebGameView();

        // The receiver is registered only after mWebView exists, since onPayResult writes into it.
        // It stays registered until onDestroy or releaseAll removes it.
        registerBroadcastReceiver();
    }


    /**
     * 注册支付结果
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(FILTER_ACTION);
        mPayResultReceiver = new PayResultReceiver();
        registerReceiver(mPayResultReceiver, intentFilter);
    }


    /**
     * 支付结果广播接收器
     */
    public class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (FILTER_ACTION.equalsIgnoreCase(intent.getAction())) {
                // A missing RESULT_CODE defaults to -1, so it is handled as a failure. An empty or
                // null result string drops the broadcast whatever the code is.
                int resultCode = intent.getIntExtra("RESULT_CODE", -1);
                String resultInfo = intent.getStringExtra(INTENT_EXTRA_CHARGE_ORDER_RESULT);
                if (!TextUtils.isEmpty(resultInfo)) {
                    // Code 0 means the extra is ChargeResult JSON, and only its orderID reaches
                    // the page, giving paycalback('<orderID>','0',''). Code -1 passes the raw
                    // extra text as the message with an empty order ID. Every other code is
                    // ignored.
                    if (resultCode == 0) {
                        ChargeResult chargeOrderResult = new Gson().fromJson(resultInfo, ChargeResult.class);
                        if (chargeOrderResult != null) {
                            onPayResult(chargeOrderResult.orderID, String.valueOf(resultCode), "");
                        }
                    } else if (resultCode == -1) {
                        onPayResult("", String.valueOf(resultCode), resultInfo);
                    }
                }
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values are saved under the same keys as the launch extras, so initIntent can read
        // from either source in the same way.
        outState.putString(INTENT_KEY_GAME_URL, mGameUrl);
        outState.putString(INTENT_KEY_GAME_NAME, mGameName);
        outState.putInt(INTENT_KEY_USERID, mUserID);
        outState.putString(INTENT_KEY_TOKEN, mToken);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These are the same four reads that initIntent already did in onCreate from this bundle;
        // onRestoreInstanceState runs after onStart.
        mGameUrl = savedInstanceState.getString(INTENT_KEY_GAME_URL);
        mGameName = savedInstanceState.getString(INTENT_KEY_GAME_NAME);
        mUserID = savedInstanceState.getInt(INTENT_KEY_USERID, 0);
        mToken = savedInstanceState.getString(INTENT_KEY_TOKEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KoReporter.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KoReporter.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The null check stops a second unregisterReceiver after releaseAll has already removed
        // the receiver; unregistering twice would throw IllegalArgumentException.
        if (mPayResultReceiver != null) {
            unregisterReceiver(mPayResultReceiver);
            mPayResultReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the game directly. Leaving always goes through the confirm button of
        // the exit dialog.
        showExitDialog();
    }








    /**
     * 初始化网页游戏信息
     */
    private void initIntent(Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so the intent extras are used. Otherwise the values
        // come from onSaveInstanceState, and a missing user ID becomes 0.
        if (savedInstanceState == null) {
            mGameUrl = getIntent().getStringExtra(INTENT_KEY_GAME_URL);
            mGameName = getIntent().getStringExtra(INTENT_KEY_GAME_NAME);
            mUserID = getIntent().getIntExtra(INTENT_KEY_USERID, 0);
            mToken = getIntent().getStringExtra(INTENT_KEY_TOKEN);
        } else {
            mGameUrl = savedInstanceState.getString(INTENT_KEY_GAME_URL);
            mGameName = savedInstanceState.getString(INTENT_KEY_GAME_NAME);
            mUserID = savedInstanceState.getInt(INTENT_KEY_USERID, 0);
            mToken = savedInstanceState.getString(INTENT_KEY_TOKEN);
        }
    }

    /**
     * 初始化webview
     */
    private void initWebGameView() {
        mWebParent = (RelativeLayout) findViewById(R.id.webview_parent);
        // The WebView is built in code with the application context and added to the layout
        // container, filling it in both directions.
        mWebView = new WebView(getApplicationContext());
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebParent.addView(mWebView);

        mVsWebViewClient = new VsWebViewClient();
        if (mWebView == null) {
            LOG.e("WebGameActivity initWebGameView mWebView == null");
            finish();
        } else {
            mWebView.setWebViewClient(mVsWebViewClient);
            mVsWebChromeClient = new VsWebChromeClient();
            mWebView.setWebChromeClient(mVsWebChromeClient);
            mOnVSWebGameCallback = new WebGameCallback(this);
            mVsWebJs = new VSWebJs(mOnVSWebGameCallback, this);

            // Page script reaches the VSWebJs instance under the global name held in
            // WEB_JS_METHOD, and VSWebJs reports charges to mOnVSWebGameCallback.
            mWebView.addJavascriptInterface(mVsWebJs, WEB_JS_METHOD);

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // The cache directory is the app-private "cache" dir; DOM storage, database and app
            // cache are switched on so the game can keep local data.
            String appCachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            mWebView.getSettings().setDomStorageEnabled(true);

            mWebView.getSettings().setDatabaseEnabled(true);
            mWebView.getSettings().setAppCachePath(appCachePath);
            mWebView.getSettings().setAppCacheEnabled(true);
            settings.setLoadWithOverviewMode(true);

            // Global request settings must be configured before the KORequest below is built.
            // Version code, version name and channel are read from the app.
            KORequest.config(13, AppUtils.getVersionCode(WebGameActivity.this), AppUtils.getVersionName(WebGameActivity.this), AppUtils.getKOChannel(WebGameActivity.this));
            KORequest koRequest = new KORequest(mGameUrl, false);
            koRequest.put("pf", WEB_JS_METHOD);
            koRequest.put("userID", String.valueOf(mUserID));
            koRequest.put("accessToken", mToken);
            // Time is counted in ten-second buckets. For example, 1,234,567 ms divided by 10000
            // gives "123", so every call within the same ten seconds yields the same value.
            String time = "" + (System.currentTimeMillis() / 10000);
            // The sign is the MD5 of userID, token and time joined as text. For example, user 42
            // with token "abc" at bucket "123" signs "42abc123".
            koRequest.put("sign", MD5Util.MD5(mUserID + mToken + time));
            // The loaded URL is mGameUrl plus the pf, userID, accessToken and sign pairs built by
            // KORequest.
            String urlWithQueryString = koRequest.getUrlWithQueryString();
            mWebView.loadUrl(urlWithQueryString);
        }
    }

    /**
     * 充值回调
     *
     * @param orderID 充值返回的订单ID
     * @param state 充值结果
     * @param servOrder 附加信息
     */
    private void onPayResult(String orderID, String state, String servOrder) {
        // Each quoted placeholder in the template is swapped for the escaped value, then the
        // javascript: URL runs paycalback inside the current page. For example, order "A1" with
        // state "0" gives paycalback('A1','0','').
        String js = "javascript:paycalback('orderID','stauts','message')".replace("orderID", escapeJs(orderID)).replace(
                "stauts", escapeJs(state)).replace("message", escapeJs(servOrder));
        mWebView.loadUrl(js);
    }

    /**
     * 转义后放入js单引号字符串
     */
    private static String escapeJs(String value) {
        // Null is returned unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the escapes added after them are not doubled again.
        // For example, it's becomes it\'s, which fits inside the single-quoted JS arguments.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 释放所有引用
     */
    private void releaseAll() {
        // Views are detached and the receiver is unregistered before the activity finishes.
        // mPayResultReceiver is set to null so that onDestroy skips a second unregister.
        mWebParent.removeAllViews();
        if(mPayResultReceiver != null) {
            unregisterReceiver(mPayResultReceiver);
            mPayResultReceiver = null;
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.setVisibility(View.GONE);
            mWebView = null;
        }
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        // The message is built by formatting ko_quit_game_prompt with the game name.
        final PromptDialog promptDialog = new PromptDialog(this, R.style.FullScreenPictureDialogStyle);
        promptDialog.setMessage(getString(R.string.ko_quit_game_prompt, mGameName));
        promptDialog.addCancelButton(R.string.ko_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });

        promptDialog.addConfirmButton(R.string.ko_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                // Order of teardown: close the dialog, release the views and the receiver, finish
                // the activity, then kill the game process.
                releaseAll();
                WebGameActivity.this.finish();
                // find the webgame process and kill it
                ActivityManager am = (ActivityManager) WebGameActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                // The scan stops at the first running process whose name ends with ":webgame".
                // Null entries and entries without a name are skipped.
                List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info != null && !TextUtils.isEmpty(info.processName) && info.processName.endsWith(":webgame")) {
                        android.os.Process.killProcess(info.pid);
                        break;
                    }
                }
            }
        });
        promptDialog.show();
        promptDialog.initView();
    }

    /**
     * 网页js方法的回调监听
     */
    private static final class WebGameCallback implements VSWebJs.WebFunctionCallBack {
        /**
         * The bridge holds the activity only weakly, so the JavaScript side does not keep a
         * finished activity in memory.
         */
        private WeakReference<WebGameActivity> activityRef;

        public WebGameCallback(WebGameActivity webGameActivity) {
            this.activityRef = new WeakReference<WebGameActivity>(webGameActivity);
        }

        @Override
        public void onChargeOrder(ChargeOrder order) {
            // If the activity has already been collected, the charge order is dropped without any
            // notice.
            WebGameActivity activity = activityRef.get();
            if (activity != null) {
                activity.toCalviLioPay(order);
            }
        }
    }

    private void toCalviLioPay(ChargeOrder order) {
        CalviLioConfig.getKoCpContract();
        // The SDK config is handed this activity's launch intent before the payment starts.
        CalviLioConfig.handleIntent(this, getIntent());
        // These callbacks only log. The page hears about the result only through the FILTER_ACTION
        // broadcast that PayResultReceiver handles.
        CalviLioCurrency.getInstance().pay(this, order, new com.calvilio.callback.ApiResponseFormatter() {
            @Override
            public void onSuccess(String message, Object data) {
                // The cast assumes the SDK passes a ChargeResult as data; any other type throws
                // ClassCastException.
                ChargeResult chargeOrderResult = (ChargeResult) data;
                LOG.d("pay success gameID:" + chargeOrderResult.gameID);
            }

            @Override
            public void onFail(int errorCode, String message) {
                LOG.d("pay fail! code:" + errorCode + "msg:" + message);
            }
        });
    }

    /**
     * webview的渲染类
     */
    private static final class VsWebViewClient extends WebViewClient {
        private boolean initialLoad = true;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The cache, disk files included, is cleared after every finished page, so the next
            // load fetches from the network again.
            view.clearCache(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded inside this same WebView. Returning true tells WebView
            // the app has handled the URL itself.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * webview的 chrome 渲染类
     */
    private static final class VsWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
