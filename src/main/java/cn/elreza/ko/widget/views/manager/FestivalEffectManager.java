/*
 * A process-wide singleton that asks a server whether a festival effect should be shown and from
 * which URL, and caches the first usable answer. requestServerInfo either answers at once from the
 * cache or builds a language-tagged URL in getServerUrl, sends it through KORequestWorker and,
 * when the response carries data, stores the flag and URL before calling back. Until such a
 * response arrives, each call sends a fresh request. A failed request or null data leaves the
 * cache unset and calls back nothing.
 */
package cn.elreza.ko.widget.views.manager;

import android.content.Context;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.util.I18NUtils;
import cn.elreza.ko.widget.image.vo.FestivalEffect;

public class FestivalEffectManager {

    private static final Logger LOG = Logger.getLogger(FestivalEffectManager.class);
    private static Object sLock = new Object();
    private static FestivalEffectManager sInstance = null;

    private String mRequestUrl = "http://testclient.festival.example/client_process.php?act=client_festival_effects";
    /**
     * Set only when a response carries non-null data; once true, mIsNeedDisplayEffect and
     * mEffectUrl are served without a request.
     */
    private boolean mIsProfileLoaded = false;
    private boolean mIsNeedDisplayEffect = false;
    private String mEffectUrl;

    public static FestivalEffectManager getInstance() {
        // The lock makes the lazy creation happen once even when several threads ask at the same
        // time.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new FestivalEffectManager();
            }
        }
        return sInstance;
    }

    private String getServerUrl() {
        final StringBuilder requestUrlBuilder = new StringBuilder();
        requestUrlBuilder.append("http://client.festival.example/client_process.php?act=client_festival_effects");
        requestUrlBuilder.append("&lang_iso=");
        // The language parameter is zh_cn on a Chinese system and en_us on any other.
        if (I18NUtils.isChineseSystem()) {
            requestUrlBuilder.append("zh_cn");
        } else {
            requestUrlBuilder.append("en_us");
        }
        // The built URL goes to ServerConfigsManager.onSettingHost together with the configured
        // client server, and that call's result is the URL requested.
        return ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().clientServer,
                requestUrlBuilder.toString());
    }

    public void requestServerInfo(Context pContext, final ICallback pCallback) {
        // With no context the call returns without invoking the callback.
        if (pContext == null) {
            return;
        }
        if (mIsProfileLoaded) {
            if (pCallback != null) {
                pCallback.onSuccess(mIsNeedDisplayEffect, mEffectUrl);
            }
            return;
        }

        final String requestUrl = getServerUrl();
        KORequest koRequest = new KORequest(requestUrl, false);
        KORequestWorker requestWorker = new KORequestWorker();
        requestWorker.doRequest(pContext, koRequest, FestivalEffect.class, new SimpleRequestCallback<FestivalEffect>() {
            @Override
            public void onResponseSucceed(Response<FestivalEffect> response) {
                final FestivalEffect festivalEffect = response.data;
                // Null data leaves mIsProfileLoaded false, so no callback fires and the next call
                // requests again.
                if (festivalEffect != null) {
                    mIsProfileLoaded = true;
                    // Any isDisplay value above zero means the effect should be shown.
                    mIsNeedDisplayEffect = festivalEffect.isDisplay.getValue() > 0;
                    mEffectUrl = festivalEffect.url;
                    if (pCallback != null) {
                        pCallback.onSuccess(mIsNeedDisplayEffect, mEffectUrl);
                    }
                }
            }
        });
    }

    public interface ICallback {
        public void onSuccess(boolean isNeedDisplayEffect, String effectUrl);
    }
}
