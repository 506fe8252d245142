/*
 * Copies plugin APKs bundled in assets as "apk/<id>.apk" to storage on a background worker, and
 * registers game metadata read from the asset "apk/<id>". enqueue and enqueueMissing add
 * PluginEntry items to a shared queue while holding the instance lock, and they start a CopyTask
 * thread only when copyThread is null. The worker takes entries from the queue under the same lock
 * and clears copyThread once the queue is empty, so a later enqueue starts a new worker. Results
 * go back to callers through CopyListener.
 */
package cn.elreza.ko.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.download.vo.GameInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.net.JsonIntegerDeserializer;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;

import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

public class PluginLoader {
	private static final Logger logger = Logger.getLogger(PluginLoader.class);

	/**
	 * Equality compares only the id and the path, not the callback, so re-enqueueing the same pair
	 * matches the queued entry even with a new listener.
	 */
	private static final class PluginEntry {
		public int pluginId;
		public String apkPath;
		public CopyListener callback;

		@Override
		public final boolean equals(Object obj) {
			if (obj instanceof PluginEntry) {
				PluginEntry other = (PluginEntry) obj;
				if (other.pluginId == pluginId && other.apkPath.equals(apkPath)) {
					return true;
				}
			}
			return false;
		}
	}

	private static PluginLoader instance = new PluginLoader();

	/**
	 * Shared by the callers and the worker thread; every read or change of its contents happens
	 * under the PluginLoader monitor.
	 */
	private volatile LinkedList<PluginEntry> copyTasks;

	private CopyTask copyThread;

	/**
	 * Filled on the first hasAsset call; if listing throws, it stays null and the listing is
	 * retried on the next call.
	 */
	private String[] assetFiles;

	private int[] pluginIds = new int[]{};

	private PluginLoader() {
	}

	public static PluginLoader getInstance() {
		return instance;
	}

	private final class CopyTask implements Runnable {
		private Context context;

		public CopyTask(Context context) {
			// Holding the application context keeps the worker from retaining an Activity.
			this.context = context.getApplicationContext();
		}

