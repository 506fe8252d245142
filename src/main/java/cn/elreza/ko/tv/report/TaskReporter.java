/*
 * Sends one task-log record to the server as a GET request built from an ActionInfo, the app
 * version code and the logged-in user id. ResultWorker runs the request with BaseEntry as the
 * result type. A success is ignored, a request error is only logged, and a failure response is
 * handed to SimpleRequestCallback.handleResponseError.
 */
package cn.elreza.ko.tv.report;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.ActionInfo;
import cn.elreza.ko.entry.BaseEntry;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskReporter {
    private static final Logger logger = Logger.getLogger(TaskReporter.class);

    /**
     * Suppresses the lint warning about a SimpleDateFormat without an explicit locale, which is
     * used below for onlyid.
     */
    @SuppressLint({"SimpleDateFormat"})
    public static void reportTask(final Context context, ActionInfo info) {
        // The report path is appended to the snsKoboxServer base from the current server
        // configuration.
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/reportTaskLog.do";
        // level and module_id are fixed values sent with every report.
        String module_level = "111";
        RawRequest requestParams = new RawRequest(url);
        requestParams.put("version", AppUtils.getVersionCode(context));
        requestParams.put("level", module_level);
        requestParams.put("module_id", "1");
        requestParams.put("actionid", info.actionId);
        // The numeric login user id is sent as text.
        requestParams.put("userid", String.valueOf(UserAccountManager.getAccountDirectory().getLoginUserId()));
        requestParams.put("gameid", info.gameId);
        requestParams.put("otherid", info.otherId);
        requestParams.put("otherid2", info.otherId2);
        requestParams.put("oterh_string", info.otherString);
        // In this pattern "m" is minute, "s" second and "S" millisecond, so the value changes
        // every millisecond.
        requestParams.put("onlyid", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())));
        // context is final so that the failure callback can pass it to the shared error handler.
        new ResultWorker().doGetRequest(context, requestParams, BaseEntry.class, new KOResponseCallback() {
            public void beforeRequestStart() {
            }

            public void onLoading(long count, long current) {
            }

            public void onResponseSucceed(Object response) {
            }

            public void onRequestError(int errorCode, String msg) {
                TaskReporter.logger.e("任务上报 reportTaskInfo 出错了," + msg);
            }

            // The cast requires the failure object to be a Response; any other type throws
            // ClassCastException.
            public void onResponseFailure(Object errorResponse) {
                SimpleRequestCallback.handleResponseError(context, (Response) errorResponse);
            }

            public void afterResponseEnd() {
            }

            public void onRequestCancelled() {
            }
        });
    }
}
