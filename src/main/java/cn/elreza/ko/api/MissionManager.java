/*
 * Keeps the logged-in user's two mission lists in memory, reports mission progress to the server,
 * and claims rewards, telling registered listeners after each change. reload resets state and
 * calls fetchMissionList. ListCallback then replaces both lists, auto-completes some codes, and
 * sorts each list with completed missions first. It also recounts the ready counts and rebuilds
 * progressCounts, the per-code count that reportMission checks. reportMission posts at once when
 * the network is up; otherwise the key is queued in cachedMissions and the mission table, and the
 * queue is resent at most once every three minutes. ReportCallback and RewardCallback merge server
 * replies back into the shared lists through the singleton.
 */
package cn.elreza.ko.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.Mission;
import cn.elreza.ko.data.MissionLists;
import cn.elreza.ko.data.MissionPage;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.db.MissionDao;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class MissionManager {

    /**
     * Created on the first getInstance call. The static callbacks reach all shared state through
     * this one object.
     */
    private static MissionManager instance;
    private static final Logger logger = Logger.getLogger(MissionManager.class);
    private List<MissionListener> listeners;
    /**
     * Reports waiting to be sent. It holds keys loaded from the mission table at reload, keys
     * saved after a network-less or failed report, and keys passed to reportMission before
     * progressCounts had any entry. reportCachedMissions resends a copy of it.
     */
    private List<RequestKey> cachedMissions;
    /**
     * Wall-clock time in ms of the last queue flush. It starts at 0, so the first flush is never
     * held back by the three-minute gap.
     */
    private long lastReportTime;
    /**
     * Orders missions by ascending listOrder. sortMissions applies it within the completed group
     * and within the pending group.
     */
    public Comparator<Mission> missionOrder;
    public Context context;
    /**
     * Set by countCompleted on the sorted primary list, so it equals the number of stepStatus-1
     * missions there. Claiming a last step lowers it by one, never below 0.
     */
    public int primaryReadyCount;
    public int secondaryReadyCount;
    /**
     * Created by the first reload only, as a daemon timer, and reused by every later reload.
     */
    public Timer reportTimer;
    /**
     * When connectivity returns, flushes the queue through reportCachedMissions.
     */
    public NetworkChangeListener networkListener = new NetworkChangeListener();
    /**
     * Null until the first reload or list reply. hasMissions treats an empty list as present, and
     * listeners receive this list itself, not a copy.
     */
    private List<Mission> primaryMissions;
    private List<Mission> secondaryMissions;
    /**
     * Number of listed missions per codeId across both lists, rebuilt on each list reply. An empty
     * array makes reportMission queue keys in memory. Otherwise a code with count 0 makes it drop
     * the report.
     */
    private SparseIntArray progressCounts = new SparseIntArray();

    private MissionManager() {
        listeners = new ArrayList<MissionListener>();
        cachedMissions = new ArrayList<RequestKey>();
        missionOrder = new Comparator<Mission>() {
            @Override
            public int compare(Mission lhs, Mission rhs) {
                // Subtraction yields a negative value when lhs sorts first. For example, listOrder
                // 3 against 7 gives -4, so 3 comes first.
                return lhs.listOrder - rhs.listOrder;
            }
        };
    }

    /**
     * Lazily builds the single instance. Every callback below calls this rather than holding its
     * own reference.
     */
    public static MissionManager getInstance() {
        if (instance == null) {
            instance = new MissionManager();
        }
        return instance;
    }

    /**
     * Returns the missionId of the first mission whose codeId equals type. It returns -1 for a
     * null list, an empty list, or a list with no match. For codeIds [4, 9, 9] and type 9, it
     * returns the first code-9 mission's id.
     */
    private static int findMissionId(List<Mission> missions, int type) {
        int targetID = -1;
        if (missions != null && !missions.isEmpty()) {
            for (Mission mission : missions) {
                if (mission.codeId == type) {
                    targetID = mission.missionId;
                    break;
                }
            }
        }
        return targetID;
    }

    // 类型10~12的任务 若本地缓存中已有上报 则直接标记为完成
    public static boolean isSpecialType(int type) {
        // Only 10, 11 and 12 return true. markAutoCompleted uses this to decide which queued
        // report codes can complete a listed mission.
        boolean isSpecial = false;
        switch (type) {
            case 10:
            case 11:
            case 12:
                isSpecial = true;
                break;
            default:
                isSpecial = false;
                break;
        }
        return isSpecial;
    }

    /**
     * Ignores null and an already-added listener, so each listener gets each event once, in the
     * order listeners were added.
     */
    public final void addListener(MissionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(MissionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Builds a new list holding the same Mission objects. Callers can add or remove entries
     * without touching the manager's list, but changes to a mission's fields are shared. Returns
     * null before the first load.
     */
    public final List<Mission> getPrimaryMissions() {
        List<Mission> list;
        if (primaryMissions == null) {
            list = null;
        } else {
            list = new ArrayList<Mission>();
            for (int i = 0; i < primaryMissions.size(); i++) {
                list.add(primaryMissions.get(i));
            }
        }
        return list;
    }

    /**
     * Same copying rule as getPrimaryMissions, applied to the secondary list.
     */
    public final List<Mission> getSecondaryMissions() {
        List<Mission> list;
        if (secondaryMissions == null) {
            list = null;
        } else {
            list = new ArrayList<Mission>();
            for (int i = 0; i < secondaryMissions.size(); i++) {
                list.add(secondaryMissions.get(i));
            }
        }
        return list;
    }

    /**
     * True once either list has been assigned, even if it is empty. After a reload both lists are
     * empty but non-null, so this is true.
     */
    public final boolean hasMissions() {
        return primaryMissions != null || secondaryMissions != null;
    }

    /**
     * Listeners are cleared first with null lists and zero counts. Then state is reset, the
     * logged-in user's queued reports are reloaded from the mission table, a fresh list is
     * requested, and the refresh timer is started if it is not running.
     */
    public final void reload() {
        for (MissionListener listener : listeners) {
            listener.onMissionsChanged(null, null);
            listener.onCountChanged(0, 0);
        }

        // 重置内存中的任务列表 并清空readyCount
        primaryMissions = new ArrayList<Mission>();
        secondaryMissions = new ArrayList<Mission>();
        primaryReadyCount = 0;
        secondaryReadyCount = 0;
        // 清空缓存队列
        if (cachedMissions != null) {
            // The old queue is emptied before being replaced by the table contents, so
            // in-memory-only keys are not carried over.
            cachedMissions.clear();
        }
        // 重新拉取本地表中任务
        cachedMissions = MissionDao.getInstance().queryMissions(UserAccountManager.getAccountDirectory().getLoginUserId());
        this.fetchMissionList(null);
        // 定时刷新任务列表（每3分钟），进度也可能在别处达成
        if (reportTimer == null) {
            // The first refresh fires 180000 ms after the first reload, then every 180000 ms.
            // MissionRefreshTask calls fetchMissionList on the timer's thread.
            reportTimer = new Timer(true);
            reportTimer.schedule(new MissionRefreshTask(this), 3 * 60 * 1000, 3 * 60 * 1000);
        }
    }

    /**
     * Returns without sending anything if context was never set or no user is logged in, so
     * callback then receives no events. The request sends the user's id, token and status 0. The
     * reply is parsed as MissionLists and handled by ListCallback.
     */
    public final void fetchMissionList(SimpleRequestCallback callback) {
        if (context == null) {
            logger.e("MissionManager context null");
            return;
        }
        if (!UserAccountManager.getAccountDirectory().isLogin()) {
            logger.w("user not login");
            return;
        }

        // The caller's callback is held weakly. If it is collected before the reply arrives, the
        // manager still processes the lists; only the forwarding stops.
        ListCallback listCallback = new ListCallback(callback);
        KORequest request;

        KORequestWorker worker = new KORequestWorker();
        worker.isResponseEncrypted = false;

        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer
                + "/arena/mp/mission/getList.do";
        request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("status", 0);
        request.getUrlWithQueryString();
        worker.doPostRequest(context, request, MissionLists.class, listCallback);
    }

    /**
     * Sends one progress report for requestKey.type. isGetReward makes ReportCallback claim the
     * matching reward after a successful reply. The checks run in order: missing context or key,
     * no list processed yet, code not listed, no network; only then is the report posted.
     */
    public final void reportMission(final RequestKey requestKey, final boolean isGetReward) {
        if (context == null) {
            logger.e("MissionManager context null");
            return;
        }
        if (requestKey == null) {
            logger.e(" reportMissionEntry null");
            return;
        }

        // 任务列表尚未拉取 先放入缓存队列
        if (progressCounts.size() == 0) {
            if (cachedMissions != null) {
                cachedMissions.add(requestKey);
            }
            return;
        }

        // 类型13的上报不受任务列表的影响
        if (requestKey.type != 13) {
            // While lists exist, a code with count 0 has no listed mission to advance. The report
            // is dropped without queuing. For example, with counts {2:1}, a type-5 key is dropped.
            if (hasMissions()) {
                int missionCount = progressCounts.get(requestKey.type);
                if (missionCount <= 0) {
                    logger.d("no task,this type " + requestKey.type);
                    return;
                }
            }
        }

        // Without network, the key is written to the table and the queue unless an equal key is
        // already queued. No request is sent.
        if (!NetWorkManager.getInstance().hasNetwork()) {
            logger.w("reportMission network is invalid ");
            // 网络不可用缓存上报
            cacheMission(requestKey);

            return;
        }

        logger.d("reportMission " + requestKey.type + " " + requestKey.platform);
        KORequest request;

        KORequestWorker worker = new KORequestWorker();
        worker.isResponseEncrypted = false;

        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer
                + "/arena/mp/mission/reportProgress.do";
        request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("codeIDs", requestKey.type);
        request.put("timeStamps", requestKey.timestamp);
        // appId is set on the key only. It is not one of the parameters put on this request.
        requestKey.appId = UserAccountManager.getAccountDirectory().getLoginUserId();

        // Optional fields are sent only when set: platform as missionID, userId as gameID, data as
        // extStrA, and count as extInt0. For example, a type-9 key with count 2 adds extInt0=2 and
        // nothing else optional.
        if (requestKey.platform > 0) {
            request.put("missionID", requestKey.platform);
        }
        if (requestKey.userId > 0) {
            request.put("gameID", requestKey.userId);
        }
        if (!TextUtils.isEmpty(requestKey.data)) {
            request.put("extStrA", requestKey.data);
        }
        if (requestKey.count > 0) {
            request.put("extInt0", requestKey.count);
        }
        request.getUrlWithQueryString();

        worker.doPostRequest(context, request, MissionLists.class, new ReportCallback(requestKey, isGetReward));

        // 上报的时候顺带上报一次缓存在队列中的missions
        reportCachedMissions();
    }

    /**
     * 距上次上报超过3分钟时 将缓存队列中的任务全部上报一次
     */
    private void reportCachedMissions() {
        // Returns if less than 180000 ms have passed since the last flush; a flush at t=0 blocks
        // calls until t=180000. The time is stamped before sending, so the nested reportMission
        // calls below, which call back here, return at once.
        if (System.currentTimeMillis() - lastReportTime < 3 * 60 * 1000) {
            return;
        }

        if (cachedMissions == null || cachedMissions.isEmpty()) {
            // 数据表中无缓存
            return;
        }

        lastReportTime = System.currentTimeMillis();

        // 缓存的类型全部上报一次 且不自动领取奖励
        List<RequestKey> cacheList = new ArrayList<RequestKey>();
        // Iterates a copy, because reportMission can append to cachedMissions during the loop.
        // Iterating the live list would then throw ConcurrentModificationException.
        cacheList.addAll(cachedMissions);

        Iterator<RequestKey> iter = cacheList.iterator();
        if (iter != null) {
            while (iter.hasNext()) {
                RequestKey key = iter.next();
                if (key != null) {
                    logger.d("reportMission by startReportTask ReportFailed " + key.type);
                    // Resent keys stay in the queue. In the shown code, only a 101 failure,
                    // removeCachedMission(int) or a reload takes them out. autoReward is false, so
                    // no reward is claimed.
                    reportMission(key, false);
                }
            }
        }
    }

    /**
     * Stores the key in the mission table and the queue unless a queued key has the same buildKey
     * string. When the queue is empty, the scan is skipped and the key is saved directly.
     */
    private void cacheMission(RequestKey requestKey) {
        boolean existed = false;
        if (cachedMissions != null && cachedMissions.isEmpty()) {
            // insert online & data table and return
            saveMission(requestKey);
            return;
        }

        for (RequestKey key : cachedMissions) {
            String key1 = key.buildKey();
            String key2 = requestKey.buildKey();
            if (key1.equals(key2)) {
                // uid is found;
                existed = true;
                break;
            }
        }

        if (!existed) {
            // insert online & data table
            saveMission(requestKey);
        }
    }

    /**
     * Drops the queued reports of a mission code once the screen has the server's missions, from
     * the queue and from the mission table, so a reload does not queue them again.
     */
    public final void removeCachedMission(int codeId) {
        if (cachedMissions == null) {
            return;
        }
        Iterator<RequestKey> iter = cachedMissions.iterator();
        while (iter.hasNext()) {
            RequestKey key = iter.next();
            if (key.type == codeId) {
                // Deletes the row whose uid column equals the key's buildKey string. A database
                // error is logged, and the key still leaves the in-memory queue.
                try {
                    MissionDao.getInstance().helper.getWritableDatabase()
                            .execSQL(" delete from " + "mission" + " where " + "uid" + " =? ", new String[]{key.buildKey()});
                } catch (Exception e) {
                    MissionDao.LOG.e(e.fillInStackTrace());
                }
                // Removing through the iterator keeps the scan going, so every queued key with
                // this code is dropped, not just the first.
                iter.remove();
            }
        }
    }

    /**
     * Removes only the first queued key whose buildKey equals uid, and only from memory. The
     * caller deletes the table row.
     */
    private void removeCachedMission(String uid) {
        if (cachedMissions == null) {
            return;
        }

        RequestKey requestKey = null;
        Iterator<RequestKey> iter = cachedMissions.iterator();
        if (iter != null) {
            while (iter.hasNext()) {
                RequestKey key = iter.next();
                if (key.buildKey().equals(uid)) {
                    requestKey = key;
                    break;
                }
            }

            if (requestKey != null) {
                // remove web entry
                iter.remove();
            }

        }
    }

    /**
     * Copies stepStatus and currentCount from each update onto the local mission with the same
     * missionId; updates without a local match are ignored. Returns true if any update has
     * stepStatus 1, matched or not. For example, a local mission id 5 at status 0 and an update
     * for id 5 at status 1, count 3 leave the local mission at status 1, count 3, and return true.
     */
    private static boolean applyStatusUpdates(List<Mission> missions, List<Mission> updates) {
        boolean found = false;
        if (updates != null && !updates.isEmpty()) {
            for (Mission mission : updates) {
                if (mission.stepStatus == 1) {
                    found = true;
                }
                for (Mission mMission : missions) {
                    if (mission.missionId == mMission.missionId) {
                        mMission.stepStatus = mission.stepStatus;
                        mMission.currentCount = mission.currentCount;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Counts stepStatus-1 missions from the head and stops at the first other status. Statuses [1,
     * 1, 0, 1] give 2, so the result is a true total only on a list ordered by sortMissions.
     */
    private static int countCompleted(List<Mission> missions) {
        int numOfCompleted = 0;
        if (missions != null) {
            Iterator<Mission> iter = missions.iterator();
            while (iter.hasNext()) {
                Mission mission = iter.next();
                if (mission.stepStatus == 1) {
                    numOfCompleted++;
                } else {
                    break;
                }
            }
        }
        return numOfCompleted;
    }

    /**
     * buildKey runs before the insert so the key has its uid ready. The table's returned sequence
     * is kept on the key, which is then appended to the queue without a duplicate check.
     */
    private void saveMission(RequestKey webEntry) {
        webEntry.buildKey();
        int sequence = MissionDao.getInstance().insertMission(webEntry);
        webEntry.sequence = sequence;
        if (cachedMissions != null)
            cachedMissions.add(webEntry);
    }

    // 类型10 以及缓存队列中已有上报的特殊类型 直接标记为完成
    private void markAutoCompleted(List<Mission> missionList) {
        // Any code-10 mission still at status 0 is marked completed and checked, whether or not a
        // report was queued.
        if (missionList != null && !missionList.isEmpty()) {
            for (Mission mission : missionList) {
                if (mission.codeId == 10) {
                    if (mission.stepStatus == 0) {
                        mission.stepStatus = 1;
                        mission.checked = true;
                    }
                }
            }
        }

        // Collects the special codes (10 to 12) of queued reports, duplicates included.
        List<Integer> types = new ArrayList<Integer>();
        if (cachedMissions != null && !cachedMissions.isEmpty()) {
            for (RequestKey cache : cachedMissions) {
                if (isSpecialType(cache.type)) {
                    types.add(cache.type);
                }
            }
        }

        // A pending special mission is completed when its code was queued. For example, a queued
        // type-11 key turns a listed code-11 mission at status 0 into status 1 with checked set.
        if (!types.isEmpty()) {
            if (missionList != null) {
                for (Mission mission : missionList) {
                    if (isSpecialType(mission.codeId)) {
                        if (mission.stepStatus == 0) {
                            for (Integer type : types) {
                                // type is unboxed here, so values are compared, not Integer
                                // identity.
                                if (type == mission.codeId) {
                                    // 同步将ready设置为completed
                                    mission.stepStatus = 1;
                                    mission.checked = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new list: stepStatus-1 missions by listOrder, then stepStatus-0 missions by
     * listOrder. Missions with any other status are left out. For [(s0,o2), (s1,o5), (s1,o1),
     * (s2,o0)], the result is [(s1,o1), (s1,o5), (s0,o2)]. Null gives a new empty list, and an
     * empty list is returned unchanged.
     */
    private List<Mission> sortMissions(List<Mission> missions) {
        if (missions == null) {
            missions = new ArrayList<Mission>();
            return missions;
        }

        if (missions.isEmpty()) {
            return missions;
        }

        List<Mission> completed = new ArrayList<Mission>();
        List<Mission> normal = new ArrayList<Mission>();

        int length = missions.size();
        Mission mission;
        for (int i = 0; i < length; i++) {
            mission = missions.get(i);
            if (mission.stepStatus == 1) {
                completed.add(mission);
            } else if (mission.stepStatus == 0) {
                normal.add(mission);
            }
        }
        Collections.sort(completed, missionOrder);
        Collections.sort(normal, missionOrder);
        missions = new ArrayList<Mission>();
        missions.addAll(completed);
        missions.addAll(normal);
        return missions;
    }

    /**
     * Posts a reward claim for missionId. type travels in RewardCallback, where code 13 skips all
     * list updates. Unlike fetchMissionList, this method does not check that a user is logged in.
     */
    public final void getMissionReward(final int missionId, final int type) {
        if (context == null) {
            logger.e("MissionManager context null");
            return;
        }

        SimpleRequestCallback callback = new RewardCallback(missionId, type);
        KORequest request;
        KORequestWorker worker = new KORequestWorker();
        worker.isResponseEncrypted = false;

        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer
                + "/arena/mp/mission/getReward.do";
        request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;

        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("missionID", missionId);

        // Sets the request's retry count to 0 and its timeout field to 6000 ms; both values are
        // logged below.
        request.retryCount = 0;
        request.retryTimeoutMs = 6000;
        logger.d("retryCount:" + request.retryCount + " retryTimeoutMs" + request.retryTimeoutMs);
        worker.doPostRequest(context, request, MissionPage.class, callback);
    }

    /**
     * Claims the reward of the first mission with codeId resultType, searching the reply's first
     * list and then its second. Nothing is sent when neither list has one or missionLists is null.
     */
    private void autoGetRewards(final MissionLists missionLists, int resultType) {
        if (missionLists != null) {
            int missionID = findMissionId(missionLists.firstList, resultType);
            if (missionID == -1) {
                missionID = findMissionId(missionLists.secondList, resultType);
            }

            logger.d("autoGetRewards missionID " + missionID + " codeID " + resultType);

            if (missionID != -1) {
                getMissionReward(missionID, resultType);
            }
        }
    }

    /**
     * SparseIntArray.get returns 0 for a missing key, so the first call for a code stores 1. Any
     * entry also makes progressCounts non-empty, so reportMission stops only queuing.
     */
    public final void incrementProgress(int codeId) {
        if (progressCounts == null) {
            return;
        }

        int result = progressCounts.get(codeId) + 1;
        progressCounts.put(codeId, result);
    }

    /**
     * Receives list, count and reward changes.
     */
    public interface MissionListener {
        /**
         * 领取奖励结果的回调接口
         *
         * @param targetID   任务id
         * @param code       结果: 0：成功 -1：失败
         * @param rewards    奖励列表
         * @param resultCode 技术状态码
         * @param resultMsg  状态信息
         */
        void onRewardResult(final int targetID, final int code,
                            final List<Mission.MissionReward> rewards, final int resultCode,
                            final String resultMsg);

        /**
         * Receives the manager's own lists, not copies, so a listener that edits them edits
         * manager state. Both lists are null when reload starts.
         */
        void onMissionsChanged(final List<Mission> primaryMissions,
                               final List<Mission> secondaryMissions);

        /**
         * Receives primaryReadyCount and secondaryReadyCount as they stand after the change.
         */
        void onCountChanged(final int primaryCount,
                            final int secondaryCount);
    }

    /**
     * Forwards every event to the caller's weakly held callback. On success, it rebuilds the
     * manager's lists, counts and progressCounts from the reply.
     */
    private static final class ListCallback extends SimpleRequestCallback {
        private WeakReference<SimpleRequestCallback> callback;

        public ListCallback(SimpleRequestCallback callback) {
            this.callback = new WeakReference<SimpleRequestCallback>(callback);
        }

        @Override
        public void beforeRequestStart() {
            super.beforeRequestStart();
            if (callback.get() != null) {
                callback.get().beforeRequestStart();
            }
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            if (callback.get() != null) {
                callback.get().onRequestCancelled();
            }
        }

        @Override
        public void onRequestError(int code, String message) {
            super.onRequestError(code, message);
            if (callback.get() != null) {
                callback.get().onRequestError(code, message);
            }
        }

        @Override
        public void onResponseFailure(Object retValue) {
            super.onResponseFailure((Response) retValue);
            if (callback.get() != null) {
                callback.get().onResponseFailure(retValue);
            }
        }

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            if (callback.get() != null) {
                callback.get().afterResponseEnd();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResponseSucceed(Object retValue) {
            Response response = (Response) retValue;
            if (callback.get() != null) {
                // The caller is told before manager state changes, so its callback still sees the
                // previous lists.
                callback.get().onResponseSucceed(response);
            }
            logger.d("getMissionList: " + response.rawJson);

            MissionManager missionManager = MissionManager.getInstance();

            MissionLists missionLists = (MissionLists) response.data;
            // A reply without data changes nothing and notifies no listener.
            if (missionLists != null) {
                // 上报类型2中尚未完成的任务
                boolean reported = false;
                // Runs on the old lists, before they are replaced. It reports the first pending
                // code-2 mission found in the primary list, else in the secondary list, using
                // gameId as userId when positive.
                if (missionManager.primaryMissions != null && !missionManager.primaryMissions.isEmpty()) {
                    for (Mission mission : missionManager.primaryMissions) {
                        if (mission.codeId == 2) {
                            if (mission.stepStatus == 0) {
                                reported = true;
                                RequestKey requestKey = new RequestKey(mission.codeId);
                                if (mission.gameId > 0)
                                    requestKey.userId = mission.gameId;

                                missionManager.reportMission(requestKey, false);
                                break;
                            }
                        }
                    }
                }
                if (!reported) {
                    if (missionManager.secondaryMissions != null && !missionManager.secondaryMissions.isEmpty()) {
                        for (Mission mission : missionManager.secondaryMissions) {
                            if (mission.codeId == 2) {
                                if (mission.stepStatus == 0) {
                                    RequestKey requestKey = new RequestKey(mission.codeId);
                                    if (mission.gameId > 0)
                                        requestKey.userId = mission.gameId;

                                    missionManager.reportMission(requestKey, false);
                                    break;
                                }
                            }
                        }
                    }
                }

                // The reply's lists may be null. sortMissions below turns null into an empty list,
                // so both fields are non-null after this step.
                missionManager.primaryMissions = missionLists.firstList;
                missionManager.secondaryMissions = missionLists.secondList;

                // Auto-completion runs before sorting, so newly completed missions move to the top
                // and are included in the ready counts.
                missionManager.markAutoCompleted(missionManager.primaryMissions);
                missionManager.markAutoCompleted(missionManager.secondaryMissions);

                missionManager.primaryMissions = missionManager.sortMissions(missionManager.primaryMissions);
                missionManager.secondaryMissions = missionManager.sortMissions(missionManager.secondaryMissions);

                missionManager.primaryReadyCount = countCompleted(missionManager.primaryMissions);
                missionManager.secondaryReadyCount = countCompleted(missionManager.secondaryMissions);

                // 上报账号类型 (类型9) 仅上报一次
                boolean canReport = false;
                // Reports only the first pending code-9 mission, primary before secondary, with
                // count carrying accountType. Like the code-2 report above, it runs before
                // progressCounts is rebuilt. On the first list, with counts still empty, the
                // report is only queued in memory.
                int accountType = UserAccountManager.getAccountDirectory().getAccountType();
                if (accountType > 0) {
                    if (missionManager.primaryMissions != null && !missionManager.primaryMissions.isEmpty()) {
                        for (Mission mission : missionManager.primaryMissions) {
                            if (mission.codeId == 9) {
                                if (mission.stepStatus == 0) {
                                    canReport = true;
                                    RequestKey requestKey = new RequestKey(mission.codeId);
                                    requestKey.count = accountType;
                                    if (mission.gameId > 0)
                                        requestKey.userId = mission.gameId;

                                    missionManager.reportMission(requestKey, false);
                                    break;
                                }
                            }
                        }
                    }
                    if (!canReport) {
                        if (missionManager.secondaryMissions != null && !missionManager.secondaryMissions.isEmpty()) {
                            for (Mission mission : missionManager.secondaryMissions) {
                                if (mission.codeId == 9) {
                                    if (mission.stepStatus == 0) {
                                        RequestKey requestKey = new RequestKey(mission.codeId);
                                        if (mission.gameId > 0)
                                            requestKey.userId = mission.gameId;

                                        requestKey.count = accountType;
                                        missionManager.reportMission(requestKey, false);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Rebuilds counts from both sorted lists. For example, primary codes [2, 9] and
                // secondary [2] give {2:2, 9:1}.
                missionManager.progressCounts.clear();
                if (missionManager.primaryMissions != null && !missionManager.primaryMissions.isEmpty()) {
                    for (Mission item : missionManager.primaryMissions) {
                        int result = missionManager.progressCounts.get(item.codeId) + 1;
                        missionManager.progressCounts.put(item.codeId, result);
                    }
                }
                if (missionManager.secondaryMissions != null && !missionManager.secondaryMissions.isEmpty()) {
                    for (Mission item : missionManager.secondaryMissions) {
                        int result = missionManager.progressCounts.get(item.codeId) + 1;
                        missionManager.progressCounts.put(item.codeId, result);
                    }
                }

                logger.d("refreshMissionList listener.size() " + missionManager.listeners.size());
                logger.d("refreshMissionList " + missionManager.primaryReadyCount
                        + " " + (missionManager.primaryMissions == null ? 0 : missionManager.primaryMissions.size()));
                logger.d("refreshMissionList " + missionManager.secondaryReadyCount
                        + " " + (missionManager.secondaryMissions == null ? 0 : missionManager.secondaryMissions.size()));
                // Listeners are told only after lists, counts and progressCounts are all updated.
                Iterator<MissionListener> iterator = missionManager.listeners.iterator();
                while (iterator.hasNext()) {
                    MissionListener listener = iterator.next();
                    listener.onMissionsChanged(missionManager.primaryMissions, missionManager.secondaryMissions);
                    listener.onCountChanged(missionManager.primaryReadyCount, missionManager.secondaryReadyCount);
                }
                // With progressCounts now filled, queued keys can pass the listing check. The
                // flush is still subject to the three-minute gap.
                missionManager.reportCachedMissions();
            }
        }
    }

    /**
     * Handles the reply to one progress report. Success merges status updates into the lists.
     * Failure either drops the key for good (code 101) or queues it.
     */
    private static final class ReportCallback extends SimpleRequestCallback {
        private WeakReference<SimpleRequestCallback> callback;
        private RequestKey key;
        private boolean autoReward;

        private ReportCallback(RequestKey key) {
            this.key = key;
            this.callback = new WeakReference<SimpleRequestCallback>(null);
        }

        public ReportCallback(RequestKey key, boolean autoReward) {
            this(key);
            this.autoReward = autoReward;
            logger.d("ReportMissionCallback " + key.type + " " + autoReward);
        }

        @Override
        public void afterResponseEnd() {
            logger.d("ReportMissionResp afterResponseEnd " + (callback.get() == null));
            super.afterResponseEnd();
            if (callback.get() != null) {
                callback.get().afterResponseEnd();
            }
        }

        @Override
        public void onRequestError(int code, String message) {
            super.onRequestError(code, message);
            logger.d("ReportMissionResp onRequestError "
                    + code
                    + " "
                    + message
                    + " "
                    + (callback.get() == null));

            if (callback.get() != null) {
                callback.get().onRequestError(code, message);
            }

            // Transport errors carry no lists, so onReportFailed gets the error code with null
            // data.
            onReportFailed(code, message, null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResponseFailure(Object retValue) {
            Response response = (Response) retValue;
            if (response != null) {
                logger.d("ReportMissionResp onResponseFailure " + response.rawJson + " " + response.data + " " + (callback.get() == null));
                super.onResponseFailure((Response) retValue);
                if (callback.get() != null) {
                    callback.get().onResponseFailure(retValue);
                }
                logger.d("ReportMissionResp: onResponseFailure " + response.rawJson);

                // data may be null here. onReportFailed and autoGetRewards both accept a null
                // MissionLists.
                MissionLists missionLists = (MissionLists) response.data;
                onReportFailed(response.code, response.message, missionLists);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResponseSucceed(Object retValue) {
            Response response = (Response) retValue;
            if (callback.get() != null) {
                callback.get().onResponseSucceed(retValue);
            }
            logger.d("ReportMissionResp: " + response.rawJson);

            MissionManager missionManager = MissionManager.getInstance();
            MissionLists missionLists = (MissionLists) response.data;

            boolean readyChanged = false;
            if (missionLists != null) {
                // Success is recorded against key.platform with result 0.
                StatsReporter.init();
                StatsReporter.reportResult(String.valueOf(key.platform), 0, "success");

                logger.d("onReportResponse " + key.type + " " + autoReward);

                // 更新primaryMissions secondaryMissions
                if (missionLists.firstList != null && !missionLists.firstList.isEmpty()) {
                    // The lists are re-marked, re-sorted and recounted only when some update has
                    // stepStatus 1. Other updates still change currentCount in place.
                    if (applyStatusUpdates(missionManager.primaryMissions, missionLists.firstList)) {
                        readyChanged = true;
                        missionManager.markAutoCompleted(missionManager.primaryMissions);
                        missionManager.primaryMissions = missionManager.sortMissions(missionManager.primaryMissions);
                        missionManager.primaryReadyCount = countCompleted(missionManager.primaryMissions);
                    }
                }
                if (missionLists.secondList != null && !missionLists.secondList.isEmpty()) {
                    if (applyStatusUpdates(missionManager.secondaryMissions, missionLists.secondList)) {
                        readyChanged = true;
                        missionManager.markAutoCompleted(missionManager.secondaryMissions);
                        missionManager.secondaryMissions = missionManager.sortMissions(missionManager.secondaryMissions);
                        missionManager.secondaryReadyCount = countCompleted(missionManager.secondaryMissions);
                    }
                }

                // The reward is located in the reply's lists, not the local ones, and is claimed
                // by missionId.
                if (autoReward) {
                    missionManager.autoGetRewards(missionLists, key.type);
                }

                // Counts change only when readyChanged is set, so only then is onCountChanged
                // sent. The lists are always pushed, because currentCount may have moved.
                if (readyChanged) {
                    Iterator<MissionListener> iterator = missionManager.listeners.iterator();
                    while (iterator.hasNext()) {
                        MissionListener listener = iterator.next();
                        listener.onMissionsChanged(missionManager.primaryMissions, missionManager.secondaryMissions);
                        listener.onCountChanged(missionManager.primaryReadyCount, missionManager.secondaryReadyCount);
                    }
                } else {
                    Iterator<MissionListener> iterator = missionManager.listeners.iterator();
                    while (iterator.hasNext()) {
                        MissionListener listener = iterator.next();
                        listener.onMissionsChanged(missionManager.primaryMissions, missionManager.secondaryMissions);
                    }
                }
            }
        }

        // onRequestError onResponseFailure , 包括网络异常和技术状态返回码
        private void onReportFailed(int resultCode, String resultMsg, MissionLists missionLists) {
            MissionManager missionManager = MissionManager.getInstance();
            logger.d("reportFailed " + resultCode + " " + key.type + " " + autoReward);
            StatsReporter.init();
            StatsReporter.reportResult(String.valueOf(key.platform), resultCode, resultMsg);
            // For 101, the report is removed from the table and the queue, so it is never resent.
            // The reward is claimed if requested, and the whole list is fetched again.
            if (resultCode == 101) {
                // 本地数据表与缓存队列中都要remove
                MissionDao missionDao = MissionDao.getInstance();
                String uid = key.buildKey();
                try {
                    missionDao.helper.getWritableDatabase()
                            .execSQL(" delete from " + "mission" + " where " + "uid" + " =? ", new String[]{uid});
                } catch (Exception e) {
                    MissionDao.LOG.e(e.fillInStackTrace());
                }
                missionManager.removeCachedMission(key.buildKey());

                if (autoReward) {
                    missionManager.autoGetRewards(missionLists, key.type);
                }
                missionManager.fetchMissionList(null);
            } else {
                // For other codes with autoReward and reply lists, listeners get a failed reward
                // result. The missionId is looked up in the reply and may be -1.
                if (missionManager.hasMissions()) {
                    if (autoReward && missionLists != null) {
                        // 获取奖励
                        int targetID = findMissionId(missionLists.firstList, key.type);
                        if (targetID == -1)
                            targetID = findMissionId(missionLists.secondList, key.type);
                        Iterator<MissionListener> iterator = missionManager.listeners
                                .iterator();
                        while (iterator.hasNext()) {
                            MissionListener listener = iterator.next();
                            listener.onRewardResult(targetID, -1, null,
                                    -1, "请稍后重试[1]");
                        }
                    }
                }

                // Any other code re-queues the key: directly when the queue is empty, otherwise
                // through the duplicate check in cacheMission.
                if (missionManager.cachedMissions != null && missionManager.cachedMissions.isEmpty()) {
                    missionManager.saveMission(key);
                } else {
                    missionManager.cacheMission(key);
                }
            }
        }
    }

    /**
     * Handles the reply to one reward claim. Plain failures only notify listeners. Success or code
     * 102 updates the listed mission, then refreshes the bag.
     */
    private static final class RewardCallback extends SimpleRequestCallback {
        private int missionId;
        private int codeId;
        private WeakReference<SimpleRequestCallback> callback;

        private RewardCallback(int missionId) {
            this.missionId = missionId;
            this.callback = new WeakReference<SimpleRequestCallback>(null);
        }

        public RewardCallback(int missionId, int codeId) {
            this(missionId);
            this.codeId = codeId;
        }

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            if (callback.get() != null) {
                callback.get().afterResponseEnd();
            }
        }

        @Override
        public void onRequestError(int code, String message) {
            super.onRequestError(code, message);
            if (callback.get() != null) {
                callback.get().onRequestError(code, message);
            }

            // Transport errors become result -1 with no page.
            handleRewardResult(-1, null, code, message);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResponseFailure(Object retValue) {
            super.onResponseFailure((Response) retValue);
            Response response = (Response) retValue;
            if (callback.get() != null) {
                callback.get().onResponseFailure(response);
            }
            if (response != null) {
                logger.d("getMissionReward onResponseFailure: " + response.rawJson);

                // missionPage 是可能为null的；
                MissionPage missionPage = (MissionPage) response.data;
                // Server failures become result -1, keeping whatever page came back.
                handleRewardResult(-1, missionPage, response.code, response.message);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResponseSucceed(Object retValue) {
            Response response = (Response) retValue;
            if (callback.get() != null) {
                callback.get().onResponseSucceed(response);
            }
            if (response != null) {
                logger.d("getMissionReward getRewardsResp: " + response.rawJson);

                // missionPage 是可能为null的；
                MissionPage missionPage = (MissionPage) response.data;
                // Success becomes result 0; the page may still be null.
                handleRewardResult(0, missionPage, response.code, response.message);
            }
        }

        // result: 0 请求成功 -1 请求失败; 状态码102时 强制重新拉取任务列表
        private void handleRewardResult(int result, MissionPage missionPage, int resultCode, String resultMsg) {
            MissionManager missionManager = MissionManager.getInstance();
            StatsReporter.init();
            StatsReporter.reportRewardResult(String.valueOf(missionId), resultCode, resultMsg);
            // Code 102 takes the update path even with result -1, and also refetches the list at
            // the end.
            boolean forceRefresh = resultCode == 102;
            // Plain failures notify listeners with null rewards and leave the lists and the bag
            // alone.
            if (result != 0 && !forceRefresh) {
                Iterator<MissionListener> iterator = missionManager.listeners.iterator();
                while (iterator.hasNext()) {
                    MissionListener listener = iterator.next();
                    listener.onRewardResult(missionId, result, null, resultCode, resultMsg);
                }
            } else if (codeId != 13) {
                Mission targetMission = null;
                // 标注target在哪个集合，方便后续计算
                boolean mark = false;
                /** 主任务集合中遍历寻找。 */
                if (missionManager.primaryMissions != null && !missionManager.primaryMissions.isEmpty()) {
                    // mark ends true only when the mission was found in the primary list. The
                    // secondary search below resets it to false.
                    for (Mission mission : missionManager.primaryMissions) {
                        if (mission.missionId == missionId) {
                            mark = true;
                            targetMission = mission;
                            break;
                        }
                    }
                }
                /** 找到则不去查找副集合 */
                if (targetMission == null) {
                    if (missionManager.secondaryMissions != null && !missionManager.secondaryMissions.isEmpty()) {
                        for (Mission mission : missionManager.secondaryMissions) {
                            if (mission.missionId == missionId) {
                                mark = false;
                                targetMission = mission;
                                break;
                            }
                        }
                    }
                }
                // When lists exist but hold no mission with this id, listeners get a failure
                // notice, and no bag refresh or refetch happens.
                if (targetMission == null && missionManager.hasMissions()) {
                    Iterator<MissionListener> iterator = missionManager.listeners.iterator();
                    while (iterator.hasNext()) {
                        MissionListener listener = iterator.next();
                        listener.onRewardResult(missionId,
                                -1, null, -1,
                                "请稍后重试[2]");
                    }
                } else {
                    // With a null page, no listener is told, but the bag refresh and the 102
                    // refetch below still run.
                    if (missionPage != null) {
                        // hasNext 0 means the mission has no further step. It is removed from its
                        // list, and its ready count drops by one, floored at 0; a count of 0 stays
                        // 0.
                        if (missionPage.hasNext == 0) {
                            if (mark) {
                                missionManager.primaryMissions.remove(targetMission);
                                missionManager.primaryReadyCount--;
                                if (missionManager.primaryReadyCount < 0)
                                    missionManager.primaryReadyCount = 0;
                            } else if (missionManager.secondaryMissions != null) {
                                missionManager.secondaryMissions.remove(targetMission);
                                missionManager.secondaryReadyCount--;
                                if (missionManager.secondaryReadyCount < 0)
                                    missionManager.secondaryReadyCount = 0;
                            }

                            if (targetMission != null) {
                                // Keeps reportMission's listing check accurate. For example, two
                                // listed code-4 missions give count 2, claiming one leaves 1, so
                                // code-4 reports are still accepted.
                                int count = missionManager.progressCounts.get(targetMission.codeId) - 1;
                                if (count < 0) {
                                    count = 0;
                                }
                                missionManager.progressCounts.put(targetMission.codeId, count);
                            }
                        } else {
                            // 用下一步的信息更新当前任务
                            if (targetMission != null) {
                                // The mission is updated in place with the next step. codeId and
                                // listOrder keep their old values when the next step sends 0. The
                                // list holding it is re-sorted afterwards.
                                Mission nextStep = missionPage.nextStep;
                                // If nextStep is null, the mission keeps its old fields but its
                                // list is still re-sorted.
                                if (nextStep != null) {
                                    targetMission.missionId = nextStep.missionId;
                                    targetMission.title = nextStep.title;
                                    targetMission.description = nextStep.description;
                                    if (nextStep.codeId != 0)
                                        targetMission.codeId = nextStep.codeId;
                                    targetMission.stepStatus = nextStep.stepStatus;
                                    targetMission.currentCount = nextStep.currentCount;
                                    targetMission.rewards = nextStep.rewards;
                                    targetMission.targetCount = nextStep.targetCount;
                                    if (nextStep.listOrder != 0)
                                        targetMission.listOrder = nextStep.listOrder;
                                }
                                // Only the list holding the mission is re-sorted. A next step
                                // whose stepStatus is neither 0 nor 1 is dropped from that list by
                                // sortMissions.
                                if (mark) {
                                    missionManager.primaryMissions = missionManager.sortMissions(missionManager.primaryMissions);
                                } else {
                                    missionManager.secondaryMissions = missionManager.sortMissions(missionManager.secondaryMissions);
                                }
                            }
                            // 局部修改后重新计算readyCount
                            missionManager.primaryReadyCount = countCompleted(missionManager.primaryMissions);
                            missionManager.secondaryReadyCount = countCompleted(missionManager.secondaryMissions);
                        }

                        // Each listener gets the reward result with the page's rewards first, then
                        // the updated lists and counts.
                        Iterator<MissionListener> iterator = missionManager.listeners.iterator();
                        while (iterator.hasNext()) {
                            MissionListener listener = iterator.next();
                            listener.onRewardResult(missionId, result, missionPage.rewards, resultCode, resultMsg);
                            listener.onMissionsChanged(missionManager.primaryMissions, missionManager.secondaryMissions);
                            listener.onCountChanged(missionManager.primaryReadyCount, missionManager.secondaryReadyCount);
                        }
                    }

                    // 刷新背包
                    BagManager.getInstance().requestBag(0);
                    // After the local update, code 102 also fetches the whole list again from the
                    // server.
                    if (forceRefresh) {
                        missionManager.fetchMissionList(null);
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it reads this manager's queue. Every connectivity change with network
     * available triggers a flush, subject to the three-minute gap.
     */
    public final class NetworkChangeListener implements NetWorkManager.INetWorkChangeListener {
        @Override
        public void onNetWorkChanged(int netWorkType) {
            if (NetWorkManager.getInstance().hasNetwork() == true) {
                // 网络有效 存在cache 上报cache
                if (cachedMissions != null && !cachedMissions.isEmpty()) {
                    // 缓存的类型全部上报一次 且不自动领取奖励
                    reportCachedMissions();
                }
            }
        }
    }
}