		@Override
		public final void run() {
			if (copyTasks != null) {
				while (true) {
					PluginEntry task;
					synchronized (PluginLoader.this) {
						if (copyTasks.size() == 0) {
							// Clearing the reference under the lock lets the next enqueue start a fresh worker.
							copyThread = null;
							return;
						}
						// Taking the head means entries that enqueue moved to the front run next.
						task = copyTasks.get(0);
						copyTasks.remove(0);
					}
					// When the target file already exists, the copy is skipped and onCopied is
					// reported at once.
					if (task != null && !FileSystemUtils.isFileExist(task.apkPath)) {
						AssetManager am = context.getAssets();

						InputStream is = null;
						FileOutputStream fo = null;
						try {
							is = am.open("apk/" + task.pluginId + ".apk");
							File file = FileSystemBasicUtils.createFile(task.apkPath);
							// Failure is reported and the loop goes on to the next entry; the
							// finally block still closes the asset stream.
							if (null == file) {
								if (task.callback != null) {
									task.callback.onFailure();
								}
								logger.e("Copy game fail in CopyTaskThread:can't create file! ");
								continue;
							}
							fo = new FileOutputStream(file);

							byte[] buf = new byte[1024];
							int len = 0;
							while ((len = is.read(buf)) != -1) {
								fo.write(buf, 0, len);
							}
							fo.flush();
							if (task.callback != null) {
								task.callback.onCopied(task.pluginId, task.apkPath);
							}
						} catch (IOException e) {
							e.printStackTrace();
							// The partial file is deleted so a later existence check does not take
							// it for a finished copy and skip it.
							new File(task.apkPath).delete();
							if (task.callback != null) {
								task.callback.onFailure();
							}
						} finally {
							try {
								if (is != null) {
									is.close();
								}
								if (fo != null) {
									fo.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else if (task != null && task.callback != null) {
						task.callback.onCopied(task.pluginId, task.apkPath);
					}

				}
			}
			copyThread = null;
		}

	}

	public final synchronized void enqueue(Context context, int pluginId, String apkFile, CopyListener callback) {
		PluginEntry entry = new PluginEntry();
		entry.pluginId = pluginId;
		entry.apkPath = apkFile;
		entry.callback = callback;
		if (copyTasks == null) {
			copyTasks = new LinkedList<PluginEntry>();
		}
		// A duplicate is replaced by the new entry at the front, so the earlier callback is
		// dropped and only the new one is notified.
		if (copyTasks.contains(entry)) {
			copyTasks.remove(entry);
			copyTasks.addFirst(entry);
		} else {
			copyTasks.add(entry);
		}

		if (copyThread == null) {
			copyThread = new CopyTask(context.getApplicationContext());
			new Thread(copyThread).start();
		}
	}

	public final synchronized void enqueueMissing(Context context, String apkPath, CopyListener callback) {
		if (copyTasks == null) {
			copyTasks = new LinkedList<PluginEntry>();
		}
		// Clearing drops entries queued earlier by enqueue; their callbacks never fire.
		copyTasks.clear();
		for (int pluginId : pluginIds) {
			PluginEntry entry = new PluginEntry();
			entry.pluginId = pluginId;
			// For example, apkPath "/data/p" and id 5 give "/data/p/5.apk".
			entry.apkPath = apkPath + "/" + pluginId + ".apk";
			entry.callback = callback;

			if (!FileSystemUtils.isFileExist(entry.apkPath)) {
				copyTasks.add(entry);
			} else if(KoGameManager.getInstance().getGameById(pluginId) == null){
				copyTasks.add(entry);
			}
		}
		if(copyTasks.size()>0 && copyThread == null){
			copyThread = new CopyTask(context.getApplicationContext());
			new Thread(copyThread).start();
		}
	}

	/**
	 * Matches the exact asset name, so id 12 needs "apk/12.apk" to be listed.
	 */
	public final boolean hasAsset(Context context, int pluginId) {
		if (assetFiles == null) {
			AssetManager am = context.getAssets();
			try {
				assetFiles = am.list("apk");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (assetFiles != null) {
			for (String fileName : assetFiles) {
				if (fileName.equals(pluginId + ".apk")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从assets目录下的apk/{id}读取游戏信息，并添加到游戏管理器
	 * 
	 * @param context 使用插件的上下文
	 * @param id 游戏ID
	 */
	public static void loadGameFromAssets(Context context,int id) {
		
		// Games that are already registered are skipped, so repeated calls do not add them twice.
		if (KoGameManager.getInstance().getGameById(id) == null ) {
			AssetManager am = context.getAssets();
			BufferedReader reader = null;
			String json = null;
			try {
				reader = new BufferedReader(new InputStreamReader(am.open("apk/" + id), "UTF-8"));
                // Only the first line is read, so the JSON must fit on one line.
                json = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
			}
			if (!TextUtils.isEmpty(json)) {
			    final GsonBuilder gsonBuilder = new GsonBuilder();
			    // Fields of type KOInteger are parsed through JsonIntegerDeserializer.
			    gsonBuilder.registerTypeAdapter(KOInteger.class, new JsonIntegerDeserializer());
                GameInfo gameInfo = gsonBuilder.create().fromJson(json, GameInfo.class);
                Game game = gameInfo.toGame();
                game.setFilePath(StoragePathManager.getInstance(context).getRomsPath(context, 7));
                game.setStatus(2);
                KoGameManager.getInstance().addGame(game);
			}
		}
	}

	/**
	 * onCopied fires after a successful copy or when the file already existed; onFailure fires
	 * when file creation fails or an IOException occurs during the copy.
	 */
	public interface CopyListener {
		void onFailure();
		void onCopied(int pluginId, String apkPath);
	}
}
