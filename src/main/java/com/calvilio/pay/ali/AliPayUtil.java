/*
 * Wraps the Alipay SDK PayTask: pay runs the blocking SDK call on a new thread and posts its raw
 * result string to a Handler, which parses it with PayResult and reports to a PayCallBack. The
 * Handler comes from the no-argument constructor, so it binds to the looper of the constructing
 * thread, which must have one, and callbacks run on that thread. destory clears pending messages
 * and nulls the handler, so it belongs after the last result has arrived.
 */
package com.calvilio.pay.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AliPayUtil {
    /**
     * Message codes telling the handler whether a pay result or a check result arrived.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final String Pay_Sucess = "9000";
    /**
     * Maps known Alipay status codes to readable text for failure messages; filled once in the
     * static block and only read afterwards.
     */
    private static final Map<String, String> sError = new HashMap<String, String>();

    public interface PayCallBack {
        public void onSuccess();

        public void onFail(String errMsg);
    }

    private String mPayInfo;

    static {
        sError.put("9000", "订单支付成功");
        sError.put("8000", "正在处理中");
        sError.put("4000", "订单支付失败");
        sError.put("6001", "用户中途取消");
        sError.put("6002", "网络连接出错");
    }

    public AliPayUtil(final Activity activity, final PayCallBack mPayCallBack,
                      String payInfo) {
        mPayInfo = payInfo;

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        PayResult payResult = new PayResult((String) msg.obj);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, Pay_Sucess)) {
                            // 支付成功
                            mPayCallBack.onSuccess();
                        } else {
                            // 支付失败
                            String errMsg = "支付失败";
                            // Unknown status codes keep the generic failure text.
                            if (sError.containsKey(resultStatus)) {
                                errMsg = sError.get(resultStatus);
                            }
                            // Example: status 6001 with result text R becomes '用户中途取消(6001): R'.
                            errMsg += "(" + resultStatus + "): " + resultInfo;
                            mPayCallBack.onFail(errMsg);
                        }
                        break;
                    }
                    // Any check result is reported through onFail; check never leads to onSuccess.
                    case SDK_CHECK_FLAG: {
                        mPayCallBack.onFail("检查结果为：" + msg.obj);
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Assigned in the constructor and set to null by destory.
     */
    Handler mHandler = null;

    /**
     * 支付宝支付业务
     */
    public void pay(final Activity activity) {
        final String payInfo = mPayInfo;

        System.out.println("payInfo:" + payInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // Blocks this worker thread until the SDK returns its raw result string, which is
                // why the call runs off the caller's thread.
                String result = alipay.pay(payInfo, false);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result to the handler's thread; this relies on destory not having run
                // before the SDK returns.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 构造PayTask并发送检查结果消息
     */
    public void check(final Activity activity) {
        // Runs on a new thread and posts SDK_CHECK_FLAG, which the handler turns into an onFail
        // call carrying the check text.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(activity);

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * Drops every pending message and releases the handler; further pay or check calls need a new
     * instance.
     */
    public void destory() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }


}
