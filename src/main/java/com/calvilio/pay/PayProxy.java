/*
 * Chooses one IPay implementation by pay type, loading it by class name through reflection, and
 * forwards both order calls to it. The no-argument constructor and any unlisted type fall back to
 * the same default class. Both forwarding methods are synchronized on the proxy, so calls through
 * one proxy instance run one at a time.
 */
package com.calvilio.pay;

import android.app.Activity;

import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.Order;

/**
 * 支付外观类
 */
public class PayProxy implements IPay {
    /**
     * Set once by a constructor and never reassigned; it is null only when the IPay constructor is
     * given null.
     */
    private IPay mPay;

    public PayProxy() {
        mPay = create("com.calvilio.pay.baidu.BaiduSingleGameSDKPay");
    }

    // 按支付类型创建对应的支付实现
    public PayProxy(int payType) {
        // Example: payType 3 loads AliQRPay and 1 loads AliSDKPay; an unlisted value such as 2
        // takes the default branch.
        switch (payType) {
            case 5:
                mPay = create("com.calvilio.pay.baidu.BaiduNetGameSDKPay");
                break;
            case 8:
                mPay = create("com.calvilio.pay.weixin.WeiXinPay");
                break;
            case 1:
                mPay = create("com.calvilio.pay.ali.AliSDKPay");
                break;
            case 3:
                mPay = create("com.calvilio.pay.ali.AliQRPay");
                break;
            case 9:
                mPay = create("com.calvilio.pay.weixin.WeiXinQRPay");
                break;
            case 10:
                mPay = create("com.calvilio.pay.domy.DomyPay");
                break;
            case 14:
                mPay = create("com.calvilio.pay.le.LetvPay");
                break;
            case 4:
                mPay = create("com.calvilio.pay.baidu.BaiDuAssistantPay");
                break;
            case 23:
                mPay = create("com.calvilio.pay.surfo.SurfoWeixinPay");
                break;
            case 22:
                mPay = create("com.calvilio.pay.surfo.SurfoAliPay");
                break;
            case 28:
                mPay = create("com.calvilio.pay.privetix.PriveTixPay");
                break;
            case 35:
                mPay = create("com.calvilio.pay.vivo.VivoPay");
                break;
            case 29:
                mPay = create("com.calvilio.pay.aliuc.AliUCPay");
                break;
            case 12:
                mPay = create("com.calvilio.pay.tianyi.TianYiZonePay");
                break;
            case 7:
                mPay = create("com.calvilio.pay.tianyi.YiSDKPay");
                break;
            default:
                mPay = create("com.calvilio.pay.baidu.BaiduSingleGameSDKPay");
                break;
        }
    }

    public PayProxy(IPay pay) {
        this.mPay = pay;
    }

    /**
     * Needs the named class on the classpath with an accessible no-argument constructor and an
     * IPay type; a failed cast is swallowed by the final catch like any other exception.
     */
    private IPay create(String clazz) {
        try {
            Class<?> aClass = Class.forName(clazz);
            return (IPay) aClass.newInstance();
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (Exception e) {
        }
        // Reached only when loading failed; the cause is dropped, so the caller sees only the
        // class name.
        throw new RuntimeException("PayProxy can`t be create:" + clazz);
    }

    /**
     * The lock covers only the call into the delegate; results reported later through the callback
     * arrive outside it.
     */
    @Override
    public synchronized void onOrderCreate(Activity activity, Order order, ApiResponseFormatter<ChargeResult> callback) {
        mPay.onOrderCreate(activity, order, callback);
    }

    @Override
    public synchronized void processOrder(Activity activity, Order order, ApiResponseFormatter<ChargeResult> callback) {
        mPay.processOrder(activity, order, callback);
    }
}
