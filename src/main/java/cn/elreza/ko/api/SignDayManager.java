/*
 * Keeps the current user's seven-day sign-in list in one shared instance and claims its rewards
 * over plain POST requests. onUserChanged clears the stored list and fetches a new one, and
 * obtainReward needs that list, since it sends the list's missionId and then marks the matching
 * local step as claimed. startAutoObtain chains obtainNext and obtainReward, one request per
 * success, until no signed but unclaimed step is left. Each public entry point stores the
 * application context and registers the given listener. Callbacks reach every listener through a
 * snapshot copy of the list.
 */
package cn.elreza.ko.api;

import android.content.Context;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.MissionStep;
import cn.elreza.ko.data.MissionStepList;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 七日签到：签到列表的加载和奖励领取。
 * <p>
 * 步骤状态 stepStatus：0 未签到，1 已签到、奖励未领取，2 奖励已领取。
 */
public class SignDayManager {
    private static final Logger LOG = Logger.getLogger(SignDayManager.class);

    private static final int STATUS_NOT_SIGNED = 0;
    private static final int STATUS_SIGNED = 1;
    private static final int STATUS_OBTAINED = 2;

    /**
     * Created lazily by getInstance, which holds the class lock so only one instance is ever
     * built.
     */
    private static SignDayManager instance;

    /** 当前用户的签到数据，未加载时为 null */
    public MissionStepList signInData;
    /** 签到界面已打开（或正在打开） */
    public boolean obtaining;
    /** 正在依次领取所有可领的奖励 */
    public boolean autoObtaining;
    /** 每次登录用户变化时递增，用于识别过期的签到列表响应 */
    private int userGeneration;

    private Context context;
    /**
     * Guarded by this object's monitor; addListener keeps entries non-null and unique.
     */
    private final List<SignDayListener> listeners = new ArrayList<SignDayListener>();

    public interface SignDayListener {
        /** 0 表示领取结束，其他值表示请求失败 */
        void onStatusChanged(int status);

        void onDataChanged();

        void onRewardObtained(MissionStep step);
    }

    private SignDayManager() {
    }

    public static synchronized SignDayManager getInstance() {
        if (instance == null) {
            instance = new SignDayManager();
        }
        return instance;
    }

