/*
 * Timer task that asks its MissionManager to fetch a fresh mission list on every run, without a
 * callback.
 */
package cn.elreza.ko.api;

import java.util.TimerTask;

/**
 * 定时刷新任务
 */
public final class MissionRefreshTask extends TimerTask {
    final MissionManager manager;

    public MissionRefreshTask(MissionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.fetchMissionList(null);
    }

}
