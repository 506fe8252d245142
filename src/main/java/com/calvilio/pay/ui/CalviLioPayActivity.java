/*
 * Runs a payment screen that another app starts with a charge order in its Intent. onCreate checks
 * the build mode and the order, then either forwards to a TV pay action or builds the UI and
 * applies channel rules that choose which pay types are visible and which is preselected. The
 * first onResume fetches the user's diamond balance and fills in the confirm panel; submitting
 * calls CalviLio_API.submitOrder, where a result of 1001 settles the order directly and any other
 * result hands off to PayProxy. SDK results come back through onActivityResult, the Weixin
 * handler, onResume timeouts or the back key, and most of them reach mPayCallback. mPayCallback
 * ends in exitOnPaySuccess or exitOnPayFailed, which set the activity result, broadcast
 * RESULT_CODE 0 or -1 on "com.calvilio.currency.pay.result" and finish; RESULT_CODE 1 is broadcast
 * on that same action at start.
 */
package com.calvilio.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.log.Logger;
import com.calvilio.pay.ui.WXPayEntryActivity;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.util.AppBasicUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.Order;
import com.calvilio.pay.PayConfig;
import com.calvilio.pay.PayProxy;
import com.calvilio.pay.R;
import com.calvilio.pay.manager.PaySDKManager;
import com.calvilio.pay.misc.AppInfo;
import com.calvilio.pay.misc.ChargePoint;
import com.calvilio.pay.ui.widget.PayTypeItem;
import com.calvilio.pay.util.AnimationUtils;
import com.calvilio.pay.util.IntentUtil;
import com.calvilio.pay.util.CalviLio_API;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.android.util.common.Config;

/*
 * 支付入口
 */
public class CalviLioPayActivity extends Activity {

    public static final String ACTION_PAY_SUCCESS_BROADCAST = "matchvspay_on_success";
    public static final String INTENT_BROADCAST_GAMEID = "intent_broadcast_gameid";
    private static final Logger LOG = Logger.getLogger(CalviLioPayActivity.class);
    /**
     * Channel names compared against AppBasicUtils.getKOChannel in checkChannelRule and the submit
     * click; CHANNEL_BAIDU_ASSISTANT is matched with equals, so its case must match exactly, while
     * the others shown are matched with equalsIgnoreCase.
     */
    public static final String CHANNEL_BAIDU_ASSISTANT = "BaiduAssistant";
    public static final String CHANNEL_QQ_PIM_SECURE = "QQPimSecure";
    public static final String QQ_PIM_SECURE = "QQPimSecure";
    public static final String SURFO = "surfo";
    private static final String CHANNEL_ALI_UC = "AliUC";
    private static final String CHANNEL_VIVO = "vivo";
    private static final String CHANNEL_189STORE = "189store";
    private static final String CHANNEL_BAIDU_PLUGIN = "BaiduPlugin";
    private static final String CHANNEL_PLUGIN_189STORE = "Plugin_189store";
    /**
     * Becomes false on the first onResume, so the balance request runs only once; onCreate also
     * clears it on the invalid-order path so that onResume never queries with a bad or null order.
     */
    private boolean isFirstIn = true;
    /**
     * Parsed from the Intent in onCreate; its payType is then rewritten by checkChannelRule, by
     * the pay-type list and by the SURFO mapping at submit time, and the final object is what
     * submitOrder sends.
     */
    private ChargeOrder mChargeOrder; // 充值定单
    /**
     * Single sink for the final result, built in initPayCallback; onDestroy sets it to null, which
     * is why several callers check it first.
     */
    private ApiResponseFormatter<ChargeResult> mPayCallback; //提交订单响应回调
    /**
     * Set when a Weixin order (payType 8 or 23) is handed off; while it is true, onResume
     * schedules a 3 s cancel, and onActivityResult clears it when a real result arrives.
     */
    private boolean isHadWeiXinPay = false; //是否已发起微信支付
    /**
     * True between onResume and onPause; the delayed Weixin check cancels only if the screen is
     * still in front when it fires.
     */
    private boolean isResume = false;
    /**
     * Server order returned by submitOrder; stays null until that succeeds, yet onActivityResult
     * and handleVivoPayResult read its payType and ids.
     */
    private Order mOrder;
    private FrameLayout mContentContainerView;
    /**
     * Balance in the same unit as mChargeOrder.amount, since the two are compared directly; it is
     * shown divided by 10 as diamonds, or as a remainder divided by 100 in the yuan string.
     */
    private int mMyDiamondCent;                //我的钻石
    /**
     * True while the pay-type list is slid in; onBackPressed then only closes the list instead of
     * cancelling the payment.
     */
    private boolean mIsChoosePayType;//是否选择支付方式
    private LinearLayout mLayoutChoosePayType; // 选择支付方式容器
    private RelativeLayout mBTNLayoutPayType;
    private LinearLayout mLayoutSubmitOrder; //提交订单页面
    private Button mButtonSubmitOrder;  //确认支付
    private TextView mTextDiamondHint; // 使用钻石提示
    private TextView mTextPayType; //支付方式
    private TextView mTextPayTypeAction; // 支付方式操作提示
    private TextView mTextPrice; //成交价格
    private TextView mTextAmount; //钱数
    private TextView mTextSubject; //标题
    private TextView mTextAmountHind;//提示语句
    private PayTypeItem mPayTypeAlipay; // 支付宝
    private PayTypeItem mPayTypeTianyi; // 天翼
    private PayTypeItem mPayTypeWeixin; // 微信
    private PayTypeItem mPayTypeBaiduNetGame; // 百度游戏
    private PayTypeItem mPayTypeLetv;  //Letv
    private PayTypeItem mPayTypePriveTix;  //爱拍
    private PayTypeItem mPayTypeAliUC; //九游
    private PayTypeItem mPayTypeVivo;
    /**
     * At most one dialog is kept: showVsLoading dismisses the previous one before creating
     * another.
     */
    private MVsLoadingDialog mVsLoadingDialog; //等待支付对话框
    /**
     * Created only for Weixin orders; releaseResultHandler clears WXPayEntryActivity's static
     * handler and order only when this field is set.
     */
    private WeixinPayResultHandler mWeixinPayResultHandler; //微信支付结果回调 主线程Handler
    /**
     * Guards against repeated submit taps; reset in both submitOrder callbacks and when the SURFO
     * channel rejects the chosen type.
     */
    private boolean isPaying = false;
    /**
     * Created only on the normal UI path of onCreate, so it stays null after an early exit or a TV
     * forward; hence the null checks before every use.
     */
    Handler mHandler;

    //是否已拉起SDK支付，恢复页面时需要关闭
    private boolean mIsSDKPaying = false;

    /**
     * 更改状态栏颜色
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色值
     */
    public static void compat(Activity activity, int color) {
        // 5.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the bar is recoloured directly: the translucent flag is cleared,
            // layout extends under the bar and system-bar background drawing is enabled before
            // setStatusBarColor; onCreate passes 0, a fully transparent ARGB colour.
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            //清除透明状态栏 flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 布局延伸到状态栏下
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(color);
            // Returning here keeps the KitKat branch from also adding a coloured view on newer
            // versions.
            return;
        }