    /**
     * Null and already-registered listeners are ignored, so calling an entry point again with the
     * same listener does not double its callbacks.
     */
    public final synchronized void addListener(SignDayListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final synchronized void removeListener(SignDayListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are notified from a copy, so a listener can add or remove itself during a callback
     * without disturbing the loop.
     */
    private synchronized List<SignDayListener> copyListeners() {
        return new ArrayList<SignDayListener>(listeners);
    }

    /**
     * 登录用户变化：清空旧数据，登录状态下重新请求签到列表
     */
    public final void onUserChanged(Context context, SignDayListener listener) {
        // The application context outlives any screen; obtainNext reuses it later for chained
        // requests that have no caller context.
        this.context = context.getApplicationContext();
        addListener(listener);
        // Each login change gets a new number, and the callback compares against it. Example: user
        // A's list request is in flight as generation 1, user B logs in and the counter becomes 2,
        // so A's late response is dropped.
        final int generation = ++userGeneration;
        // Clearing the list first makes canObtain false and stops any automatic claiming until the
        // new list arrives.
        signInData = null;
        autoObtaining = false;
        if (!UserAccountManager.getAccountDirectory().isLogin()) {
            // Logged-out users get an immediate data-changed callback with a null list instead of
            // a request.
            notifyDataChanged();
            return;
        }
        KORequestWorker worker = new KORequestWorker();
        worker.isResponseEncrypted = false;
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/sign/getList.do";
        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        worker.doPostRequest(this.context, request, MissionStepList.class, new SimpleRequestCallback<MissionStepList>() {
            @Override
            public void onResponseSucceed(Response<MissionStepList> response) {
                if (generation != userGeneration) {
                    return;
                }
                // A null response leaves the list null, and listeners are still told the data
                // changed.
                signInData = response == null ? null : response.data;
                notifyDataChanged();
            }

            @Override
            public void onResponseFailure(Response<MissionStepList> response) {
                LOG.w("sign list failure: " + (response == null ? "null" : response.code + " " + response.message));
                // A missing response is reported as -1 so that listeners never see 0, which they
                // treat as the end of claiming.
                notifyStatus(response == null ? -1 : response.code);
            }

            @Override
            public void onRequestError(int errorCode, String errorMessage) {
                LOG.w("sign list error: " + errorCode + " " + errorMessage);
                // An error code of 0 is mapped to -1 for the same reason: 0 is reserved for the
                // end of claiming.
                notifyStatus(errorCode == 0 ? -1 : errorCode);
            }
        });
    }

    /**
     * 第 index 天的签到步骤；没有数据时为 null
     */
    public final MissionStep getEntryByIndex(int index) {
        // Out-of-range indexes return null rather than throwing. With 7 steps, index 7 or -1 gives
        // null.
        if (signInData == null || signInData.steps == null || index < 0 || index >= signInData.steps.length) {
            return null;
        }
        return signInData.steps[index];
    }

    /**
     * 是否有已签到但未领取的奖励
     */
    public final boolean canObtain() {
        return findObtainable() != null;
    }

    /**
     * Returns the first step, in array order, whose status is 1; null entries are skipped.
     */
    private MissionStep findObtainable() {
        if (signInData == null || signInData.steps == null) {
            return null;
        }
        for (MissionStep step : signInData.steps) {
            if (step != null && step.stepStatus == STATUS_SIGNED) {
                return step;
            }
        }
        return null;
    }

    /**
     * 领取 listOrder 对应那天的奖励
     */
    public final void obtainReward(Context context, final int listOrder, SignDayListener listener) {
        this.context = context.getApplicationContext();
        addListener(listener);
        // Without a loaded list there is no missionId to send, so the call fails at once with -1
        // and makes no request.
        if (signInData == null) {
            notifyStatus(-1);
            return;
        }
        KORequestWorker worker = new KORequestWorker();
        worker.isResponseEncrypted = false;
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/sign/getReward.do";
        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("missionID", signInData.missionId);
        request.put("listOrder", listOrder);
        worker.doPostRequest(this.context, request, MissionStep.class, new SimpleRequestCallback<MissionStep>() {
            @Override
            public void onResponseSucceed(Response<MissionStep> response) {
                // The step is matched by its listOrder value, not by its position in the array.
                MissionStep rewarded = null;
                if (signInData != null && signInData.steps != null) {
                    for (int i = 0; i < signInData.steps.length; i++) {
                        MissionStep step = signInData.steps[i];
                        if (step != null && step.listOrder == listOrder) {
                            // The server's copy replaces the local step when one is returned. The
                            // status is then forced to 2, so findObtainable cannot pick the same
                            // step again and the automatic chain ends.
                            if (response != null && response.data != null) {
                                signInData.steps[i] = response.data;
                            }
                            signInData.steps[i].stepStatus = STATUS_OBTAINED;
                            rewarded = signInData.steps[i];
                            break;
                        }
                    }
                }
                // rewarded stays null if no local step has this listOrder or no list is loaded.
                for (SignDayListener l : copyListeners()) {
                    l.onRewardObtained(rewarded);
                }
                // A success continues the chain only while automatic claiming is active.
                if (autoObtaining) {
                    obtainNext();
                }
            }

            @Override
            public void onResponseFailure(Response<MissionStep> response) {
                LOG.w("sign reward failure: " + (response == null ? "null" : response.code + " " + response.message));
                // A failed claim ends automatic claiming, so the remaining steps stay unclaimed
                // until the next start.
                autoObtaining = false;
                notifyStatus(response == null ? -1 : response.code);
            }

            @Override
            public void onRequestError(int errorCode, String errorMessage) {
                LOG.w("sign reward error: " + errorCode + " " + errorMessage);
                autoObtaining = false;
                notifyStatus(errorCode == 0 ? -1 : errorCode);
            }
        });
    }

    /**
     * 依次领取所有已签到未领取的奖励，全部领完后通知状态 0
     */
    public final void startAutoObtain(Context context, SignDayListener listener) {
        this.context = context.getApplicationContext();
        addListener(listener);
        // Set before the first claim so that each successful reply calls obtainNext again.
        autoObtaining = true;
        obtainNext();
    }

    /**
     * Example: with statuses 2,1,1,0 it claims the second step, then the third. It then finds no
     * step with status 1, clears the flag, and reports status 0 followed by a data change.
     */
    private void obtainNext() {
        MissionStep next = findObtainable();
        if (next == null) {
            autoObtaining = false;
            notifyStatus(0);
            notifyDataChanged();
            return;
        }
        // Passes no listener, because the caller's listener was registered when the chain started.
        obtainReward(context, next.listOrder, null);
    }

    private void notifyDataChanged() {
        for (SignDayListener l : copyListeners()) {
            l.onDataChanged();
        }
    }

    private void notifyStatus(int status) {
        for (SignDayListener l : copyListeners()) {
            l.onStatusChanged(status);
        }
    }
}
