/*
 * Passes the ad-list response on to an optional caller callback while keeping AdManager up to
 * date. A successful response with data replaces the cached ads. The loading flag is cleared on
 * request errors, on failed responses, on success with data, and at response end.
 */
package cn.elreza.ko.api;

import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;

public final class AdListCallback extends SimpleRequestCallback<AdManager.AdInfo[]> {
    final AdManager adManager;
    /**
     * May be null. Every relay checks it before calling.
     */
    final SimpleRequestCallback callback;

    public AdListCallback(AdManager adManager, SimpleRequestCallback simpleRequestCallback) {
        this.adManager = adManager;
        this.callback = simpleRequestCallback;
    }

    @Override // cn.elreza.ko.net.SimpleRequestCallback
    public final void afterResponseEnd() {
        super.afterResponseEnd();
        this.adManager.loading = false;
        if (this.callback != null) {
            this.callback.afterResponseEnd();
        }
    }

    @Override // cn.elreza.ko.net.SimpleRequestCallback
    public final void onRequestError(int code, String message) {
        super.onRequestError(code, message);
        this.adManager.loading = false;
        if (this.callback != null) {
            this.callback.onRequestError(code, message);
        }
    }

    @Override // cn.elreza.ko.net.SimpleRequestCallback
    public final void onResponseFailure(Response<AdManager.AdInfo[]> response) {
        super.onResponseFailure(response);
        new StringBuilder("onRequestError:").append(response.code).append(":").append(response.message);
        this.adManager.loading = false;
        if (this.callback != null) {
            this.callback.onResponseFailure(response);
        }
    }

    @Override
    public final void onResponseSucceed(Response<AdManager.AdInfo[]> response) {
        // A missing response or ad array is reported to the callback as error -1 and leaves ads
        // and loading unchanged.
        if (response == null || response.data == null) {
            if (this.callback != null) {
                this.callback.onRequestError(-1, "response is null");
            }
            return;
        }
        this.adManager.ads = response.data;
        this.adManager.loading = false;
        if (this.callback != null) {
            // Hands the callback the ad array itself rather than the Response wrapper.
            this.callback.onResponseSucceed(this.adManager.ads);
        }
    }
}
