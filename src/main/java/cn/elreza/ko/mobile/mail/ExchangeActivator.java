/*
 * Sends a gift-ticket exchange activation request after a local ticket check and reports the
 * outcome through an ExchangeListener. activateExchange either answers at once with a fixed
 * failure JSON or posts the request. ActivateCallback collects the result or the raw error JSON
 * and passes both to onActivated when the response ends. ExchangeResultCallback delivers parsed
 * exchange records to onExchanged.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.entry.ExchangeOrder2;
import cn.elreza.ko.entry.ExchangeRecords;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.AppUtils;

public class ExchangeActivator {
    private static final Logger logger = Logger.getLogger(ExchangeActivator.class);

    public interface ExchangeListener {
        void onActivated(ExchangeOrder2 result, String msg);

        void onExchanged(ExchangeRecords result);
    }

    private ExchangeListener callback = null;

    public ExchangeActivator(ExchangeListener callback) {
        this.callback = callback;
    }

    /**
     * 激活兑换，礼券不足时直接回调失败
     *
     * @param myTicketNum 当前拥有的礼券数量
     */
    public final void activateExchange(Context context, ExchangeInfo info, int myTicketNum) {
        // The tickets needed are the first source product's productNum divided by 100 with integer
        // division, so "250" needs 2; a non-numeric productNum throws NumberFormatException.
        int needTicket = Integer.parseInt(info.exchangeProducts.src.get(0).productNum) / 100;
        if (myTicketNum < needTicket) {
            if (callback != null) {
                // Here result is null and msg is a JSON error body in the same shape as the raw
                // JSON that ActivateCallback passes on a server failure.
                callback.onActivated(null, " {\"code\": 1001,\n\"msg\": \"HTTP error : 消费礼券失败(1001) - 消费失败 - \",\n \"status\": 1\n}");
            }
        } else {
            String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/store/mp/exchange/activate.do";
            RawRequest theRequest = new RawRequest(url);
            theRequest.put("pid", 13);
            theRequest.put("channel", AppUtils.getKOChannel(context));
            theRequest.put("version", AppUtils.getVersionCode(context));
            theRequest.put("versionName", AppUtils.getVersionName(context));
            theRequest.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
            theRequest.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
            theRequest.put("exchangeID", info.exchangeId);
            theRequest.put("exchangeNum", 1);

            String realname = UserInfoManager.getName(context);
            if (!TextUtils.isEmpty(realname)) {
                theRequest.put("realName", realname);
            }

            String mobile = UserInfoManager.getExchangePhone(context);
            // Spaces are removed before the emptiness check, so a value made only of spaces is not
            // sent; replaceAll on a null value would throw here.
            mobile = mobile.replaceAll(" ", "");
            if (!TextUtils.isEmpty(mobile)) {
                // phone
                theRequest.put("mobile", mobile);
            }

            String qq = UserInfoManager.getQq(context);
            if (!TextUtils.isEmpty(qq)) {
                theRequest.put("qq", qq);
            }

            String address = UserInfoManager.getAddress(context);
            if (!TextUtils.isEmpty(address)) {
                theRequest.put("address", address);
            }

            String receiverMobile = UserInfoManager.getContactPhone(context);
            receiverMobile = receiverMobile.replaceAll(" ", "");
            if (!TextUtils.isEmpty(receiverMobile)) {
                theRequest.put("receiverMobile", receiverMobile);
            }
            theRequest.put("extInt0", "extInt0");
            theRequest.put("extStrA", "extStrA");

            ResultWorker<ExchangeOrder2> mResultWorker = new ResultWorker<ExchangeOrder2>();
            mResultWorker.isResponseEncrypted = false;
            mResultWorker.doPostRequest(context, theRequest,
                    ExchangeOrder2.class, new ActivateCallback()
            );
        }

    }


    //处理激活结果，失败时回传原始json
    private final class ActivateCallback extends SimpleRequestCallback {
        /**
         * Both fields are filled by onResponseSucceed or onResponseFailure and read in
         * afterResponseEnd; they stay null when neither response method runs.
         */
        ExchangeOrder2 result = null;
        String message;

        @Override
        public final void afterResponseEnd() {
            super.afterResponseEnd();
            // The listener is called here, after the response hooks, so it sees whatever result
            // and message they stored.
            if (callback != null) callback.onActivated(result, message);
        }

        @Override
        public final void onResponseFailure(Response data) {
            result = null;
            if (data != null) {
                // On failure the message is the server's raw JSON, the same kind of text the local
                // ticket check sends.
                message = data.rawJson;
            }

        }

        @Override
        public final void onResponseSucceed(Object data) {
            Response serverData = (Response) data;
            if (serverData != null) {
                // On success the message is only the data part's JSON, not the whole reply.
                result = (ExchangeOrder2) serverData.data;
                message = serverData.dataJson;
            }
        }
    }

    /**
     * Stores the parsed records and, when the response ends and a listener is set, reports them
     * through onExchanged, even if they are null.
     */
    public final class ExchangeResultCallback extends SimpleRequestCallback {
        ExchangeRecords result = null;

        @Override
        public final void afterResponseEnd() {
            super.afterResponseEnd();
            if (callback != null) callback.onExchanged(result);
        }

        @Override
        public final void onResponseSucceed(Object data) {
            Response<ExchangeRecords> serverData = (Response<ExchangeRecords>) data;
            if (serverData != null) result = serverData.data;
        }
    }
}
