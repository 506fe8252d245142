/*
 * Sends one app-event record to a report endpoint. The JSON body holds the hashed device
 * identifier and a one-entry list with the package, event type code and a timestamp in seconds. It
 * is posted as the form parameter "jsondata" through an asynchronous HTTP POST from xUtils, and
 * outcomes are only logged.
 */
package com.cx.comm.utils;

import com.cx.comm.PluginInit;
import com.cx.pluginlib.helper.utils.VLog;
import cn.elreza.ko.net.ServerConfigsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ReportUtils {

    public static final int APP_AUTO_DOWNLOAD = 1;      // 1:应用自动下载，

    public static final int APP_MANUAL_DOWNLOAD = 2;    // 2:应用手动下载

    public static final int APP_INSTALL = 3;            // 3:应用安装完成

    public static final int APP_START = 4;              // 4:应用启动

    public static final int APP_UNINSTALL = 5;          // 5:应用卸载

    /*
    {
        “device_id”:”<md5 of did>”,
        “list”:[
                    {
                        “apk_org”:”com_sgkx_pay”,
                        “type”:1,
                        “unix_time”:1485398398
                    },
                    {
                        “apk_org”:”com.tencent.mm”,
                        “type”:2,
                        “unix_time”:1485398398
                    }
                ]
    }
    */
    public static void postReport(final String apkOrg, final int type) {

        VLog.i(ReportUtils.class.getSimpleName(), "post report data called");

        JSONObject jsonObject = new JSONObject();

        try {
            // On the first call in a process, this may read and write preferences and files on the
            // calling thread. It yields "" when no identifier is available.
            jsonObject.put("device_id", PluginDidUtil.getInstance().getDidMD5());

            JSONObject listObject = new JSONObject();

            listObject.put("apk_org", apkOrg);
            // The type is not checked against the constants above, so any int is sent as given.
            listObject.put("type", type);
            // currentTimeMillis gives milliseconds, so it is divided down to Unix seconds,
            // matching values such as 1485398398 in the sample.
            listObject.put("unix_time", System.currentTimeMillis() / 1000);

            // Each call reports exactly one event, so the list always has a single entry.
            JSONArray array = new JSONArray();

            array.put(listObject);

            jsonObject.put("list", array);

        } catch (Exception e) {

            VLog.e(ReportUtils.class.getSimpleName(), "post report data error");

            e.printStackTrace();

            // A null body marks a build failure, which skips the request below entirely.
            jsonObject = null;

        }

        if (jsonObject != null) {

            // The URL is the configured API host combined with the report path constant.
            RequestParams params = new RequestParams(ServerConfigsManager.onSettingHost(
                    ServerConfigsManager.getServerConfigs().apiHost, PluginInit.POST_APP_REPORT_DATA));

            params.addParameter("jsondata", jsonObject.toString());

            try {

                VLog.i(ReportUtils.class.getSimpleName(), "post report data, url--->" + PluginInit.POST_APP_REPORT_DATA + params);

                // The post runs asynchronously, so postReport returns before the server replies.
                // There is no retry, and failures are only logged.
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String s) {

                        VLog.i(ReportUtils.class.getSimpleName(), "post report data, result--->" + s);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        VLog.e(ReportUtils.class.getSimpleName(), "post report data error");
                    }

                    // Cancellation and completion need no handling because nothing waits on the
                    // result.
                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (Exception e) {
                VLog.e(ReportUtils.class.getSimpleName(), "post report data error");

                e.printStackTrace();
            }

        }

    }


}
