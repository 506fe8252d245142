/*
 * Keeps one shared list of mailbox notices and the listener that receives its updates. loadNotices
 * checks network and login, posts the list request, and MailListCallback refills `notices` in
 * place before telling the listener. markNoticeRead and onNoticeClicked set a notice's read flag
 * locally and send that change to the server. The server update is sent only if the notice's id is
 * still in `notices`, so the list must be loaded first. onNoticeClicked then opens the screen
 * named by the notice's command type. findUnreadNotice and sortNotices read the same list.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.entry.PushMessage;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.MobileArena;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.activity.RaceRecordListActivity;
import cn.elreza.ko.mobile.activity.WebViewActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.util.AppBasicUtils;
import cn.elreza.ko.util.DeviceUtils;
import cn.elreza.ko.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calvilio.user.sdk.core.UserManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 消息盒子请求管理类
 */
public class MailManager {

    /** 日志 */
    static final Logger logger = Logger.getLogger(MailManager.class);

    /**
     * Created on first use by getInstance and never reset, so every caller shares the same list
     * and listener.
     */
    private static MailManager instance = null;
    private static final Object lock = new Object();

    /**
     * Each call takes the lock, even after the instance exists, so two threads can never create
     * two instances.
     */
    public static MailManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new MailManager();
            }
        }

        return instance;
    }

    /**
     * Gson serialises this with the keys "userID", "token" and "msgList". markReadOnServer sends
     * it as JSON inside the "data" field.
     */
    public static final class MarkReadBody implements Serializable {
        @SerializedName("userID")
        private String userId;
        @SerializedName("token")
        private String token;
        @SerializedName("msgList")
        private MailStatus[] msgList;

        public MarkReadBody(String userId, String token, MailStatus[] msgList) {
            this.userId = userId;
            this.token = token;
            this.msgList = msgList;
        }
    }

    public static final class MailStatus implements Serializable {

        /**
         * A status built here always reports the message as read (isRead 1) and not deleted
         * (isDelete 0). It is the only status this class sends.
         */
        public MailStatus(int mailId) {
            this.msgId = mailId;
            this.isRead = 1;
            this.isDelete = 0;
        }

        @SerializedName("msgID")
        private int msgId;
        @SerializedName("isRead")
        private int isRead;
        @SerializedName("isDelete")
        private int isDelete;
    }

    /**
     * Unread notices come before read ones; notices with the same read state are ordered newest
     * first. For example, with lhs.isRead 0 and rhs.isRead 1, the states differ and lhs is not 1,
     * so the result is -1 and lhs sorts first. Any read value other than 1 counts as unread.
     */
    private static final class NoticeComparator implements Serializable, Comparator<PushMessage> {
        @Override
        public int compare(PushMessage lhs, PushMessage rhs) {
            int result = 0;
            if (lhs.isRead.equals(rhs.isRead)) {
                result = compareNoticeTime(lhs, rhs);
            } else {
                result = (lhs.isRead.getValue() != 1) ? -1 : 1;
            }
            return result;
        }
    }

    public static void sortNotices(List<PushMessage> list) {
        // Sorts the caller's list in place; nothing is returned or copied.
        Collections.sort(list, new NoticeComparator());
    }

    /**
     * Returns the negated date comparison, so a later start time sorts first. If lhs starts later,
     * compareTo gives a positive value, the minus sign makes it negative, and lhs comes first.
     */
    private static int compareNoticeTime(final PushMessage lhs, final PushMessage rhs) {
        int result = 0;
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between sorts.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            result = -format.parse(lhs.getStartTime()).compareTo(format.parse(rhs.getStartTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /*****************************************
     *            调用接口
     *****************************************/
    public interface MailListListener {
        /**
         * Called with null when the server returns an empty array.
         */
        void onNotices(List<PushMessage> notices);
        void onError(String error);
        /**
         * Receives findUnreadNotice's result, which is null when no unread announcement is in the
         * list.
         */
        void onNotice(PushMessage notice);
    }

    public Handler handler = new Handler();
    public Runnable refreshTask;
    /**
     * 3 * 60 * 1000 evaluates to 180000.
     */
    public int refreshInterval = 3 * 60 * 1000;

    /**
     * 消息获取后的回调
     */
    private class MailListCallback extends SimpleRequestCallback {

        /**
         * Holds only the application context, weakly, so a pending request does not keep a screen
         * alive. Once it is cleared, the failure paths below report nothing.
         */
        private WeakReference<Context> contextRef;

        public MailListCallback(Context context) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();

        }

        @Override
        public void onRequestError(int errorCode, String errorMsg) {
            // Reports through whatever listener is current when the error arrives. A later
            // loadNotices call that replaced it receives this error instead.
            if (listener != null) {
                listener.onError(errorMsg);
            }
            super.onRequestError(errorCode, errorMsg);
        }

        @Override
        public void onResponseFailure(Response errorResponse) {
            Context context = contextRef.get();
            if (context != null) {
                if (listener != null) {
                    // The error text is a string resource filled with the HTTP response code, so
                    // it needs the context. If the context is gone, no error is reported.
                    listener.onError(context.getResources().getString(R.string.ko_network_req_failed, "" + errorResponse.code));
                }
            }
            super.onResponseFailure(errorResponse);
        }

        @Override
        public void onResponseSucceed(Response response) {
            Context context = contextRef.get();
            if (response != null && response.data != null) {
                // loadNotices asks the worker for PushMessage[].class, which is why data can be
                // cast to an array here.
                PushMessage[] entities = (PushMessage[]) response.data;
                if (entities.length > 0) {
                    if (notices == null) {
                        notices = new ArrayList<>();
                    } else {
                        // The existing list is cleared and refilled rather than replaced, so
                        // references earlier handed out by getNotices or onNotices see the new
                        // contents.
                        notices.clear();
                    }
                    for (PushMessage ne : entities) {
                        // Null entries are skipped. If every entry is null, the list ends up empty
                        // and the branch below reports an error instead of an empty list.
                        if (ne == null) {
                            continue;
                        }
                        notices.add(ne);
                        logger.info("on response ne.isRead:" + ne.isRead.getValue());
                    }
                    if (notices != null && notices.size() > 0) {
                        if (MailManager.this.listener != null) {
                            MailManager.this.listener.onNotices(notices);
                            // onNotice always follows onNotices, with the newest unread
                            // announcement or null.
                            MailManager.this.listener.onNotice(findUnreadNotice());
                        }
                    } else {
                        if (context != null) {
                            if (MailManager.this.listener != null) {
                                MailManager.this.listener.onError(context.getResources().getString(R.string.ko_network_req_failed, "" + response.code));
                            }
                        }
                    }
                } else {
                    // An empty array means the mailbox is empty: the cached list is emptied and
                    // the listener gets null rather than an empty list.
                    if (notices != null) {
                        notices.clear();
                    }
                    if (MailManager.this.listener != null) {
                        MailManager.this.listener.onNotices(null);
                    }
                }
            } else {
                if (context != null) {
                    if (MailManager.this.listener != null) {
                        MailManager.this.listener.onError(context.getResources().getString(R.string.ko_network_req_failed, "" + response.code));
                    }
                }
            }
        }
    }

    /**
     * Only one listener is kept. Each successful loadNotices call replaces it, and all callbacks
     * of MailListCallback go to the current one.
     */
    public MailListListener listener;

    /**
     * 请求消息列表
     */
    public void loadNotices(Context context, MailListListener listener2) {
        // A null context returns without any callback, since there is no listener to report to
        // yet.
        if (context == null) {
            return;
        }
        context = context.getApplicationContext();
        // The offline and logged-out checks report plain strings to listener2 only and leave the
        // stored listener unchanged.
        if (!NetWorkManager.getInstance().hasNetwork()) {
            if (listener2 != null) {
                listener2.onError("hasNotNetwork");
            }
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            if (listener2 != null) {
                listener2.onError("user not login");
            }
            return;
        }
        // The listener is stored only after both checks pass, so a failed call never replaces the
        // previous one.
        listener = listener2;
        // Parameters are sent unencrypted, and the response is also read unencrypted
        // (isResponseEncrypted false below).
        final String emuServerUrl = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/getMailList.do";
        RawRequest request = new RawRequest(emuServerUrl);
        request.isParamRequireEncrypt = false;
        request.put("pid", MobileArena.getInstance().getType());
        request.put("version", AppBasicUtils.getVersionCode(context));
        request.put("versionName", AppBasicUtils.getVersionName(context));
        request.put("deviceID", DeviceUtils.getDeviceId(context));
        // The user id here comes from UserAccountManager, while markReadOnServer takes its id and
        // token from UserManager.
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());

        ResultWorker worker = new ResultWorker();
        worker.isResponseEncrypted = false;
        worker.doPostRequest(context,
                request,
                PushMessage[].class,
                new MailListCallback(context));
    }

    /**
     * Returns null for a null notice, and otherwise the newest unread announcement after the
     * change. The notice's isRead must not be null. Nothing is sent when the notice is already
     * read (value 1).
     */
    public PushMessage markNoticeRead(Context context, PushMessage notice) {
        if (notice == null) {
            return null;
        }
        logger.info("markNoticeHasReaded noticeEntry noticeEntry:" + notice.isRead.getValue());
        if (notice.isRead.getValue() != 1) {
            notice.isRead = new KOInteger(1);
            // Both the passed object and any list entry with the same id are marked, in case the
            // caller holds a separate copy.
            markLocalRead(notice.msgId.getValue());
            markReadOnServer(notice.msgId, context);
        }
        return findUnreadNotice();
    }

    /**
     * Returns null, and does nothing, when the notice or its read flag is null.
     */
    public PushMessage onNoticeClicked(Context context, PushMessage noticeEntry) {

        if (noticeEntry != null && noticeEntry.isRead != null) {
            if (noticeEntry.isRead.getValue() != 1) {
                noticeEntry.isRead = new KOInteger(1);
                markLocalRead(noticeEntry.msgId.getValue());
                markReadOnServer(noticeEntry.msgId, context);
            }
            if (noticeEntry != null && noticeEntry.isRead != null) {
                // cmdContent is read differently per type: a URL for 2, a numeric game id for 3,
                // and it is unused for 5.
                switch (noticeEntry.cmdType.getValue()) {
                    //打开链接
                    case 2:
                        if (noticeEntry.cmdContent != null && noticeEntry.cmdContent.length() > 0) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            String webUrl = noticeEntry.cmdContent;
                            if (TextUtils.isEmpty(webUrl)) {
                                webUrl = "";
                            }
                            if (webUrl.startsWith("www")) {
                                webUrl = "http://" + webUrl;
                            }
                            intent.putExtra("webUrl", webUrl);
                            // The context may be the application context, and starting an activity
                            // from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.ko_get_url_failed));
                        }
                        break;
                    //打开游戏详情
                    case 3:
                        try {
                            // A null or non-numeric cmdContent makes parseInt throw
                            // NumberFormatException, which shows the unavailable-game toast below.
                            int appID = Integer.parseInt(noticeEntry.cmdContent);
                            Game game = new Game();
                            game.setID(appID);
                            // a bare game of the notice's id: the detail takes the server's game, as the launcher's ad does
                            GameDetailActivityS.openDetailWithReset(context, game, "notice");
                        } catch (NumberFormatException e) {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.ko_emu_game_info_is_unavailable));
                        }
                        break;
                    //打开商城
                    case 4:
                        if (noticeEntry.cmdContent == "Action_Mall") {

                        }
                        break;
                    //打开个人比赛列表
                    case 5:
                        // Opens the race record list with 0 and the source tag "notification",
                        // regardless of cmdContent.
                        RaceRecordListActivity.launch(context, 0, "notification");
                        break;
                    default:
                        break;
                }
            }
            // Computed after the read flag changed, so a clicked announcement no longer counts as
            // unread.
            return findUnreadNotice();
        } else {
            return null;
        }
    }

    /*****************************************
     *              获取消息列表
     *****************************************/
    public List<PushMessage> notices = new ArrayList<>();

    /**
     * Returns the live list, not a copy. An empty list is reported as null, so callers must check
     * for null.
     */
    public List<PushMessage> getNotices() {
        if (notices != null && notices.size() > 0) {
            return notices;
        }
        return null;
    }

    /**
     * Marks every entry with a matching id, not just the first, comparing the plain int values.
     */
    private void markLocalRead(int mailId) {
        for (int i = 0; i < notices.size(); i++) {
            if (notices.get(i).msgId.getValue() == mailId) {
                notices.get(i).isRead = new KOInteger(1);
            }
        }
    }

    /**
     * Fire-and-forget: the local flag is already set, and a failed request is only logged, never
     * retried or undone.
     */
    private void markReadOnServer(KOInteger msgId, final Context context) {
        PushMessage noticeEntry = null;
        // Looks the id up with KOInteger's equals. If no entry matches, or the device is offline
        // or logged out, no request is sent.
        for (int i = 0; i < notices.size(); i++) {
            if (notices.get(i).msgId.equals(msgId)) {
                noticeEntry = notices.get(i);
                break;
            }
        }
        if (noticeEntry != null) {
            if (NetWorkManager.getInstance().hasNetwork()) {
                if (UserManager.getInstance().isLogin()) {
                    Gson gson = new Gson();
                    // The body always carries exactly one status, for this id alone.
                    MailStatus[] msgList = {new MailStatus(msgId.getValue())};
                    String json = gson.toJson(
                            new MarkReadBody(
                                    String.valueOf(UserManager.getInstance().getLoginUserId()),
                                    UserManager.getInstance().getLoginUserToken(),
                                    msgList
                            )
                    );
                    String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/markMailStatus.do";
                    KORequest request = new KORequest(url, false);
                    request.isParamRequireEncrypt = false;
                    request.buildRequestParams2Json = false;
                    // buildRequestParams2Json is false, so the JSON travels as the value of a
                    // single "data" parameter instead of being the request body itself.
                    request.put("data", json);

                    KORequestWorker worker = new KORequestWorker();
                    worker.isResponseEncrypted = false;
                    worker.doPostRequest(context,
                            request,
                            String.class,
                            new KOResponseCallback() {
                                @Override
                                public void onRequestCancelled() {
                                }

                                @Override
                                public void beforeRequestStart() {
                                }

                                @Override
                                public void onLoading(long total, long current) {
                                }

                                @Override
                                public void afterResponseEnd() {
                                }

                                @Override
                                public void onResponseFailure(Object errorResponse) {
                                }

                                @Override
                                public void onResponseSucceed(Object response) {
                                }

                                @Override
                                public void onRequestError(int errorCode, String errorMsg) {
                                    logger.info("onRequestError:error code " + errorCode + "erro msg:" + errorMsg);
                                }
                            });
                }
            }
        }
    }

    public PushMessage findUnreadNotice() {
        int size = notices.size();
        // Scans from the end, so it returns the last matching entry in list order. It matches only
        // msgType 1 with isRead exactly 0. For a non-null entry, msgType and isRead must not be
        // null.
        for (int i = size - 1; i >= 0; i--) {
            PushMessage entry = notices.get(i);
            if (entry != null && entry.msgType.getValue() == 1 && entry.isRead.getValue() == 0) {
                return entry;
            }
        }
        return null;
    }
}
