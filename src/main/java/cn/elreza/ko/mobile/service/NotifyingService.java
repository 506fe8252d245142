/*
 * Schedules and posts race reminder notifications. start() sends an intent with a type, race id
 * and lead time. onStartCommand looks the race up, then either cancels that race's pending task
 * and notification or queues a RaceNotificationTask on one Timer for the first schedule entry that
 * has not begun. The pending-task map keeps one live task per race id. Each task calls back into
 * sendNotification through a weak reference. sendNotification uses the race's push flag, the type
 * and a stored per-race preference to decide whether to post and report a stats event.
 */
package cn.elreza.ko.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cn.elreza.ko.mobile.activity.BattleDetailActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.vo.RaceDetail;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dispatch.TimeUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NotifyingService extends Service {

    /**
     * Maps race id to its latest task so a new request replaces the old one and a cancel request
     * can find it; entries are not removed after running.
     */
    private HashMap<Integer, RaceNotificationTask> pendingTasks = new HashMap<Integer, RaceNotificationTask>();

    /**
     * Created lazily in onStartCommand and cancelled in onDestroy; tasks run on the timer's own
     * background thread, not the main thread.
     */
    private Timer timer;
    /**
     * Values carried in the pType extra: 1 rank change, 2 open race, 101 cancel the race's
     * reminder.
     */
    public static int typeRankChange = 1;
    public static int typeOpenRace = 2;
    public static int typeCancel = 101;

    private static boolean running = false;

    /**
     * Type of the latest start command; each task keeps its own copy, so later commands do not
     * change queued tasks.
     */
    private int notifyType;
    NotificationManager notificationManager;
    RaceDetail race;

    /**
     * Ids of the last race scheduled; sendNotification falls back to gameId when that race can no
     * longer be found.
     */
    int gameId;
    int matchId;

    /**
     * 开启通知
     *
     * @param type         1:排行显示变更现实，2：报名开启现实
     * @param raceId       比赛Id
     * @param intervalTime 提前开启时间(毫秒为单位)
     */
    public static void start(int type, final Context context, int raceId, long intervalTime) {
        Intent it = new Intent(context, NotifyingService.class);
        it.putExtra("pType", type);
        it.putExtra("pRaceId", raceId);
        it.putExtra("pIntervalTime", intervalTime);
        context.startService(it);
    }

    /**
     * The text is fixed when the task is scheduled; if the service has been collected, run does
     * nothing.
     */
    private final class RaceNotificationTask extends TimerTask {
        private String title;
        private int raceId;
        private int type;
        private String content;
        private WeakReference<NotifyingService> serviceRef;

        private RaceNotificationTask(int type, int raceId, String title, String content, NotifyingService s) {
            this.title = title;
            this.raceId = raceId;
            this.type = type;
            this.content = content;
            serviceRef = new WeakReference<NotifyingService>(s);
        }

        @Override
        public final void run() {
            NotifyingService s = serviceRef.get();
            if (s != null) {
                s.sendNotification(type, s.getBaseContext(), raceId, content, title);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Removes the app's shown notifications when the service stops.
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
        if (timer != null) {
            // Cancelling the timer drops every queued task, so pending reminders are lost once the
            // service is destroyed.
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            timer = new Timer();
        }

        if (intent != null) {
            // Missing extras default to 0; a type of 0 is neither cancel nor open race, so it is
            // scheduled with the "about to start" message.
            int raceId = intent.getIntExtra("pRaceId", 0);
            notifyType = intent.getIntExtra("pType", 0);
            long intervalTime = intent.getLongExtra("pIntervalTime", 0L);

            //通过比赛Id，取出比赛信息
            race = RaceManager.getInstance().getRaceById(raceId);

            if (race != null) {
                //取消通知
                if (notifyType == typeCancel) {
                    // Cancelling stops the task if it has not run yet; its map entry stays.
                    RaceNotificationTask raceTask = pendingTasks.get(raceId);
                    if (raceTask != null) {
                        raceTask.cancel();
                    }
                    //从定时器队列中移除已取消的任务
                    timer.purge();
                    //将之前可能已经显示的通知清除
                    if (notificationManager != null) {
                        // The notification id is the race id, the same id sendNotification posts
                        // under; this is skipped until a notification has been sent once.
                        notificationManager.cancel(raceId);
                    }
                } else {
                    //遍历赛程，取出最近即将开始的赛程

                    RaceDetail.RaceSchedule notifySchedule = null;
                    // Entries are scanned in list order and the first with a future begin time
                    // wins; with entries at now-1h, now+2h and now+1h, the +2h entry is picked.
                    for (RaceDetail.RaceSchedule s : race.raceSchedule) {
                        long duration = TimeUtils.parseDateTime(s.beginTime) - System.currentTimeMillis();
                        //取出最近即将开始的赛程
                        if (duration - 0 > 0) {
                            notifySchedule = s;
                            break;
                        }
                    }

                    if (notifySchedule != null) {
                        //最近的赛程开始时间
                        long scheduleStartTime = TimeUtils.parseDateTime(notifySchedule.beginTime);

                        // Recomputed against the clock; -1 only if the start passed since the
                        // loop, which skips scheduling.
                        long startFromNow = scheduleStartTime < System.currentTimeMillis() ? -1 : (scheduleStartTime - System.currentTimeMillis());

                        if (startFromNow >= 0) {
                            gameId = race.gameId;
                            matchId = race.raceId;
                            //提前多少毫秒发送通知
                            startFromNow -= intervalTime;
                            if (startFromNow < 0) {
                                startFromNow = 0;
                            }
                            // Open-race notices fire at once, but still only when some schedule
                            // entry lies in the future.
                            if (notifyType == typeOpenRace) {
                                startFromNow = 0;
                            }
                            String message = notifyType == NotifyingService.typeOpenRace ? "有人在" + race.raceName + "中超过了你，快回来给他点颜色看看" : race.raceName + "比赛即将开始，快来一展身手吧";
                            //取出时间到点，发送通知
                            RaceNotificationTask raceTask = new RaceNotificationTask(notifyType, race.raceId, race.raceTitle, message, this);
                            // Storing the new task and cancelling the one it replaced keeps one
                            // live task per race.
                            RaceNotificationTask oldTask = pendingTasks.put(race.raceId, raceTask);
                            if (oldTask != null) {
                                oldTask.cancel();
                            }
                            timer.schedule(raceTask, startFromNow);
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendNotification(int type, Context c, int id, String content, String title) {
        // The race is read again at send time so its current push flag is used; if it is gone,
        // gameId from the last scheduled race fills in.
        RaceDetail race = RaceManager.getInstance().getRaceById(id);
        int gameId = race != null ? race.gameId : this.gameId;
        int matchId = id;
        Intent it = new Intent(c, BattleDetailActivity.class);
        it.putExtra("game_id", gameId);
        it.putExtra("match_id", matchId);
        it.putExtra("type", type);
        it.putExtra("start_class", NotifyingService.class.getSimpleName());
        // Request code and target are the same for every race, so FLAG_CANCEL_CURRENT cancels the
        // PendingIntent held by any earlier notification and creates one with these extras.
        PendingIntent pi = PendingIntent.getActivity(c, 1, it, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(c)
                .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.ko_icon_logo))
                .setSmallIcon(R.drawable.ko_icon_logo)
                .setTicker("您有新通知") // 在顶部状态栏中的提示信息
                .setContentTitle(title)    //设置通知中心的标题
                .setContentText(content) //设置通知中心中的内容
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)  // 给Notification设置一些属性, 含义是说: 使用系统默认的声音和震动
                .setContentIntent(pi)    //设置他的contentIntent
                .build();

        // 一个程序公用一个
        if (notificationManager == null) {
            notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        EventBuilder event = new EventBuilder();
        // With no race or hasPushRankedMsg 0, open-race notices always post and rank-change ones
        // post only if the preference keyed by match id then game id is true (match 12, game 3
        // gives key "123"). Otherwise any type posts only if that preference is true.
        if (race == null || race.hasPushRankedMsg == 0) {
            if (type == typeOpenRace) {
                notificationManager.notify(id, notification);
                event.setEventId("to_notification_start");
                String from = "open_race";
                event.put("from", from);
                event.put("race_id", String.valueOf(id));
                StatsReporter.getInstance().reportEvent(event);
            } else if (type == typeRankChange && SharedPreferenceUtils.getBoolean(this, String.valueOf(matchId) + String.valueOf(gameId), false)) {

                notificationManager.notify(id, notification);
                event.setEventId("to_notification_start");
                String from = "rank_change";
                event.put("from", from);
                event.put("race_id", String.valueOf(id));
                StatsReporter.getInstance().reportEvent(event);
            }
        } else {
            // This path reports the event as rank_change whatever the type.
            if (SharedPreferenceUtils.getBoolean(this, String.valueOf(matchId) + String.valueOf(gameId), false)) {
                notificationManager.notify(id, notification);
                event.setEventId("to_notification_start");
                String from = "rank_change";
                event.put("from", from);
                event.put("race_id", String.valueOf(id));
                StatsReporter.getInstance().reportEvent(event);
            }
        }
    }
}
