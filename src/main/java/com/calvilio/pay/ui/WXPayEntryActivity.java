/*
 * Receives the payment result callback from the WeChat SDK and forwards it to a handler supplied
 * in advance. Callers set the order and result handler through the static setters before payment
 * starts, and every instance of this activity shares both. Each launch or new intent is passed to
 * the SDK, which calls onResp. onResp posts message 0 with the order on success, or -1 with the
 * error code and text on failure, then finishes.
 */
package com.calvilio.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.elreza.ko.log.Logger;

import com.calvilio.currency.sdk.bean.Order;
import com.calvilio.pay.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final Logger LOG = Logger.getLogger(WXPayEntryActivity.class);

    private IWXAPI api;

    /**
     * Static state outlives each activity instance; whichever order was set last is the one a
     * success message carries.
     */
    private static Order mOrder;
    private static Handler mPayResultHandler;

    public static void setOrder(Order order) {
        mOrder = order;
    }

    public static void setPayResultHandler(Handler handler) {
        mPayResultHandler = handler;
    }

    protected void initWXAPI() {
        api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        initWXAPI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        if (api != null) api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay response type
        if (resp.getType() == 5) {
            // Failure message: what is -1, arg1 is the SDK error code, obj is the error text.
            if (resp.errCode != 0) {
                LOG.ww("onResp errCode(%d) errStr(%s)", resp.errCode, resp.errStr);
                if (mPayResultHandler != null) {
                    mPayResultHandler.obtainMessage(-1, resp.errCode, 0, resp.errStr).sendToTarget();
                }
            } else {
                LOG.ww("onResp success");
                if (mPayResultHandler != null) {
                    // Success message: what is 0 and obj is the stored order, which may be null if
                    // setOrder was never called.
                    mPayResultHandler.obtainMessage(0, mOrder).sendToTarget();
                }
            }
        }
        // Runs for every response type, so the screen closes even when no message is posted.
        finish();
    }
}
