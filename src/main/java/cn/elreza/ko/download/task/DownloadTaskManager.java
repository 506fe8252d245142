/*
 * Keeps one process-wide registry of download tasks keyed by a hash of their URL, backed by a
 * DownloadStore database, and acts as every task's TaskCallback. startDownload validates the URL,
 * checks storage and network, creates a FileTask, registers it and submits it to one of two
 * executors by priority. The pause and resume methods work on registered tasks through their
 * control flags, while postEvent forwards each state change to the main Handler and drops finished
 * or canceled tasks from both the map and the database. The public fields start null apart from
 * the flags and must be assigned before these methods are used.
 */
package cn.elreza.ko.download.task;

import android.os.Handler;
import android.text.TextUtils;

import cn.elreza.ko.download.DownloadManager;
import cn.elreza.ko.download.db.DownloadStore;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

/**
 * 下载任务管理器
 * 
 */

public class DownloadTaskManager implements DownloadTask.TaskCallback {
	public static final Logger logger = Logger.getLogger(DownloadTaskManager.class);
	private static DownloadTaskManager instance = new DownloadTaskManager();
	public List<String> validUrls = null;
	public boolean globalPaused = false;
	public boolean allowMobileDownload = true; // 是否允许移动网络下载
	public Handler handler;
	/**
	 * Keyed by taskKey of the download URL; addTask, containsTask, getTask and removeTask are
	 * synchronized on the manager.
	 */
	public Map<String, DownloadTask> taskMap;
	public DownloadStore taskDatabase;
	public ExecutorService priorityExecutor;
	public ExecutorService normalExecutor;
	public TaskComparator comparator;

	private DownloadTaskManager() {
	}

	public static DownloadTaskManager getInstance() {
		return instance;
	}

	/**
	 * Inserts the record into the database when the URL is not stored yet, then registers the task
	 * only if its key is absent, copying taskType from the stored row; a duplicate call leaves the
	 * existing task in place.
	 */
	private synchronized void addTask(String filePath, DownloadTask task) {
		String key = taskKey(filePath);
		cn.elreza.ko.download.task2.DownloadTask taskInfo = task.getTaskInfo();
		String downloadUrl = taskInfo.fileName;
		if(!taskDatabase.downloadDao.exists(downloadUrl)) {
			taskDatabase.insert(taskInfo);  //查询数据库是否有这个URL 如果没有，插入到数据库
		}
		if (taskMap != null && !taskMap.containsKey(key)) {
			cn.elreza.ko.download.task2.DownloadTask storedInfo = taskDatabase.findByUrl(task.getTaskInfo().fileName);
			task.getTaskInfo().taskType = storedInfo.taskType;
			taskMap.put(taskKey(filePath), task);
		}
	}

	private DownloadError checkNetwork(cn.elreza.ko.download.task2.DownloadTask taskInfo) {
		DownloadError err = null;
		int netWorkState = NetWorkManager.getInstance().getCurrentNetWorkType();
		// Offline types yield 210; mobile types yield 211 only when mobile downloads are disabled
		// and the task is not marked resumable; any other type lets the download proceed.
		switch (netWorkState) {
		case 0:
		case 7:// 离线
			err = new DownloadError(210, "network disconnect");
			break;
		case 1:
		case 2:
			break;
		case 3: // 移动数据环境
		case 4:
		case 5:
			boolean allowContinue = taskInfo != null ? taskInfo.resumable : false; // 判断是否允许移动环境下继续下载
			if (!allowMobileDownload && !allowContinue) {
				err = new DownloadError(211, "network is mobile network,can not download");
			}
			break;
		default:
			break;
		}
		return err;
	}

	private static String taskKey(String filePath) {
		// The key is the decimal string of the URL's hashCode, and null maps to the empty string.
		return filePath != null ? String.valueOf(filePath.hashCode()) : "";
	}

	private synchronized boolean containsTask(String downloadUrl) {
		String key = taskKey(downloadUrl);
		return taskMap != null ? taskMap.containsKey(key) : false;
	}

	@Override
	public final void postEvent(DownloadEvent event) {
		if (event != null) {
			event.toString();
			int status = event.status;
			handler.post(new DownloadManager.EventDispatcher(event.getEvent()));
			// Finished (103) and canceled (105) events remove the task from the map and its row
			// from the database right after dispatch.
			if (status == 105 || status == 103) {
				removeTask(event.url);
			}
		}
	}