        // 4.4及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19–20 there is no status-bar colour call, so the bar is made translucent and
            // a View of status-bar height, painted with color, is appended to the content frame.
            Window window = activity.getWindow();
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 创建一个与状态栏等高的bar
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            // 添加 statusBarView 到布局中
            contentView.addView(statusBarView, lp);
        }
    }

    /**
     * 获取状态栏的高度
     *
     * @param context 上下文
     * @return dimensionPixelSize
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the dimension is not found, and the height then stays 0,
        // which gives the KitKat bar view zero height.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize = 0;
        if (resourceId > 0) {
            dimensionPixelSize = context.getResources().getDimensionPixelSize(resourceId);
        }
        return dimensionPixelSize;
    }

    /**
     * Compares the caller's "BuildMode" extra with Config.getBuildMode, ignoring case; a missing
     * extra counts as "0-0". On mismatch it fails the payment with both modes named, e.g. own
     * "1-3" against caller "0-0" formats as the test-environment text plus "3" against the
     * official-environment text.
     */
    private boolean checkBuildMode(Intent pIntent) {
        boolean isValid = true;

        String platformBuildMode = pIntent.getStringExtra("BuildMode");
        if (platformBuildMode == null) {
            platformBuildMode = "0-0"; // default
        }
        String mySelfBuildMode = Config.getBuildMode();
        // A null own build mode is always treated as a mismatch.
        isValid = mySelfBuildMode != null && mySelfBuildMode.equalsIgnoreCase(platformBuildMode);
        if (!isValid) {
            String errorMessage =
                    String.format(getString(R.string.calvilio_pay_env_not_match), getBuildModeString(mySelfBuildMode), getBuildModeString(platformBuildMode));
            exitOnPayFailed(0, errorMessage);
        }

        return isValid;
    }

    private void checkChannelRule() {
        // Visibility is first taken from PayConfig.shouldShowPayType for codes 12, 1, 8, 5, 14 and
        // 28, then channel rules override both visibility and the preselected payType; later steps
        // can hide items or remap values set earlier, so the order of the blocks matters.
        if (PayConfig.shouldShowPayType(mChargeOrder, 12)) {
            mPayTypeTianyi.setVisibility(View.VISIBLE);
        } else {
            mPayTypeTianyi.setVisibility(View.GONE);
        }
        if (PayConfig.shouldShowPayType(mChargeOrder, 1)) {
            mPayTypeAlipay.setVisibility(View.VISIBLE);
        } else {
            mPayTypeAlipay.setVisibility(View.GONE);
        }
        if (PayConfig.shouldShowPayType(mChargeOrder, 8)) {
            mPayTypeWeixin.setVisibility(View.VISIBLE);
        } else {
            mPayTypeWeixin.setVisibility(View.GONE);
        }
        if (PayConfig.shouldShowPayType(mChargeOrder, 5)) {
            mPayTypeBaiduNetGame.setVisibility(View.VISIBLE);
        } else {
            mPayTypeBaiduNetGame.setVisibility(View.GONE);
        }
        if (PayConfig.shouldShowPayType(mChargeOrder, 14)) {
            mPayTypeLetv.setVisibility(View.VISIBLE);
        } else {
            mPayTypeLetv.setVisibility(View.GONE);
        }
        if (PayConfig.shouldShowPayType(mChargeOrder, 28)) {
            mPayTypePriveTix.setVisibility(View.VISIBLE);
        } else {
            mPayTypePriveTix.setVisibility(View.GONE);
        }
        // Channel is read from the local app, not from the Intent's "Channel" extra that
        // configAppInfo stores.
        String channel = AppBasicUtils.getKOChannel(this);
        if (CHANNEL_ALI_UC.equalsIgnoreCase(channel)) {
            mPayTypeAliUC.setVisibility(View.VISIBLE);
        } else {
            mPayTypeAliUC.setVisibility(View.GONE);
        }
        if (CHANNEL_VIVO.equalsIgnoreCase(channel)) {
            // The CHANNEL_VIVO channel forces payType 35; it then reaches the final else below,
            // which also hides the Baidu net-game item.
            mChargeOrder.payType = 35;
            mPayTypeVivo.setVisibility(View.VISIBLE);
        } else {
            mPayTypeVivo.setVisibility(View.GONE);
        }
        // The two Baidu channels preselect 4 or 5 and hide the Weixin item; the literal
        // "BaiduPlugin" matches CHANNEL_BAIDU_PLUGIN case-insensitively.
        if ("BaiduPlugin".equalsIgnoreCase(channel)) {
            mChargeOrder.payType = 4;
            mPayTypeWeixin.setVisibility(View.GONE);
        } else if (CHANNEL_BAIDU_ASSISTANT.equals(channel)) {
            mChargeOrder.payType = 5;
            mPayTypeWeixin.setVisibility(View.GONE);
        } else if (CHANNEL_189STORE.equalsIgnoreCase(channel) ||
                CHANNEL_PLUGIN_189STORE.equalsIgnoreCase(channel)) {
            // Both 189store channel names preselect 12 and, unlike the other branches, leave the
            // Baidu net-game item as PayConfig set it.
            mChargeOrder.payType = 12;
        } else {
            // Any other channel maps a preselected 4 to 1 and always hides the Baidu net-game
            // item.
            if (mChargeOrder.payType == 4) {
                mChargeOrder.payType = 1;
            }
            mPayTypeBaiduNetGame.setVisibility(View.GONE);
        }

        // When ChargePoint rejects the amount, the Tianyi item is hidden and a preselected 7 or 12
        // falls back to 1. This runs before the 7→12 step below, so an unsupported 7 ends as 1,
        // not 12.
        if (!ChargePoint.isAmountSupported(mChargeOrder.amount)) { // 天翼不支持该金额
            if (mChargeOrder.payType == 7 ||
                    mChargeOrder.payType == 12) {
                mChargeOrder.payType = 1;
            }
            mPayTypeTianyi.setVisibility(View.GONE);
        }

        // 支付类型7统一转为12
        if (mChargeOrder.payType == 7) {
            mChargeOrder.payType = 12;
        }

        // Runs last, so in plugin mode the Weixin item is hidden whatever the earlier steps
        // decided.
        if (AppBasicUtils.IS_APP_AS_PLUGIN) {
            //插件化时不显示微信支付
            mPayTypeWeixin.setVisibility(View.GONE);
        }
    }

    /**
     * 配置启动APP信息
     *
     * @param pIntent 启动intent
     */
    private void configAppInfo(Intent pIntent, int pid) {
        // pid
        AppInfo.pid = pIntent.getIntExtra("PID", pid);

        // Each extra falls back to this app's own value when absent: PID to the gameID that
        // onCreate passes in, and version code, version name and channel to AppBasicUtils. The
        // results are written to AppInfo's static fields.
        int versionCode = pIntent.getIntExtra("VersionCode", AppBasicUtils.getVersionCode(this));

        String versionName = pIntent.getStringExtra("VersionName");
        String channel = pIntent.getStringExtra("Channel");

        AppInfo.versionCode = versionCode;
        AppInfo.versionName = versionName == null ? AppBasicUtils.getVersionName(this) : versionName;
        AppInfo.channel = channel == null ? AppBasicUtils.getKOChannel(this) : channel;
    }

    private void configTestEvn() {
        try {
            Field env = BuildInfo.class.getDeclaredField("a");
            env.setAccessible(true);
            env.set(BuildInfo.class, 2);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 付款失败退出
     *
     * @param pErrorCode    错误码
     * @param pErrorMessage 错误信息
     */
    private void exitOnPayFailed(int pErrorCode, String pErrorMessage) {
        // The result Intent reuses getIntent() with the message under "ChargeOrderResult"; the
        // broadcast carries RESULT_CODE -1 and the same message, and finish() closes the screen.
        setResult(RESULT_CANCELED, getIntent().putExtra("ChargeOrderResult", pErrorMessage));
        Intent intent = new Intent();
        intent.setAction("com.calvilio.currency.pay.result");
        intent.putExtra("RESULT_CODE", -1);
        intent.putExtra("ChargeOrderResult", pErrorMessage);
        sendBroadcast(intent);
        // 关闭自己
        finish();
    }

    /**
     * With a result, shows a toast, returns RESULT_OK with the result JSON and broadcasts
     * RESULT_CODE 0. With null it fails instead, naming mOrder's id, or "未知" when no order exists
     * yet.
     */
    private void exitOnPaySuccess(ChargeResult pChargeResult) {
        if (pChargeResult != null) {
            Toast.makeText(getApplicationContext(), getString(R.string.calvilio_pay_success), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK, getIntent().putExtra("ChargeOrderResult", pChargeResult.toJson()));
            Intent intent = new Intent();
            intent.setAction("com.calvilio.currency.pay.result");
            intent.putExtra("RESULT_CODE", 0);
            intent.putExtra("ChargeOrderResult", pChargeResult.toJson());
            sendBroadcast(intent);
            // 关闭自己
            finish();
        } else {
            exitOnPayFailed(RESULT_CANCELED, String.format(getString(R.string.calvilio_pay_fail_exception_in_finish), mOrder != null ? mOrder.orderID : "未知"));
        }

    }

    /**
     * Uses the default-locale NumberFormat with at most two fraction digits, e.g. 1999/100f →
     * "19.99" and 1000/100f → "10"; grouping separators follow the locale.
     */
    private String formatFloat(float value) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    /**
     * Empty or null gives ""; a mode starting with "0" is the official environment; anything else
     * is the test text plus its last character.
     */
    private String getBuildModeString(String buildMode) {
        String returnVlaue = "";
        if (TextUtils.isEmpty(buildMode)) {
            returnVlaue = "";
        } else if (buildMode.startsWith("0")) { // 平台正式环境
            returnVlaue = getString(R.string.calvilio_pay_env_offical);
        } else { // 平台测试环境
            // Only the final character is kept, so "1-12" yields "2".
            String envNumber = buildMode.substring(buildMode.length() - 1, buildMode.length());
            returnVlaue = getString(R.string.calvilio_pay_env_test) + envNumber;
        }
        return returnVlaue;
    }

    /**
     * 获得缩放后的Drawable
     *
     * @param resId      资源id
     * @param edgeLength 边长
     * @return drawable drawable
     */
    private Drawable getDrawableWithBounds(int resId, int edgeLength) {
        // Square variant: the same edge length is used for width and height.
        return getDrawableWithBounds(resId, edgeLength, edgeLength);
    }

    /**
     * 获得缩放后的Drawable
     *
     * @param resId      资源id
     * @param edgeLength 边长
     * @param height     高度
     * @return drawable drawable
     */
    @SuppressLint("NewApi")
    private Drawable getDrawableWithBounds(int resId, int edgeLength, int height) {
        // The theme-aware overload exists only from API 21, so older versions use the deprecated
        // one-argument call.
        Drawable ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ret = getResources().getDrawable(resId, getTheme());
        } else {
            ret = getResources().getDrawable(resId);
        }
        // Bounds must be set here because callers use setCompoundDrawables, which draws a Drawable
        // at its existing bounds.
        ret.setBounds(0, 0, edgeLength, height);
        return ret;
    }

    /**
     * Called from onActivityResult for payType 35. A missing "pay_info" bundle fails with code -1
     * and an empty message; otherwise the numeric "result_code" decides the outcome.
     */
    private void handleVivoPayResult(Intent data) {
        Bundle resultBundle = data != null ? data.getBundleExtra("pay_info") : null;
        if (resultBundle == null) {
            mPayCallback.onFail(-1, "");
            LOG.e("vivo pay fail!pay result is null!");
        } else {
            String transNo = resultBundle.getString("transNo");
            boolean paySuccess = resultBundle.getBoolean("pay_result");
            //Vivo SDK返回的订单支付结果
            String payResultCode = resultBundle.getString("result_code");
            //支付结果字符串
            String payMsg = resultBundle.getString("pay_msg");
            StringBuilder log = new StringBuilder("OnVivoPayResultListener payResult>>>\n");
            log.append(" transNo:").append(transNo).append(" pay_result:").append(paySuccess).append(" result_code:").append(payResultCode).append(" pay_msg:").append(payMsg);
            // A missing or non-numeric result_code leaves this at 0, which falls to the failure
            // branch with code 0.
            int result_code = 0;
            try {
                result_code = Integer.parseInt(payResultCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            switch (result_code) {
                // 9000 is the only success code; the ChargeResult is built from mOrder's fields,
                // not from the bundle.
                case 9000: {
                    ChargeResult chargeResult = new ChargeResult();
                    chargeResult.orderID = mOrder.orderID;
                    chargeResult.gameID = mOrder.gameID;
                    chargeResult.amount = mOrder.amount;
                    chargeResult.userID = mOrder.userID;
                    chargeResult.payType = mOrder.payType;
                    mPayCallback.onSuccess(chargeResult.toJson(), chargeResult);
                }
                break;
                default:
                    mPayCallback.onFail(result_code, getString(R.string.calvilio_pay_fail, payResultCode));
                    break;
            }
        }

    }

    /**
     * The reference is cleared only when the dialog was showing; a created but hidden dialog is
     * kept.
     */
    private void hideVsLoading() {
        if (mVsLoadingDialog != null && mVsLoadingDialog.isShowing()) {
            mVsLoadingDialog.dismiss();
            mVsLoadingDialog = null;
        }
    }

    /**
     * Both branches clear mIsSDKPaying first so that a later onResume does not also finish the
     * screen through its SDK-paying branch.
     */
    private void initPayCallback(final int pPyType) {
        mPayCallback = new ApiResponseFormatter<ChargeResult>() {

            @Override
            public void onFail(int pErrorCode, String pErrorMessage) {
                mIsSDKPaying = false;
                exitOnPayFailed(pErrorCode, pErrorMessage);
            }

            @Override
            public void onSuccess(String pResultJson, ChargeResult pResult) {
                mIsSDKPaying = false;
                exitOnPaySuccess(pResult);
                // 记录支付成功的订单号到SP里
                if (pResult != null) {
                    saveOrderIdToSP(pResult.userID + "", pResult.orderID);
                }
            }
        };
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        /** 设置主界面 **/
        setContentView(R.layout.calvilio_pay_activity);
        /** 选择支付类型 **/
        mLayoutChoosePayType = (LinearLayout) findViewById(R.id.calvilio_pay_lyt_choose_pay_type);
        mBTNLayoutPayType = (RelativeLayout) findViewById(R.id.calvilio_pay_lyt_pay_type);
        mLayoutSubmitOrder = (LinearLayout) findViewById(R.id.calvilio_pay_lyt_submit_order);
        /** 支付类型：支付宝,天翼,微信,百度游戏  **/
        mPayTypeAlipay = (PayTypeItem) findViewById(R.id.calvilio_pay_type_alipay);
        mPayTypeTianyi = (PayTypeItem) findViewById(R.id.calvilio_pay_type_tianyi);
        mPayTypeWeixin = (PayTypeItem) findViewById(R.id.calvilio_pay_type_weixin);
        mPayTypeBaiduNetGame = (PayTypeItem) findViewById(R.id.calvilio_pay_type_baidu_net_game);
        mPayTypeLetv = (PayTypeItem) findViewById(R.id.calvilio_pay_type_letv);
        mPayTypePriveTix = (PayTypeItem) findViewById(R.id.calvilio_pay_type_privetix);
        mPayTypeAliUC = (PayTypeItem) findViewById(R.id.calvilio_pay_type_aliuc);
        mPayTypeVivo = (PayTypeItem) findViewById(R.id.calvilio_pay_type_vivo);
        /** 文字  **/
        mTextDiamondHint = (TextView) findViewById(R.id.calvilio_pay_tv_use_diamond_hint);
        mTextPayType = (TextView) findViewById(R.id.calvilio_pay_tv_pay_type);
        mTextPayTypeAction = ((TextView) findViewById(R.id.calvilio_pay_tv_pay_type_action));
        mTextPrice = (TextView) findViewById(R.id.calvilio_pay_tv_price);
        mTextAmount = (TextView) findViewById(R.id.calvilio_pay_tv_amount);
        mTextSubject = (TextView) findViewById(R.id.calvilio_pay_tv_subject);
        mTextAmountHind = (TextView) findViewById(R.id.calvilio_pay_tv_amount_hint);

        mButtonSubmitOrder = (Button) findViewById(R.id.calvilio_pay_btn_submit_order);
        // The pay-type row opens the selection list; the single PayTypeClickListener below serves
        // all eight items and tells them apart by view identity.
        mBTNLayoutPayType.setOnClickListener(new ChoosePayTypeClickListener());
        PayTypeClickListener payTypeClickListener = new PayTypeClickListener();
        mPayTypeAlipay.setOnClickListener(payTypeClickListener);
        mPayTypeTianyi.setOnClickListener(payTypeClickListener);
        mPayTypeWeixin.setOnClickListener(payTypeClickListener);
        mPayTypeBaiduNetGame.setOnClickListener(payTypeClickListener);
        mPayTypeLetv.setOnClickListener(payTypeClickListener);
        mPayTypePriveTix.setOnClickListener(payTypeClickListener);
        mPayTypeAliUC.setOnClickListener(payTypeClickListener);
        // PayTypeClickListener has no branch for mPayTypeVivo, so clicking it keeps the current
        // payType.
        mPayTypeVivo.setOnClickListener(payTypeClickListener);
        mButtonSubmitOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View pV) {
                // Reports the click, then proceeds only when no submission is in flight.
                KoReporter.onClick(new KoReporter.ResourceInfo("CalviLioPay_SubmitOrder_btn"), null);
                if (!isPaying) {
                    isPaying = true;
                    // The spinner shows and the confirm panel slides out before the network call;
                    // the SURFO rejection below undoes both.
                    showVsLoading(MVsLoadingDialog.DEFAULT);
                    AnimationUtils.downOut(mLayoutSubmitOrder, 300, null);
                    String channel = AppBasicUtils.getKOChannel(getApplicationContext());
                    // The SURFO channel maps 1 to 22 and 8 to 23; any other type is refused
                    // without a request, and the button is re-enabled by resetting isPaying.
                    if (SURFO.equalsIgnoreCase(channel)) {
                        if (mChargeOrder.payType == 1) {
                            mChargeOrder.payType = 22;
                        } else if (mChargeOrder.payType == 8) {
                            mChargeOrder.payType = 23;
                        } else {
                            LOG.w("channel:" + SURFO + " only support ali and weixin pay, but you selected:" + mChargeOrder
                                    .payType);
                            isPaying = false;
                            hideVsLoading();
                            AnimationUtils.downIn(mLayoutSubmitOrder, 300, null);
                            return;
                        }
                    }
                    // Type 28 needs extInfo_3: PayConfig.priveTixOpenId when set, otherwise a
                    // fixed string.
                    if (mChargeOrder.payType == 28) {
                        if (!TextUtils.isEmpty(PayConfig.priveTixOpenId)) {
                            mChargeOrder.extInfo_3 = PayConfig.priveTixOpenId;
                        } else {
                            mChargeOrder.extInfo_3 = "YOUR_PRIVETIX_OPEN_ID";
                        }
                    }
                    requestSubmitOrder();
                }

            }
        });
    }

    /**
     * 定单规则检查
     *
     * @return 是否通过
     */
    private boolean isChargeOrderValid() {
        // Checks run in order: null order, then isSupportedType, then the field rules in
        // checkChargeOrderValid. The first non-empty message fails the payment, which also
        // finishes the activity.
        boolean isValid = true;
        String checkInfo = null;
        if (mChargeOrder == null) {
            checkInfo = getString(R.string.calvilio_pay_order_empty);
        } else if (!isSupportedType(mChargeOrder.payType)) {
            checkInfo = getString(R.string.calvilio_pay_type_not_support, String.valueOf(mChargeOrder.payType));
        } else {
            checkInfo = checkChargeOrderValid(mChargeOrder);
        }
        if (!TextUtils.isEmpty(checkInfo)) {
            isValid = false;
            exitOnPayFailed(RESULT_CANCELED, checkInfo);
        }
        return isValid;
    }

    /**
     * Only checks that the code is positive; the upper limit of 35 is enforced in
     * checkChargeOrderValid.
     */
    public static boolean isSupportedType(int payType) {
        return payType > 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回结果
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch uses the server order's payType: 28 goes to PaySDKManager, 35 to
        // handleVivoPayResult, and every other type reads "RESULT_CODE" from data, defaulting to
        // -1 when data is null.
        if (mOrder.payType == 28) {
            PaySDKManager.getInstance().doSDkOnPayActivityResult(requestCode, resultCode, data);
        } else if (mOrder.payType == 35) {
            handleVivoPayResult(data);
        } else {
            int aPayResultCode = data != null ? data.getIntExtra("RESULT_CODE", -1) : -1;

            // Clearing the Weixin flag and every pending callback stops the 3 s cancel and the
            // delayed spinner from firing after a real result.
            isHadWeiXinPay = false;
            mHandler.removeCallbacksAndMessages(null);
            // Code 0 is success, and the "ChargeResult" JSON is parsed into the callback's typed
            // argument; any other code reports the "ChargeOrderResult" text, or the cancel string
            // when data is null.
            if (aPayResultCode == 0) { //充值成功
                if (mPayCallback != null) {
                    String payResultJson = data.getStringExtra("ChargeResult");
                    mPayCallback.onSuccess(payResultJson, ChargeResult.fromJson(payResultJson));
                }
            } else {
                if (mPayCallback != null) {
                    mPayCallback.onFail(aPayResultCode, data != null ? data.getStringExtra("ChargeOrderResult") : getString(R.string.calvilio_pay_cancel));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the pay-type list is open, back just slides it out; otherwise it cancels with -1
        // and exits.
        if (mIsChoosePayType) {
            mIsChoosePayType = false;
            AnimationUtils.downOut(mLayoutChoosePayType, 300, null);
        } else {
            mIsSDKPaying = false;
            exitOnPayFailed(-1, getString(R.string.calvilio_pay_cancel));
        }
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        // The network manager is initialised before super.onCreate and before any API call made
        // later in this activity.
        NetWorkManager.getInstance().init(this);
        super.onCreate(pSavedInstanceState);
        compat(this, 0);
        // The content frame is made transparent so only the slide-in panels are visible over the
        // caller.
        mContentContainerView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        mContentContainerView.setBackgroundResource(android.R.color.transparent);
        mMyDiamondCent = 0;
        mIsChoosePayType = false;
        // Sent before validation, so receivers hear RESULT_CODE 1 even when the order is then
        // rejected.
        sendServerStartBroadcast();
        // 从intent获取充值定单
        mChargeOrder = IntentUtil.getCharOrderFromIntent(getIntent());
        // 定单检测失败，直接退出
        if (!checkBuildMode(getIntent()) || !isChargeOrderValid()) {
            // checkBuildMode or isChargeOrderValid has already finished the activity with a
            // failure result; clearing isFirstIn keeps onResume from fetching the balance.
            isFirstIn = false;
            finish();
        } else {
            // configAppInfo must run after the order is parsed because the order's gameID is the
            // PID fallback.
            configAppInfo(getIntent(), mChargeOrder.gameID);
            // The TV route copies all Intent extras to the "com.calvilio.pay.action.tvpay"
            // activity and closes this one without a result of its own.
            if (tryStartTVPayActivity(getIntent())) {
                Intent tvActivityIntent = new Intent("com.calvilio.pay.action.tvpay");
                tvActivityIntent.putExtras(getIntent());
                startActivity(tvActivityIntent);
                finish();
            } else {
                // initUI must come before checkChannelRule and initPayCallback, because those
                // touch the pay-type views and later code relies on the callback.
                initUI();
                checkChannelRule();
                // 创建支付回调
                initPayCallback(mChargeOrder.payType);
                mHandler = new Handler();
                // The spinner appears only if the balance request started in onResume has not
                // answered within 800 ms; its callbacks remove this runnable.
                mHandler.postDelayed(loadingRunnable, 800);
                // Type 35 needs SDK setup tied to this activity, matched by the teardown in
                // onDestroy.
                if (mChargeOrder.payType == 35) {
                    PaySDKManager.getInstance().doSDKinActivityOnCreate(this);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        //移除mHandler中的消息
        if (mHandler != null) {
            // Pending posts are removed before teardown so that no delayed runnable touches a
            // destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        if (mChargeOrder != null && mChargeOrder.payType == 35) {
            PaySDKManager.getInstance().doSDKinActivityOnDestory(this);
        }
        // Releasing the handler and nulling the callback and order means late SDK results find no
        // target.
        releaseResultHandler();
        mPayCallback = null;
        mOrder = null;
        mHandler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with KoReporter.onResume; isResume going false tells the delayed Weixin check not
        // to cancel while in the background.
        KoReporter.onPause(this);
        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        KoReporter.onResume(this);
        // Any dialog left from before leaving the screen, such as a spinner shown while an SDK
        // ran, is dismissed on return.
        hideVsLoading();

        if (isFirstIn) {
            isFirstIn = false;
            // Balance fetch: on failure the payment ends through mPayCallback; on success the
            // balance is stored and updateConfirmOrderUI slides in the confirm panel. Both paths
            // first cancel the delayed spinner.
            CalviLio_API.getMyDiamondCent(this, mChargeOrder.userID, mChargeOrder.token, new ApiResponseFormatter<Integer>() {

                @Override
                public void onFail(int pErrorCode, String pErrorMessage) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(loadingRunnable);
                    }
                    hideVsLoading();
                    if (mPayCallback != null) {
                        mPayCallback.onFail(pErrorCode, pErrorMessage);
                    }
                }

                @Override
                public void onSuccess(String pResultJson, Integer pResult) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(loadingRunnable);
                    }
                    hideVsLoading();
                    mMyDiamondCent = pResult;
                    updateConfirmOrderUI();
                }
            });
        }
        isResume = true;
        // Returning from a Weixin hand-off with no result yet: after 3 s, if the flag is still set
        // and the screen is still in front, the payment is cancelled with -1 and the activity
        // closes.
        if (isHadWeiXinPay && mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isHadWeiXinPay && isResume) {
                        if (mPayCallback != null) {
                            mPayCallback.onFail(-1, getString(R.string.calvilio_pay_cancel));
                        }
                        isHadWeiXinPay = false;
                        finish();
                    }
                }
            }, 3000);
        } else if (mHandler != null && mIsSDKPaying) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed while its window still exists.
        hideVsLoading();
        super.onStop();
    }

    /**
     * 点击支付类型
     */
    public class ChoosePayTypeClickListener implements View.OnClickListener {

        /**
         * Check marks are refreshed from the current payType before the list slides in.
         */
        @Override
        public void onClick(View pV) {
            setPayTypeChecked();
            mIsChoosePayType = true;
            AnimationUtils.downIn(mLayoutChoosePayType, 300, null);
        }
    }

    /**
     * 点击支付类型
     */
    public class PayTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View pV) {
            // Maps the clicked item to its code: Alipay 1, Tianyi 12, Weixin 8, Baidu net game 5,
            // Letv 14, PriveTix 28, AliUC 29. It then refreshes the check marks and the pay-type
            // row and closes the list.
            if (pV == mPayTypeAlipay) {
                mChargeOrder.payType = 1;
            } else if (pV == mPayTypeTianyi) {
                mChargeOrder.payType = 12;
            } else if (pV == mPayTypeWeixin) {
                mChargeOrder.payType = 8;
            } else if (pV == mPayTypeBaiduNetGame) {
                mChargeOrder.payType = 5;
            } else if (pV == mPayTypeLetv) {
                mChargeOrder.payType = 14;
            } else if (pV == mPayTypePriveTix) {
                mChargeOrder.payType = 28;
            } else if (pV == mPayTypeAliUC) {
                mChargeOrder.payType = 29;
            }
            setPayTypeChecked();
            updatePayType();
            mIsChoosePayType = false;
            AnimationUtils.downOut(mLayoutChoosePayType, 300, null);
        }
    }

    /*
     * 微信支付结果主线程Handler
     */
    private static final class WeixinPayResultHandler extends Handler {

        /**
         * Weak references let the callback and the context be collected while the handler is still
         * reachable; handleMessage then delivers nothing once the callback is gone.
         */
        private WeakReference<ApiResponseFormatter<ChargeResult>> mRef;
        private WeakReference<Context> mRefContext;

        /**
         * requestSubmitOrder passes the application context, so string lookups here do not depend
         * on the activity.
         */
        public WeixinPayResultHandler(Context pContext, ApiResponseFormatter<ChargeResult> paCallback) {
            super();
            mRef = new WeakReference<>(paCallback);
            mRefContext = new WeakReference<>(pContext);
        }

        @Override
        public final void handleMessage(Message pMsg) {
            // what 0 carrying an Order is success, with the ChargeResult copied from the order;
            // what 0 without an Order fails with -1; any other what fails with arg1, or -1 when
            // arg1 is 0, and uses obj as the message when it is a String.
            ApiResponseFormatter<ChargeResult> aCallback = mRef.get();
            Context ctx = mRefContext.get();
            if (aCallback != null) {
                switch (pMsg.what) {
                    case 0:
                        if (pMsg.obj != null) {
                            if (pMsg.obj instanceof Order) {
                                Order order = (Order) pMsg.obj;
                                ChargeResult ret = new ChargeResult();
                                ret.userID = order.userID;
                                ret.gameID = order.gameID;
                                ret.orderID = order.orderID;
                                ret.payType = order.payType;
                                ret.amount = order.amount;
                                aCallback.onSuccess(ret.toJson(), ret);
                                // The break sits inside the instanceof check, so a what-0 message
                                // without an Order falls through to the failure call below.
                                break;
                            }
                        }
                        // The literal Chinese text is used when the context has already been
                        // collected.
                        aCallback.onFail(-1, ctx != null ? ctx.getString(R.string.calvilio_pay_fail_exception_in_weixin_confirm) : "微信支付确认过程出现异常");
                        break;

                    default:
                        String resultString = ctx != null ? ctx.getString(R.string.calvilio_pay_fail_in_weixin) : "微信支付失败";
                        int errorCode = pMsg.arg1 != 0 ? pMsg.arg1 : -1;
                        aCallback.onFail(errorCode, pMsg.obj instanceof String ? String.valueOf(pMsg.obj) : resultString);
                        break;
                }
            }
            super.handleMessage(pMsg);
        }
    }

    /*
     * 等待支付对话框
     */
    public static class MVsLoadingDialog extends Dialog {
        /**
         * DEFAULT shows the rotating icon; START_BAIDU_PAY shows only the title text from the
         * layout.
         */
        public static final int DEFAULT = 0;
        public static final int START_BAIDU_PAY = 1;
        private TextView mLoadMsgTv;
        private ImageView mLoadBgIv;
        private ImageView mLoadIconIv;
        private int mType = DEFAULT;

        /**
         * The dialog never closes on an outside touch; whether back closes it depends on
         * pCancelable, and showVsLoading passes true.
         */
        public static MVsLoadingDialog create(Context pContext, boolean pCancelable, int type) {
            MVsLoadingDialog ret = new MVsLoadingDialog(pContext, R.style.CustomProgressDialog);
            ret.setContentView(R.layout.ko_widget_loading_dialog);
            ret.getWindow().getAttributes().gravity = Gravity.CENTER;
            ret.setCanceledOnTouchOutside(false);
            ret.setCancelable(pCancelable);
            ret.setType(type);
            return ret;
        }

        public MVsLoadingDialog(Context pContext, int pTheme) {
            super(pContext, pTheme);
        }

        @Override
        protected void onCreate(Bundle pSavedInstanceState) {
            super.onCreate(pSavedInstanceState);
            mLoadBgIv = (ImageView) findViewById(R.id.widget_loading_bg);
            mLoadIconIv = (ImageView) findViewById(R.id.widget_loading_icon);
            mLoadMsgTv = (TextView) findViewById(R.id.widget_loading_tv_title);
        }

        @Override
        public void onWindowFocusChanged(boolean pHasFocus) {
            // The views are reapplied on every focus change. The rotation restarts only when focus
            // is gained and is cleared otherwise, so the icon stops while something covers the
            // dialog.
            if (mType == DEFAULT) {
                mLoadMsgTv.setVisibility(View.GONE);
                mLoadBgIv.setVisibility(View.VISIBLE);
                mLoadIconIv.setVisibility(View.VISIBLE);
                mLoadIconIv.clearAnimation();
                if (pHasFocus) {
                    // One full turn per 1000 ms around the icon's centre, repeated forever at
                    // constant speed.
                    RotateAnimation aAnimation = new RotateAnimation(0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    aAnimation.setInterpolator(new LinearInterpolator());
                    aAnimation.setRepeatCount(Animation.INFINITE);
                    aAnimation.setDuration(1000);
                    mLoadIconIv.startAnimation(aAnimation);
                }

            } else if (mType == START_BAIDU_PAY) {
                mLoadMsgTv.setVisibility(View.VISIBLE);
                mLoadBgIv.setVisibility(View.GONE);
                mLoadIconIv.setVisibility(View.GONE);
                mLoadIconIv.clearAnimation();
            }
        }


        @Override
        public void setContentView(int layoutResID) {
            super.setContentView(layoutResID);
        }

        /**
         * Must be called before show(), because onWindowFocusChanged reads mType to pick the
         * layout.
         */
        public void setType(int type) {
            mType = type;
        }
    }

    /**
     * 释放微信支付结果Handler
     */
    private void releaseResultHandler() {
        // The static state in WXPayEntryActivity is cleared only when this activity created a
        // Weixin handler, so it is left alone for other pay types.
        if (mWeixinPayResultHandler != null) {
            WXPayEntryActivity.setPayResultHandler(null);
            WXPayEntryActivity.setOrder(null);
            mWeixinPayResultHandler = null;
        }
    }

    /**
     * 提交订单
     */
    private void requestSubmitOrder() {
        // needSpend is forced true for every submission, whatever value the Intent carried.
        mChargeOrder.needSpend = true;
        CalviLio_API.submitOrder(this, mChargeOrder, new ApiResponseFormatter<Order>() {
            @Override
            public void onFail(int pErrorCode, String pErrorMessage) {
                // Failure is reported as a CalviLio_Pay_result event, then the button, spinner and
                // delayed spinner are reset and the payment ends through mPayCallback.
                Map<String, String> map = new HashMap<>();
                map.put("resultCode", String.valueOf(pErrorCode));
                map.put("erroMsg", pErrorMessage);
                KoReporter.onEventValue("CalviLio_Pay_result", map, 0L, null);
                isPaying = false;
                if (mHandler != null) {
                    mHandler.removeCallbacks(loadingRunnable);
                }
                hideVsLoading();
                if (mPayCallback != null) {
                    mPayCallback.onFail(pErrorCode, pErrorMessage);
                }
            }

            @Override
            public void onSuccess(String pResultJson, final Order pResult) {
                Map<String, String> map = new HashMap<>();
                map.put("resultCode", "0");
                map.put("erroMsg", "success");
                KoReporter.onEventValue("CalviLio_Pay_result", map, 0L, null);
                isPaying = false;
                if (mHandler != null) {
                    mHandler.removeCallbacks(loadingRunnable);
                }
                // Stored before any branch so that onActivityResult and handleVivoPayResult can
                // read the server order when an SDK returns.
                mOrder = pResult;
                hideVsLoading();
                // Result 1001 completes the payment at once. A prompt is built whose text formats
                // amount/100f, so 1500 gives "15"; it is dismissed before mPayCallback.onSuccess,
                // which finishes the activity. The confirm button's listener does nothing.
                if (pResult.result == 1001) { // 有钻石直接支付成功，不做其他支付通知
                    // 弹出提示框
                    final AlertDialog alertDialog = new AlertDialog.Builder(CalviLioPayActivity.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    alertDialog.setContentView(R.layout.ko_prompt_dialog);
                    // 文字
                    final TextView title = (TextView) alertDialog.findViewById(R.id.prompt_dialog_tv_title);
                    title.setText(getString(R.string.calvilio_pay_success));
                    final TextView message = (TextView) alertDialog.findViewById(R.id.prompt_dialog_tv_message);
                    message.setText(getString(R.string.calvilio_pay_success_with_ko_diamond, formatFloat(pResult.amount / 100f)));
                    final Button violetBtn = (Button) alertDialog.findViewById(R.id.prompt_dialog_bt_cancel);
                    final Button confirmBtn = (Button) alertDialog.findViewById(R.id.prompt_dialog_bt_confirm);
                    confirmBtn.setText(getString(R.string.calvilio_pay_sure));
                    violetBtn.setVisibility(View.GONE);
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View pV) {
                            // 点击不做处理
                        }
                    });
                    ChargeResult ret = new ChargeResult();
                    ret.userID = pResult.userID;
                    ret.gameID = pResult.gameID;
                    ret.orderID = pResult.orderID;
                    ret.payType = pResult.payType;
                    ret.amount = pResult.amount;
                    alertDialog.dismiss();
                    mPayCallback.onSuccess(ret.toJson(), ret);
                } else {
                    // 微信支付结果通过Handler回调
                    if (pResult.payType == 8 ||
                            pResult.payType == 23) {
                        // 初始化结果主线程Handler
                        mWeixinPayResultHandler = new WeixinPayResultHandler(getApplicationContext(), mPayCallback);
                        isHadWeiXinPay = true;
                    }
                    // Codes 5, 4 and 6 get the text-only dialog; every other code gets the
                    // spinner.
                    if (pResult.payType == 5 || pResult.payType == 4 || pResult.payType == 6) {
                        showVsLoading(MVsLoadingDialog.START_BAIDU_PAY);
                    } else {
                        showVsLoading(MVsLoadingDialog.DEFAULT);
                    }
                    // Marks an SDK hand-off so that resuming without a callback closes the screen.
                    // PayProxy is built from mChargeOrder.payType, the client's choice, while it
                    // receives the server's Order.
                    mIsSDKPaying = true;
                    new PayProxy(mChargeOrder.payType).onOrderCreate(CalviLioPayActivity.this, pResult, mPayCallback);
                }
            }
        });
    }

    /**
     * 缓存支付成功的订单号
     *
     * @param pUserId  用户ID
     * @param pOrderId 支付成功的订单号
     */
    private void saveOrderIdToSP(final String pUserId, final String pOrderId) {
        // Order ids are kept per user id in a string set; duplicates collapse. A new HashSet is
        // written because the set returned by getStringSet must not be modified in place. Any
        // exception is swallowed.
        try {
            SharedPreferences sp = SharedPreferenceUtils.getdefaultSharedPreferences(getApplicationContext());
            Set<String> set = sp.getStringSet(pUserId, null);
            if (set == null) {
                set = new HashSet<String>();
            } else {
                set = new HashSet<String>(set);
            }
            set.add(pOrderId);
            sp.edit().putStringSet(pUserId, set).apply();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * 支付中心进程启动之后发一个广播
     */
    private void sendServerStartBroadcast() {
        // Uses the same action as the result broadcasts; RESULT_CODE 1 marks start, while 0 and -1
        // mark success and failure.
        Intent intent = new Intent();
        intent.setAction("com.calvilio.currency.pay.result");
        intent.putExtra("RESULT_CODE", 1);
        sendBroadcast(intent);
    }

    /**
     * 设置当前定单支付方式状态
     */
    private void setPayTypeChecked() {
        // All items are unchecked first, so at most one ends up checked.
        mPayTypeAlipay.setChecked(false);
        mPayTypeTianyi.setChecked(false);
        mPayTypeWeixin.setChecked(false);
        mPayTypeBaiduNetGame.setChecked(false);
        mPayTypeLetv.setChecked(false);
        mPayTypePriveTix.setChecked(false);
        mPayTypeAliUC.setChecked(false);
        mPayTypeVivo.setChecked(false);

        // Several codes share an item: 8 and 23 check Weixin, and 7, 12 and 22 check Tianyi. Codes
        // 4, 6, 35 and any others have no case, so nothing is checked.
        switch (mChargeOrder.payType) {
            case 14:
                mPayTypeLetv.setChecked(true);
                break;
            case 5:
                mPayTypeBaiduNetGame.setChecked(true);
                break;
            case 1:
                mPayTypeAlipay.setChecked(true);
                break;
            case 8:
            case 23:
                mPayTypeWeixin.setChecked(true);
                break;
            case 7:
            case 12:
            case 22:
                mPayTypeTianyi.setChecked(true);
                break;
            case 28:
                mPayTypePriveTix.setChecked(true);
                break;
            case 29:
                mPayTypeAliUC.setChecked(true);
                break;
        }
    }

    /**
     * 显示等待支付对话框
     *
     * @param type 对话框类型
     */
    private void showVsLoading(int type) {
        // Skipped once the activity is finishing; otherwise any existing dialog is replaced.
        if (!isFinishing()) {
            hideVsLoading();
            mVsLoadingDialog = MVsLoadingDialog.create(this, true, type);
            mVsLoadingDialog.show();
        }
    }

    /**
     * 尝试启动tv支付页面
     *
     * @param pIntent 传递进来的intent
     * @return 是否使用tv支付页面
     */
    private boolean tryStartTVPayActivity(Intent pIntent) {
        // The TV page is used in three cases: the manifest declares FEATURE_TELEVISION among its
        // required features, the package name equals a fixed string, or the Intent order's payType
        // is 3 or 9. Lookup errors are only printed and the other checks still run.
        try {
            // 应用声明了电视特性时使用tv支付页面
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            boolean hasFeature = false;

            if (pkgInfo.reqFeatures != null) {
                for (FeatureInfo attrs : pkgInfo.reqFeatures) {
                    if (PackageManager.FEATURE_TELEVISION.equalsIgnoreCase(attrs.name)) {
                        hasFeature = true;
                        return hasFeature;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("cn.elreza.tv.arena".equalsIgnoreCase(getApplication().getPackageName())) {
            return true;
        }

        // The order is parsed again from the Intent, so the test sees the caller's payType before
        // any channel rewrite.
        ChargeOrder chargeOrder = IntentUtil.getCharOrderFromIntent(pIntent);
        return chargeOrder.payType == 3 || chargeOrder.payType == 9;
    }

    /**
     * 更新订单支付界面信息
     */
    private void updateConfirmOrderUI() {
        // Three display cases. needSpend false shows amount/100 in the yuan string. With needSpend
        // and balance ≥ amount, both price and amount show amount/10 diamonds. Otherwise see
        // below, e.g. amount 500 and balance 300 shows a hint for 30 diamonds and (500-300)/100 =
        // "2".
        mTextSubject.setText(mChargeOrder.subject);
        if (!mChargeOrder.needSpend) {
            mTextPrice.setText(String.format(getString(R.string.calvilio_pay_amount_yuan), formatFloat(mChargeOrder.amount / 100f)));
            mTextAmount.setText(String.format(getString(R.string.calvilio_pay_amount_yuan), formatFloat(mChargeOrder.amount / 100f)));
            mTextAmountHind.setText(R.string.calvilio_pay_amount_hint_charge);
            mTextDiamondHint.setText("");
            mTextDiamondHint.setVisibility(View.INVISIBLE);
        } else {
            mTextPrice.setText(String.format(getString(R.string.calvilio_pay_price_diamond), formatFloat(mChargeOrder.amount / 10f)));
            if (mChargeOrder.amount <= mMyDiamondCent) {// 钻石足够
                // 钻石足够的界面显示
                mTextDiamondHint.setText("");
                mTextDiamondHint.setVisibility(View.INVISIBLE);
                mTextAmountHind.setText(R.string.calvilio_pay_amount_hint_use_diamond);
                mTextAmount.setText(String.format(getString(R.string.calvilio_pay_amount_diamond), formatFloat(mChargeOrder.amount / 10f)));
            } else {  // 钻石不足够
                // 钻石不足够的界面显示
                if (mMyDiamondCent <= 0 || mChargeOrder.payType == 7 || mChargeOrder.payType == 12) { // 没钻石或者天翼支付
                    mTextDiamondHint.setText("");
                    mTextDiamondHint.setVisibility(View.INVISIBLE);
                    mTextAmount.setText(String.format(getString(R.string.calvilio_pay_amount_yuan), formatFloat(mChargeOrder.amount / 100f)));
                    mTextAmountHind.setText(R.string.calvilio_pay_amount_hint_charge);
                } else { // 钻石有一部分
                    mTextDiamondHint.setText(String.format(getString(R.string.calvilio_pay_use_diamond_hint), formatFloat(mMyDiamondCent / 10f)));
                    mTextDiamondHint.setVisibility(View.VISIBLE);
                    mTextAmount.setText(String.format(getString(R.string.calvilio_pay_amount_yuan), formatFloat((mChargeOrder.amount - mMyDiamondCent) / 100f)));
                    mTextAmountHind.setText(R.string.calvilio_pay_amount_hint_need_charge);
                }
            }
        }
        // The pay-type row is refreshed after the amounts, and the confirm panel then slides in.
        updatePayType();
        AnimationUtils.downIn(mLayoutSubmitOrder, 300, null);
    }

    /**
     * 更新订单支付类型
     */
    private void updatePayType() {
        // When the balance covers the amount and needSpend is set, the row is locked and shows the
        // balance divided by 10 in place of a pay method, with its icons removed.
        if (mChargeOrder.amount <= mMyDiamondCent && mChargeOrder.needSpend) {
            mBTNLayoutPayType.setClickable(false);
            mTextPayTypeAction.setVisibility(View.VISIBLE);
            mTextPayTypeAction.setText(String.format(getString(R.string.calvilio_pay_amount_diamond), formatFloat(mMyDiamondCent / 10f)));
            // Passing resource id 0 for every side clears the compound drawables.
            mTextPayTypeAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mTextPayType.setText(R.string.calvilio_pay_my_diamond);
            mTextPayType.setCompoundDrawables(null, null, null, null);
        } else {
            mBTNLayoutPayType.setClickable(true);
            mTextPayTypeAction.setText("");
            // The arrow icon, sized from the 24px and 45px dimensions, marks the row as tappable.
            mTextPayTypeAction.setCompoundDrawables(null,
                    null,
                    getDrawableWithBounds(R.drawable.calvilio_pay_icon_arrows,
                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_24px),
                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_45px)),
                    null);
            // Each case sets a label and a 75px icon; cases 5, 4, 6, 28 and 35 and the default
            // also lock the row so the method cannot be changed.
            switch (mChargeOrder.payType) {
                case 14: {
                    mTextPayType.setText("Letv");
                    mTextPayType.setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_letv, getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                            null,
                            null,
                            null);
                }
                break;
                case 1:
                case 22: {
                    mTextPayType.setText(R.string.calvilio_pay_type_alipay);
                    mTextPayType
                            .setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_alipay,
                                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                                    null,
                                    null,
                                    null);

                    // Under the "Migu" channel the Alipay choice is also locked.
                    if ("Migu".equalsIgnoreCase(AppBasicUtils.getKOChannel(this))) {
                        mBTNLayoutPayType.setClickable(false);
                        mTextPayTypeAction.setVisibility(View.INVISIBLE);
                    }
                }
                break;
                case 5: {
                    mTextPayType.setText(R.string.calvilio_pay_type_baidu);
                    mTextPayType
                            .setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_baiduassit,
                                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                                    null,
                                    null,
                                    null);
                    // 不可切换支付方式
                    mBTNLayoutPayType.setClickable(false);
                    mTextPayTypeAction.setVisibility(View.INVISIBLE);
                }
                break;
                case 4: {
                    mTextPayType.setText(R.string.calvilio_pay_type_baidu_assist);
                    mTextPayType
                            .setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_baiduassit,
                                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                                    null,
                                    null,
                                    null);
                    // 不可切换支付方式
                    mBTNLayoutPayType.setClickable(false);
                    mTextPayTypeAction.setVisibility(View.INVISIBLE);
                }
                break;
                case 6: {
                    mTextPayType.setText(R.string.calvilio_pay_type_baidu);
                    mTextPayType
                            .setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_baiduassit,
                                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                                    null,
                                    null,
                                    null);
                    // 不可切换支付方式
                    mBTNLayoutPayType.setClickable(false);
                    mTextPayTypeAction.setVisibility(View.INVISIBLE);
                }
                break;
                case 12:
                case 7: {
                    mTextPayType.setText(R.string.calvilio_pay_type_tianyi);
                    mTextPayType
                            .setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_tianyi,
                                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                                    null,
                                    null,
                                    null);
                }
                break;
                case 8:
                case 23: {
                    mTextPayType.setText(R.string.calvilio_pay_type_weixin);
                    mTextPayType
                            .setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_weixin,
                                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                                    null,
                                    null,
                                    null);
                }
                break;

                case 28: {
                    mTextPayType.setText("爱拍");
                    mTextPayType
                            .setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_privetix,
                                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                                    null,
                                    null,
                                    null);
                    // 不可切换支付方式
                    mBTNLayoutPayType.setClickable(false);
                    mTextPayTypeAction.setVisibility(View.INVISIBLE);
                }
                break;
                case 29: {
                    mTextPayType.setText("九游");
                    mTextPayType.setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_aliuc,
                                    getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                            null,
                            null,
                            null);
                }
                break;
                case 35:
                    mTextPayType.setText(R.string.calvilio_pay_type_vivo);
                    mTextPayType.setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_vivo,
                                    getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                            null,
                            null,
                            null);
                    mBTNLayoutPayType.setClickable(false);
                    mTextPayTypeAction.setVisibility(View.INVISIBLE);
                    break;
                // Every code without its own case, such as 3 or 9, shows the baidu_assist label
                // and locks the row.
                default: {
                    mTextPayType.setText(R.string.calvilio_pay_type_baidu_assist);
                    mTextPayType
                            .setCompoundDrawables(getDrawableWithBounds(R.drawable.calvilio_pay_type_ico_baiduassit,
                                            getResources().getDimensionPixelSize(R.dimen.ko_dimen_75px)),
                                    null,
                                    null,
                                    null);
                    mBTNLayoutPayType.setClickable(false);
                    mTextPayTypeAction.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    /**
     * 充值订单基本信息规则检查
     *
     * @param pChargeOrder 待检查的充值订单
     * @return 结果信息，如果为null表示定单信息正确
     */
    public String checkChargeOrderValid(ChargeOrder pChargeOrder) {
        // Valid only when userID, gameID and amount are positive, payType is between 1 and 35, and
        // token, subject and desciption are non-empty; returns null when all hold, otherwise a
        // message.
        String checkInfo = null;
        if (pChargeOrder != null) {
            if (pChargeOrder.userID <= 0
                    || TextUtils.isEmpty(pChargeOrder.token)
                    || pChargeOrder.gameID <= 0
                    || pChargeOrder.payType <= 0 || pChargeOrder.payType > 35
                    || pChargeOrder.amount <= 0
                    || TextUtils.isEmpty(pChargeOrder.subject)
                    || TextUtils.isEmpty(pChargeOrder.desciption)) {
                // Fields are logged whether or not they pass; the token appears only when it is
                // empty and is otherwise written as "***".
                checkInfo = getString(R.string.calvilio_pay_order_content_invalid);
            }
            // Token 不输出明文
            LOG.ee("用户ID(%d) Token(%s) 游戏ID(%d) 支付类型(%d) 金额(%d) 主题(%s) 描述(%s) is null?", pChargeOrder.userID,
                    TextUtils.isEmpty(pChargeOrder.token) ? pChargeOrder.token : "***", pChargeOrder.gameID, pChargeOrder.payType, pChargeOrder.amount, pChargeOrder.subject,
                    pChargeOrder.desciption);
        } else {
            // The non-empty text means a null order always counts as invalid.
            checkInfo = " ChargeOrder is null";
        }
        return checkInfo;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For payType 12 the back key (code 4) is handled here. The first event, down or up, is
        // dispatched to super, then reports a cancel and finishes; once finishing, later events
        // are consumed without being dispatched.
        if (event.getKeyCode() == 4 && mChargeOrder != null && mChargeOrder.payType == 12) {
            if (isFinishing()) {
                return true;
            }
            super.dispatchKeyEvent(event);
            mPayCallback.onFail(-1, getString(R.string.calvilio_pay_cancel));
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }



    /**
     * Posted 800 ms after onCreate; the balance and submit callbacks remove it, and
     * onActivityResult and onDestroy clear all posts. Argument 0 is MVsLoadingDialog.DEFAULT, the
     * spinner.
     */
    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            showVsLoading(0);
        }
    };
}
