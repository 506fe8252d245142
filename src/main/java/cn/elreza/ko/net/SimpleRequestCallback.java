/*
 * Base response callback with three modes chosen by constructor. With a context it shows a toast
 * for errors, holding the context weakly so the callback does not keep it alive. With a wrapped
 * callback it forwards each event, and with neither it only logs. The static handlers map request
 * error codes and response codes to toast messages, and subclasses that keep their own context
 * call them directly. onResponseSucceed uses a reentry flag, so a reply reaches a subclass's
 * untyped override or the wrapped callback without looping.
 */
package cn.elreza.ko.net;

import android.content.Context;

import cn.elreza.ko.R;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 网络请求回调实现类.
 */
public abstract class SimpleRequestCallback<T> implements KOResponseCallback<Response<T>> {
    private static Logger LOG = Logger.getLogger(SimpleRequestCallback.class);
    private WeakReference<Context> mContextRef;
    private SimpleRequestCallback<T> mWrappedCallaback;
    private boolean mInSucceed;

    /**
     * 构造方法.
     *
     * @param context 上下文环境参数
     */
    public SimpleRequestCallback(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    //中转.
    public SimpleRequestCallback(SimpleRequestCallback<T> pWrappedCb) {
        mWrappedCallaback = pWrappedCb;
    }

    public SimpleRequestCallback() {

    }

    /**
     * 静态方法，当网络请求失败后，统一对失败结果做处理.
     *
     * @param context  Context参数对象
     * @param errorNo  错误码
     * @param errorMsg 错误信息
     */
    public static void handleRequestError(Context context, int errorNo, String errorMsg) {
        // Codes -8 and -6 and any code without its own case show the generic failure text with the
        // number; -8 and -6 differ from the rest only in the log label.
        switch (errorNo) {
            case -1: {
                ToastUtils.showToast(context, R.string.ko_network_not_available);
                break;
            }
            case -9: {
                ToastUtils.showToast(context, R.string.ko_network_req_time_out);
                break;
            }
            case -8:
            case -6: {
                ToastUtils.showToast(context, R.string.ko_network_req_failed, String.valueOf(errorNo));
                LOG.w("handleRequestError pErrMsg1 = " + errorMsg);
                break;
            }
            default: {
                ToastUtils.showToast(context, R.string.ko_network_req_failed, String.valueOf(errorNo));
                LOG.w("handleRequestError pErrMsg2 = " + errorMsg);
                break;
            }
        }
    }

    /**
     * 静态方法，当服务器返回响应数据后，请求数据不合法时，根据返还的错误码，对错误做一个统一处理.
     *
     * @param context  Context参数对象
     * @param response 响应数据对象
     */
    public static void handleResponseError(Context context, Response<?> response) {
        int code = response.code;
        switch (code) {
            case 1: {
                // With code 1, the busy toast appears only when status is non-zero; code 105 shows
                // nothing at all.
                if (response.status != 0) {
                    // 如果status是0的话，不需要服务器是否繁忙的检查
                    ToastUtils.showToast(context, R.string.ko_server_busy, String.valueOf(response.code));
                }
                break;
            }
            case 110: {
                ToastUtils.showToast(context, R.string.ko_network_resp_error_region_country_unavailable);
                break;
            }
            case 105: {
                break;
            }
            case 15: {
                ToastUtils.showToast(context, R.string.ko_resp_err_auth_failure);
                break;
            }
            default: {
                LOG.w("handleResponseError() - pResult default");
                ToastUtils.showToast(context, R.string.ko_network_req_failed, String.valueOf(response.code));
                break;
            }
        }
    }

    public Context getRefContext() {
        // Null when the callback was built without a context or once the context has been
        // collected.
        return mContextRef == null ? null : mContextRef.get();
    }

    @Override
    public void afterResponseEnd() {
        if (mWrappedCallaback != null) {
            mWrappedCallaback.afterResponseEnd();
        }
    }

    @Override
    public void beforeRequestStart() {
        if (mWrappedCallaback != null) {
            mWrappedCallaback.beforeRequestStart();
        }
    }

    @Override
    public void onLoading(long total, long current) {
        if (mWrappedCallaback != null) {
            mWrappedCallaback.onLoading(total, current);
        }
    }

    @Override
    public void onRequestCancelled() {
        if (mWrappedCallaback != null) {
            mWrappedCallaback.onRequestCancelled();
        }
    }

    @Override
    public void onRequestError(int errorCode, String errorMessage) {
        LOG.e("errorCode: " + errorCode + ", errorMessage: " + errorMessage);
        if (mWrappedCallaback != null) {
            mWrappedCallaback.onRequestError(errorCode, errorMessage);
        }
        // Forwarding comes before this toast, so a wrapping callback and its wrapped callback can
        // each show one if both hold a live context.
        if (mContextRef != null && mContextRef.get() != null) {
            handleRequestError(mContextRef.get(), errorCode, errorMessage);
        }
    }

    /**
     * A status 0 reply. A subclass that overrides the untyped onResponseSucceed(Object) gets the
     * calls made through this type there; one that overrides neither comes back here through the
     * bridge, and the reply goes on to the wrapped callback, if any.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onResponseSucceed(Response<T> response) {
        // The first entry sets the flag and calls the erased onResponseSucceed(Object). When
        // nothing overrides that method, the bridge method comes straight back here, finds the
        // flag set and forwards to the wrapped callback. With no wrapped callback, that second
        // entry does nothing.
        if (!mInSucceed) {
            mInSucceed = true;
            try {
                ((KOResponseCallback) this).onResponseSucceed(response);
            } finally {
                // Cleared in finally, so an exception thrown by a subclass does not leave later
                // replies routed to the forward-only branch.
                mInSucceed = false;
            }
        } else if (mWrappedCallaback != null) {
            mWrappedCallaback.onResponseSucceed(response);
        }
    }

    @Override
    public void onResponseFailure(Response<T> response) {
        // A null response is ignored: no log, no forwarding, no toast.
        if (response != null) {
            LOG.w("onResponseFailure:" + response.message);
            if (mWrappedCallaback != null) {
                mWrappedCallaback.onResponseFailure(response);
            }
            if (mContextRef != null && mContextRef.get() != null) {
                handleResponseError(mContextRef.get(), response);
            }
        }
    }
}