	public final void saveTaskState(DownloadTask downloadTask) {
		if (downloadTask != null && downloadTask.getTaskInfo() != null) {
			taskDatabase.update(downloadTask.getTaskInfo());
		}
	}

	/**
	 * 开启新任务
	 * 
	 * @param taskInfo
	 */
	public final void startDownload(cn.elreza.ko.download.task2.DownloadTask taskInfo) {
		DownloadEvent event = new DownloadEvent();
		event.setStatus(108);
		// A null record returns without posting any event.
		if (taskInfo == null) {
			event.url = "";
			return;
		}
		String downloadUrl = taskInfo.fileName;
		if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(taskInfo.url)) {
			event.error = new DownloadError(200, "url or filename is empty");
			postEvent(event);
			return;
		}

		event.url = downloadUrl;
		boolean isvaild = false;
		Pattern p = Pattern.compile("[a-zA-z]+://[^\\s]*"); // 这里下载需要检查URL是否合法
		// The URL passes only if it matches the scheme pattern and does not appear in validUrls.
		if (p.matcher(downloadUrl).find()) {
			boolean isexit = false;
			for (String url : validUrls) {
				if (url.equals(downloadUrl)) {
					isexit = true;
					break;
				}
			}
			isvaild = !isexit;
		}

		if (!isvaild) {
			event.error = new DownloadError(201, "url is not legal");
			postEvent(event);
			return;
		}
		// An already registered URL returns silently without another event.
		if (containsTask(downloadUrl)) {
			return;
		}
		// 由于新下载的任务我们只检查空间是否足够,所以总大小按totalSize来
		long totalSize = 0;
		DownloadEvent state = taskInfo.getRecord();
		if (state != null) {
			totalSize = state.totalSize;
		}

		File parent = taskInfo.file;
		try {
			if (parent == null) {
				throw new DownloadError(200, "save file path is null");
			}
			String path = parent.getPath();
			if (!FileSystemUtils.isDirCanWrite(path)) { // 文件目录是否可写
				logger.w("downloadEngine checkSpace can't write");
				throw new DownloadError(209, "storage can not write");
			}
			double length = totalSize * 1.2;
			long space = FileSystemBasicUtils.getUsableSpace(path);
			if (!(length < space)) { // 可用空间必须大于要下载文件1.2倍
				throw new DownloadError(208, "storage space not enough");
			}
		} catch (DownloadError e) { // 存储不符合条件
			event.error = e;
			postEvent(event);
			return;
		}
		DownloadTask downloadTask = new FileTask(taskInfo, taskDatabase, this);
		// 准备
		event = new DownloadEvent();
		event.setStatus(112);
		event.url = downloadUrl;
		postEvent(event);

