/*
 * Singleton registry of download tasks, grouped first by name (where) and then by each task's key,
 * with every task run on one shared PriorityExecutor. addTask stops and unregisters any task with
 * the same key in that group, then registers the new one and starts it with this manager as its
 * listener. A task is unregistered when its STATUS_FINISHED callback arrives, or through stopTask,
 * stopTasks or deleteTask. Tasks are held by weak references, so the registry does not keep them
 * alive, and searches skip entries whose task was collected.
 */
package com.cx.comm.download;

import com.cx.pluginlib.helper.utils.VLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.xutils.common.task.PriorityExecutor;

/**
 * Keeps download tasks grouped by the place ("where") that started them.
 */
public class DownloadManager implements DownloadTask.OnDownloadListenerForManager {
    /**
     * The shared pool is sized for three downloads at once.
     */
    private final static int MAX_DOWNLOAD_THREAD = 3;
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    private Map<String, List<WeakReference<DownloadTask<? extends DownloadBean>>>> taskWrefListMap;
    private DownloadManager() {
        taskWrefListMap = new HashMap<>();
    }

    private static volatile DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns the first live entry in the group whose task key matches, or null if there is none.
     */
    private WeakReference<DownloadTask<? extends DownloadBean>> getTaskWref(String where, String key) {
        for (WeakReference<DownloadTask<? extends DownloadBean>> taskWref : getTaskWrefList(where)) {
            if (taskWref != null && taskWref.get() != null) {
                if (taskWref.get().getKey().equals(key)) {
                    return taskWref;
                }
            }
        }
        return null;
    }

    /**
     * Creates and stores an empty list on first use, so even a lookup of an unknown group adds a
     * map entry.
     */
    private List<WeakReference<DownloadTask<? extends DownloadBean>>> getTaskWrefList(String where) {
        List<WeakReference<DownloadTask<? extends DownloadBean>>> wrefs = taskWrefListMap.get(where);
        if (wrefs == null) {
            wrefs = new ArrayList<>();
            taskWrefListMap.put(where, wrefs);
        }
        return wrefs;
    }

    /**
     * Add task to download queue.
     *
     * @param task
     */
    public void addTask(String where, DownloadTask<? extends DownloadBean> task) {
        // Replacement is per group: a task with the same key under another where keeps running.
        stopTask(where, task.getKey());// If the task already exists, delete and terminate the existing task firstly.
        getTaskWrefList(where).add(new WeakReference<>(task));
        task.start(executor, this);
    }

    public void deleteTask(String where, String key) {
        List<WeakReference<DownloadTask<? extends DownloadBean>>> taskWrefs = getTaskWrefList(where);
        for (WeakReference<DownloadTask<? extends DownloadBean>> taskWref : taskWrefs) {
            if (taskWref != null && taskWref.get() != null) {
                if (taskWref.get().getKey().equals(key)) {
                    VLog.i("aba", "delete task:" + key + ", find the task to delete");
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is never advanced after the change. The task is unregistered but
                    // not stopped.
                    taskWrefs.remove(taskWref);
                    break;
                }
            }
        }
    }

    @Override
    public void onManagerCallback(int status, String where, DownloadTask downloadTask, DownloadBean downloadBean, Object result) {
        // Only STATUS_FINISHED is acted on, and the finished task is matched by identity rather
        // than by key; every other status is ignored here.
        switch (status) {
            case DownloadBean.STATUS_FINISHED:
                VLog.i("aba", "manager STATUS_FINISHED");
                List<WeakReference<DownloadTask<? extends DownloadBean>>> taskWrefs = getTaskWrefList(where);
                for (WeakReference<DownloadTask<? extends DownloadBean>> taskWref : taskWrefs) {
                    if (taskWref != null && taskWref.get() == downloadTask) {
                        taskWrefs.remove(taskWref);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Stop task.
     *
     * @param key
     * @return If found the task to stop task, return true; otherwise return false.
     */
    public boolean stopTask(String where, String key) {
        List<WeakReference<DownloadTask<? extends DownloadBean>>> taskWrefs = getTaskWrefList(where);
        DownloadTask<? extends DownloadBean> task;
        for (WeakReference<DownloadTask<? extends DownloadBean>> taskWref : taskWrefs) {
            if (taskWref == null) {
                continue;
            }
            task = taskWref.get();
            if (task != null && task.getKey().equals(key)) {
                VLog.i("aba", "stop and delete task:" + key + ", find the task to stop and delete");
                // stop fires the task's own cancelled callbacks before the entry is removed. Only
                // the first matching task is stopped.
                task.stop();
                taskWrefs.remove(taskWref);
                return true;
            }
        }
        return false;
    }

    /**
     * Stop tasks.
     */
    public void stopTasks(String where) {
        List<WeakReference<DownloadTask<? extends DownloadBean>>> taskWrefs = getTaskWrefList(where);
        WeakReference<DownloadTask<? extends DownloadBean>> taskWref;
        DownloadTask<? extends DownloadBean> task;
        // Always takes index 0 and removes it, so the loop ends once the group's list is empty.
        // Entries whose task was collected are removed without a stop call.
        while(taskWrefs.size() != 0) {
            taskWref = taskWrefs.get(0);
            if (taskWref != null && taskWref.get() != null) {
                VLog.i("aba", "stop and delete " + where + " tasks: find the task "+taskWref.get().getKey()+" to stop and delete");
                task = taskWref.get();
                task.stop();
            }
            taskWrefs.remove(taskWref);
        }
    }
}
