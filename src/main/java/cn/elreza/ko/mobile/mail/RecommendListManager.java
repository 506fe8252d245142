/*
 * Fetches the recommendation list, reports each outcome to StatsReporter, sorts the entries by
 * position and hands them to a listener. getInstance stores the application context in a static
 * field that the static requestRecommendList uses for the channel and the request. So getInstance
 * must have been called with a non-null context before any request. The callback holds the
 * listener only weakly: if the listener is collected before the response arrives, the results and
 * completion calls are dropped, while stats are still reported.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.Recommendation;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.util.AppUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;

public class RecommendListManager {

    private static final Logger logger = Logger.getLogger(RecommendListManager.class);
    private static RecommendListManager instance;
    /**
     * Replaced on every getInstance call that passes a non-null context. reset clears only the
     * instance and leaves this context in place.
     */
    private static Context appContext;


    private RecommendListManager() {
    }

    /**
     * A null argument keeps the earlier context, so later calls may pass null once one has been
     * stored.
     */
    public static RecommendListManager getInstance(Context applicationContext) {
        if (applicationContext != null) {
            appContext = applicationContext.getApplicationContext();
        }
        if (instance == null) {
            synchronized (RecommendListManager.class) {
                if (instance == null) {
                    instance = new RecommendListManager();
                }
            }
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public static void requestRecommendList(RecommendListListener listener) {
        KORequestWorker<Recommendation[]> koRequestWorker = new KORequestWorker<>(2, 10000L);
        koRequestWorker.isResponseEncrypted = false;
        KORequest koRequest = new KORequest(ServerConfigsManager.getServerConfigs().snsKoboxServer + "/getRecommendList.do", false);
        koRequest.put("pid", AppInfo2.getInstance().getPid());
        koRequest.put("channel", AppUtils.getKOChannel(appContext));
        koRequest.isParamRequireEncrypt = false;
        koRequestWorker.doPostRequest(
                appContext, koRequest,
                Recommendation[].class, new RecommendListCallback(listener));
    }

    private static final class RecommendListCallback extends SimpleRequestCallback {
        /**
         * A weak reference, so a pending request does not keep a listener such as a screen
         * reachable.
         */
        private WeakReference<RecommendListListener> listenerRef;

        private RecommendListCallback(RecommendListListener recommendListListener) {
            this.listenerRef = new WeakReference<RecommendListListener>(recommendListListener);
        }

        @Override
        public final void afterResponseEnd() {
            super.afterResponseEnd();
            RecommendListListener recommendListListener = this.listenerRef.get();
            if (recommendListListener != null) {
                recommendListListener.onComplete();
            }
        }

        @Override
        public final void beforeRequestStart() {
            super.beforeRequestStart();
            RecommendListListener recommendListListener = this.listenerRef.get();
        }

        @Override
        public final void onRequestCancelled() {
            super.onRequestCancelled();
            RecommendListListener recommendListListener = this.listenerRef.get();
            if (recommendListListener != null) {
                recommendListListener.onComplete();
            }
        }

        @Override
        public final void onRequestError(int code, String message) {
            // Unlike the cancel handler, this does not call super. It reports the error code and
            // message, then calls onFailed followed by onComplete.
            StatsReporter.getInstance().reportResult(code, message);
            RecommendListListener recommendListListener = this.listenerRef.get();
            if (recommendListListener != null) {
                recommendListListener.onFailed();
                recommendListListener.onComplete();
            }
        }

        @Override
        public final void onResponseFailure(Response response) {
            // A null response skips the stats report but still notifies the listener.
            if (response != null) {
                StatsReporter.getInstance().reportResult(response.code, response.message);
            }
            RecommendListListener recommendListListener = this.listenerRef.get();
            if (recommendListListener != null) {
                recommendListListener.onFailed();
                recommendListListener.onComplete();
            }
        }

        @Override
        public final void onResponseSucceed(Object resultObj) {
            Response response = (Response) resultObj;
            RecommendListListener recommendListListener = this.listenerRef.get();
            // Any of three gaps ends here without onLoaded: no listener, no response, or no data.
            // The stats get the response's code and message, or -1 with a fixed text when the
            // response is null. onComplete is sent only if the listener still exists.
            if (recommendListListener == null || response == null || response.data == null) {
                if (response != null) {
                    StatsReporter.getInstance().reportResult(response.code, response.message);
                } else {
                    StatsReporter.getInstance().reportResult(-1, "unknow erro");
                }
                if (recommendListListener != null) {
                    recommendListListener.onComplete();
                    return;
                }
                return;
            }
            StatsReporter.getInstance().reportResult(response.code, "success");
            for (Recommendation recommendation : (Recommendation[]) response.data) {
                for (int i = 0; i < recommendation.content.size(); i++) {
                    recommendation.content.get(i);
                }
            }
            // Sorts the server array in place by ascending position, and the listener receives
            // that same sorted array.
            Arrays.sort((Recommendation[]) response.data, new RankComparator());
            recommendListListener.onLoaded((Recommendation[]) response.data);
            recommendListListener.onComplete();
        }
    }

    public interface RecommendListListener {
        void onFailed();

        void onLoaded(Recommendation[] recommendations);

        void onComplete();
    }

    private static final class RankComparator implements Serializable, Comparator {
        private RankComparator() {
        }

        RankComparator(byte b) {
            this();
        }

        @Override
        public final int compare(Object item1, Object item2) {
            // Example: positions 3 and 1 give 2, a positive result, so the entry with position 1
            // sorts first. Equal positions give 0 and keep their relative order.
            return ((Recommendation) item1).position - ((Recommendation) item2).position;
        }
    }
}