		DownloadError error = checkNetwork(taskInfo); // 检查网络
		if (error == null) { // 正常开始下载
			// Resets the control status to idle before submission so a stale pause flag does not
			// stop the new run at its first checkControl.
			downloadTask.resetToIdle();
			addTask(downloadUrl, downloadTask);
			event = taskInfo.getRecord();
			postEvent(event.getEvent());
			// Marked running before submission, matching the isRunning checks in the resume
			// methods.
			downloadTask.markRunning();
			if (downloadTask.getPriority() == 1) {
				if (priorityExecutor != null) {
					priorityExecutor.execute(downloadTask);
				}
			} else if (normalExecutor != null) {
				normalExecutor.execute(downloadTask);
			}
		} else {
			// Without network the task is still registered, but as waiting (106), so
			// resumeTaskIfPaused or resumeTask can start it later; two events are posted, the
			// second carrying the network error.
			downloadTask.markPaused();
			event = taskInfo.getRecord();
			event.setStatus(106);
			addTask(downloadUrl, downloadTask);
			postEvent(event.getEvent());
			event.error = error;
			postEvent(event);
		}
	}

	/**
	 * 自动暂停指定路径的任务
	 * 
	 * @param filePath
	 */
	public final void pauseTasksInDir(String filePath) {
		if (taskMap == null || taskMap.isEmpty()) {
			return;
		}
        Iterator<DownloadTask> iterator = taskMap.values().iterator();

        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();

            // Prefix match on the save directory path, so tasks in subdirectories are paused as
            // well.
            if (task.getTaskInfo().file.getPath().startsWith(filePath)) {
                pauseTask(task.getTaskInfo().fileName);
            }
        }
	}

	/**
	 * 暂停任务
	 * 
	 * @param downloadUrl
	 *            任务的下载地址
	 * @return 剩余未下载的大小
	 */
	public final long pauseTask(String downloadUrl) {
		long leftSize = 0;
		DownloadTask task = getTask(downloadUrl);
		if (task != null) {
			// Tasks marked resumable and tasks already waiting are left alone, and 0 is returned
			// for them.
			if (!task.getTaskInfo().resumable && !task.isWaiting()) { // 判断可以暂停
				if (task.isDownloading()) {
					task.markPaused();
					DownloadEvent state = task.getState();
					state.setStatus(106);
					// The status is written to both the live state and the task record before
					// saving, so the database row shows the pause.
					task.getTaskInfo().getRecord().setStatus(106);
					saveTaskState(task); // 提交任务状态
					postEvent(state);
				} else if (!task.isPausing() && !task.isFailed()) {
					task.markPaused();
					DownloadEvent state = task.getState();
					state.setStatus(106);
					task.getTaskInfo().getRecord().setStatus(106);
					saveTaskState(task); // 提交任务状态
					postEvent(state.getEvent());
				}
				leftSize = task.getState().downloadedSize;
				// Returns the bytes still missing, e.g. total 1000 with 400 downloaded gives 600.
				leftSize = task.getState().totalSize - leftSize;
			}
		} else {
			DownloadEvent event = new DownloadEvent();
			event.setStatus(106);
			event.url = downloadUrl;
			event.error = new DownloadError(205, "downloadtask is null");
			postEvent(event);
		}
		return leftSize;
	}

	/**
	 * 恢复所有任务
	 */
	public final void resumeAllTasks() {
		List<cn.elreza.ko.download.task2.DownloadTask> dtlist = taskDatabase.downloadDao.findAll();
		if (dtlist.isEmpty()) {
			return;
		}
		// Uses the records' natural ordering, so tasks restart in that order.
		Collections.sort(dtlist); // 重新排序
		for (cn.elreza.ko.download.task2.DownloadTask taskInfo : dtlist) {
			DownloadEvent DownloadEvent = taskInfo.getRecord();
			int statusFlag = DownloadEvent.status;
			switch (statusFlag) {
			// Idle, downloading, waiting and failed records are started again through
			// startDownload, which re-runs its URL, storage and network checks.
			case 101:
			case 100:
			case 106:
			case 107:
				startDownload(taskInfo);
				break;
			case 103:
				// 检查文件是否存在
				if (new File(taskInfo.file, taskInfo.url).exists()) {
					DownloadTask downloadTask = new FileTask(taskInfo, taskDatabase, DownloadTaskManager.this);
					addTask(taskInfo.fileName, downloadTask);
					DownloadEvent = DownloadEvent.getEvent();
					postEvent(DownloadEvent);
				} else { // 文件不存在,移除任务,不用恢复
					removeTask(taskInfo.fileName);
				}
				break;
			default: // 其他状态只加入任务列表
				DownloadTask downloadTask = new FileTask(taskInfo, taskDatabase, DownloadTaskManager.this);
				addTask(taskInfo.fileName, downloadTask);
				DownloadEvent = DownloadEvent.getEvent();
				postEvent(DownloadEvent);
				break;
			}
		}
	}

	/**
	 * 恢复所有等待中的任务
	 */
	public final void resumeTasksIfPaused() {
		if (taskMap != null) {
			taskMap.size();
		}
		List<Map.Entry<String, DownloadTask>> tasks = getSortedTasks();
		if (tasks != null) {
			for (Map.Entry<String, DownloadTask> entry : tasks) {
				// Each entry's URL is looked up again, so a task removed meanwhile is simply
				// skipped.
				resumeTaskIfPaused(entry.getValue().getTaskInfo().fileName);
			}
		}
	}

	/**
	 * 恢复暂停任务
	 * 
	 * @param downloadUrl
	 */
	public final void resumeTaskIfPaused(String downloadUrl) {
		DownloadTask downloadTask = getTask(downloadUrl);
		// Only waiting tasks (state 106) are restarted here; running, finished or failed tasks are
		// left as they are.
		if (downloadTask != null && downloadTask.isWaiting()) {
			downloadTask.resetToIdle();
			postEvent(downloadTask.getState().getEvent());
			if (!downloadTask.isRunning()) {
				downloadTask.markRunning();
				if (downloadTask.getPriority() == 1) {
					priorityExecutor.execute(downloadTask);
				} else {
					normalExecutor.execute(downloadTask);
				}
			}
		}
	}

	public final List<Map.Entry<String, DownloadTask>> getSortedTasks() {
		if (taskMap == null || taskMap.isEmpty()) {
			// Returns null, not an empty list, when nothing is registered; callers must check for
			// it.
			return null;
		}
		Set<Map.Entry<String, DownloadTask>> entries = taskMap.entrySet();
		List<Map.Entry<String, DownloadTask>> tasks = new ArrayList<Map.Entry<String, DownloadTask>>(entries);
		if (tasks.size() > 1) {
			Collections.sort(tasks, comparator);
		}
		return tasks;
	}

	/**
	 * 直接恢复开始
	 * 
	 * @param downloadUrl
	 */
	public final void resumeTask(String downloadUrl) {
		DownloadTask downloadTask = getTask(downloadUrl);
		if (downloadTask != null) {
			DownloadError error = checkNetwork(downloadTask.getTaskInfo());
			if (error == null) {
				downloadTask.resetToIdle();
				postEvent(downloadTask.getState().getEvent());
				// A task whose worker is still running is not submitted again unless its record
				// shows it paused.
				if (!downloadTask.isRunning() || downloadTask.isPaused()) {
					downloadTask.markRunning();
					if (downloadTask.getPriority() == 1) {
						priorityExecutor.execute(downloadTask);
					} else {
						normalExecutor.execute(downloadTask);
					}
				}
			} else {
				downloadTask.markPaused();
				DownloadEvent downloadEvent = downloadTask.getState();
				downloadEvent.setStatus(106);
				downloadEvent.error = error;
				postEvent(downloadEvent.getEvent());
				// Saved after posting so the database keeps the waiting status together with the
				// network error.
				saveTaskState(downloadTask);
			}
		} else {
			DownloadError error = new DownloadError(205, "downloadtask is null");
			DownloadEvent event = new DownloadEvent();
			event.url = downloadUrl;
			event.setStatus(109);
			event.error = error;
			postEvent(event);
		}
	}

	public final synchronized DownloadTask getTask(String downloadUrl) {
		String key = taskKey(downloadUrl);
		return taskMap != null && taskMap.containsKey(key) ? taskMap.get(key) : null;
	}

	public final synchronized void removeTask(String downloadUrl) {
		String key = taskKey(downloadUrl);
		if(taskMap != null && taskMap.containsKey(key)) {
			taskMap.remove(key);
		}
		// The database row is deleted even when no task is registered under the URL.
		taskDatabase.deleteByUrl(downloadUrl);
	}

	/**
	 * Orders map entries by task record size in descending order, then by timestamp in ascending
	 * order; a missing task or record counts as -1 for both values.
	 */
	public final class TaskComparator implements Comparator {
		@Override
		public final int compare(Object obj1, Object obj2) {
			Map.Entry o1 = (Map.Entry) obj1;
			Map.Entry o2 = (Map.Entry) obj2;
			DownloadTask t1 = (DownloadTask) o1.getValue();
			DownloadTask t2 = (DownloadTask) o2.getValue();
			cn.elreza.ko.download.task2.DownloadTask info1 = t1 != null ? t1.getTaskInfo() : null;
			cn.elreza.ko.download.task2.DownloadTask info2 = t2 != null ? t2.getTaskInfo() : null;
			long size1 = info1 != null ? info1.size : -1;
			long size2 = info2 != null ? info2.size : -1;
			long diff = size1 - size2;
			// 获取时间戳
			long timestamp1 = info1 != null ? info1.timestamp : -1;
			long timestamp2 = info2 != null ? info2.timestamp : -1;
			// e.g. sizes 5 and 3 give diff 2, so the first entry sorts earlier; equal sizes with
			// timestamps 10 and 20 give -1, keeping the older one first.
			if (diff > 0) {
				return -1; // 逆序
			} else if (diff == 0) {
				diff = timestamp1 - timestamp2;
				return diff < 0 ? -1 : (diff == 0 ? 0 : 1); // 时间戳顺序
			}
			return 1;
		}
	}

}
