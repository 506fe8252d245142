/*
 * Keeps a list of external storage volumes and tells registered listeners when a media broadcast
 * reports a mount, eject or removal. The receiver rebuilds the list through FileSystemUtils using
 * the public context field. It then stores the new state on the matching volume and notifies every
 * listener. StoragePathManager reads the list directly, and the single instance is created when
 * the class loads.
 */
package cn.elreza.ko.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.elreza.ko.data.StorageVolume;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.FileSystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ExternalStoragesManager {
    private static final Logger LOG = Logger.getLogger(ExternalStoragesManager.class);
    private static ExternalStoragesManager instance = new ExternalStoragesManager();

    /**
     * Package-private so StoragePathManager can read it. refreshStorages clears and refills this
     * same list object, so readers always hold the current one.
     */
    List<StorageVolume> storages = new ArrayList<StorageVolume>();
    /**
     * Stays null until the first addListener call. Duplicates are not filtered, so a listener
     * added twice is called twice.
     */
    private Vector<StorageListener> listeners;
    public Context context;
    public StorageBroadcastReceiver storageReceiver;

    public interface StorageListener {
        void onStorageChanged(int state, String storagePath);
    }

    /**
     * 私有构造函数
     */
    private ExternalStoragesManager() {
    }

    /**
     * 返回单例座位实例对象
     * 
     * @return
     */
    public static ExternalStoragesManager getInstance() {
        return instance;
    }


    /**
     * 增加外部通知
     * 
     * @param l
     */
    public final synchronized void addListener(StorageListener l) {
        if (listeners == null) {
            listeners = new Vector<StorageListener>();
        }
        listeners.add(l);
    }

    /**
     * 通知到通知中心
     * 
     * @param state
     * @param storagePath
     */
    private synchronized void notifyListeners(int state, String storagePath) {
        // Nothing to notify until addListener has run at least once, because listeners stays null until then.
        if (listeners == null) {
            return;
        }
        // Runs while holding this instance's monitor, so listener callbacks execute inside the
        // lock.
        for (StorageListener listener : listeners) {
            listener.onStorageChanged(state, storagePath);
        }
    }

    public final synchronized void refreshStorages() {
        storages.clear();
        List<StorageVolume> temp = FileSystemUtils.getExternalStorageList(context);
        storages.addAll(temp);
    }

    public final class StorageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The refresh comes first so that a newly mounted volume is already in the list when
            // it is looked up below.
            refreshStorages();
            String action = intent.getAction();
            String path = intent.getData().getPath();
            // 1: mounted, 2: ejected, 3: removed
            int state = 1;
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                state = 1;
            } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                state = 2;
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                state = 3;
            }

            StorageVolume volume = null;
            for (final StorageVolume storage : storages) {
                // Matching uses the exact path string. When no volume matches, for example one
                // already gone after the refresh, no state is stored, but listeners are still
                // notified.
                if (storage.path.equals(path)) {
                    volume = storage;
                    break;
                }
            }
            if (volume != null) {
                volume.state = state;
            }
            notifyListeners(state, path);
        }
    }

}
