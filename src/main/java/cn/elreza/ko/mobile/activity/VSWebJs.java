/*
 * Exposes a payment entry point to JavaScript running in a WebView. pay forwards its string
 * arguments to buildChargeOrderAndCallback, which parses the numeric ones into a ChargeOrder with
 * payType 1 and needSpend true and hands it to the WebFunctionCallBack given at construction.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.elreza.ko.log.Logger;

import com.calvilio.currency.sdk.bean.ChargeOrder;

public class VSWebJs {

    final WebFunctionCallBack webFunctionCallBack;
    private static final Logger LOG = Logger.getLogger(VSWebJs.class);

    public VSWebJs(WebFunctionCallBack webFunctionCallBack, Activity activity) {
        this.webFunctionCallBack = webFunctionCallBack;
    }


    /**
     * Receives the built order on the thread that runs WebView's JavaScript bridge, which is not
     * the main thread.
     */
    public interface WebFunctionCallBack {
        void onChargeOrder(ChargeOrder chargeOrder);
    }

    @JavascriptInterface
    private void buildChargeOrderAndCallback(String userID, String token, String gameID, String desciption, String subject,
                                             String amount, String openNotifyURL, String openOrderID,String openExtend) {
        ChargeOrder chargeOrder = new ChargeOrder();
        // gameID, amount and userID go through Integer.parseInt, so an empty or non-numeric value
        // throws NumberFormatException and the callback is not invoked.
        chargeOrder.gameID = Integer.parseInt(gameID);
        chargeOrder.subject = subject;
        chargeOrder.amount = Integer.parseInt(amount);
        chargeOrder.desciption = desciption;
        chargeOrder.payType = 1;
        chargeOrder.needSpend = true;
        chargeOrder.userID = Integer.parseInt(userID);
        chargeOrder.token = token;
        chargeOrder.openNotifyURL = openNotifyURL;
        chargeOrder.openOrderID = openOrderID;
        chargeOrder.openExtend = openExtend;
        // With a null callback the built order is dropped.
        if (webFunctionCallBack != null) {
            webFunctionCallBack.onChargeOrder(chargeOrder);
        }
    }

    @JavascriptInterface
    public void pay(String userID, String token, String gameID, String desciption, String subject,
                    String amount, String openNotifyURL, String openOrderID, String openExtend) {
        buildChargeOrderAndCallback(userID, token, gameID, desciption, subject, amount, openNotifyURL, openOrderID, openExtend);
    }
}
