/*
 * Caches lobby users and loads their battle details through CalviLioUserCenter. putDetail stores
 * or refreshes a user and, if no detail is attached yet, queries it with the inherited callback,
 * which writes results back into the cache. requestDetail uses the same query with the caller's
 * listener.
 */
package com.calvilio.engine.sdk;

import android.app.Application;
import android.content.Context;

import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.engine.sdk.bean.CalviLioLobbyUserDetail;
import com.calvilio.user.sdk.CalviLioUserCenter;
import com.calvilio.engine.sdk.bean.CalviLioBattleDetail;

import java.util.List;
import java.util.Locale;

import org.android.util.common.LOG;

/**
 * 大厅缓存用户信息
 */
public class LobbyUserCache extends AbstractUserDetailCache<CalviLioLobbyUserDetail> {

    Context context;
    private int appId;

    /**
     * The constructor is package-private, so instances can only be created inside this package;
     * the Application is kept as the Context for queries.
     */
    LobbyUserCache(Application application, int appId) {
        this.context = application;
        this.appId = appId;
    }

    @Override
    protected void queryDetails(final DetailCallback<CalviLioLobbyUserDetail> detailCallback, int... userIds) {

        // The user center call takes boxed Integer IDs, so the varargs ints are copied one by one;
        // a call with no IDs gives an empty array.
        Integer[] ids = new Integer[userIds.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = userIds[i];
        }

        CalviLioUserCenter.getInstance().queryUserBattleDetails(context,
                appId,
                ids,
                new ApiResponseFormatter() {

                    public void onBattleDetailsLoaded(String appID, List<CalviLioBattleDetail> details) {
                        for (int i = 0; i < details.size(); i += 1) {
                            final CalviLioBattleDetail battleDetail = details.get(i);
                            LOG.d(String.format(Locale.getDefault(), "%d." + "用户[%d] %s scoreA(%d) scoreB(%d) scoreC(%d)", i,
                                    battleDetail.userID,
                                    battleDetail.userName,
                                    battleDetail.scoreA,
                                    battleDetail.scoreB,
                                    battleDetail.scoreC));

                            // Details for users who were evicted or never cached are skipped and
                            // produce no callback. A cached user is updated in place, so the
                            // cached object already holds the detail when the callback runs.
                            CalviLioLobbyUserDetail entity = cache.get(battleDetail.userID);
                            if (entity != null) {
                                entity.detail = battleDetail;
                                detailCallback.onSuccess(entity);
                            }
                        }
                    }


                    @Override
                    public void onSuccess(String method, Object o) {
                        onBattleDetailsLoaded(method, (List<CalviLioBattleDetail>) o);

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LOG.d(String.format(Locale.getDefault(), "",
                                code, msg));
                        // With the inherited callback the failure is ignored and detail stays
                        // null, so the next putDetail for that user queries again.
                        detailCallback.onFailure(code, msg);
                    }
                });

    }

    public void putDetail(CalviLioLobbyUserDetail detail) {
        if (detail == null || detail.simple == null) {
            return;
        }

        // An existing entry keeps its own detail and takes only the new simple part, so a detail
        // that was already loaded survives the update.
        CalviLioLobbyUserDetail entity = getDetail(detail.mUserID);
        if (entity == null) {
            cache.put(detail.mUserID, detail);
            entity = detail;
        } else {
            entity.simple = detail.simple;
        }

        if (entity.detail == null) {
            queryDetails(callback, detail.mUserID);
        }
    }


}
