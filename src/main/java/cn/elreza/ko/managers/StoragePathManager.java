/*
 * Builds on-device directory paths for system files, updates, databases and ROMs. The fixed
 * directories are the SD card path, then the root directory name from FileSystemBasicUtils, then a
 * fixed suffix. ROM paths instead start from the volume chosen by getSelectedStorage, which
 * matches the "rootPath" preference against ExternalStoragesManager's volume list. The singleton
 * captures the SD card path once, from the context passed at first construction.
 */
package cn.elreza.ko.managers;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.data.StorageVolume;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.io.File;
import java.util.List;

/**
 * 本地存储目录
 */
public class StoragePathManager {
    private static final Logger logger = Logger.getLogger(StoragePathManager.class);
    private static final Object lock = new Object();
    private static StoragePathManager instance;
    /**
     * Set once at construction and used as the default when the "rootPath" preference is not
     * stored.
     */
    private String sdCardPath;
    private StorageVolume selectedStorage;
    private StoragePathManager(Context context) {
        sdCardPath = FileSystemUtils.getSDCardPath(context);
    }


    /**
     * 单例模式, 获取单例
     * 
     * @param context
     * @return
     */
    public static StoragePathManager getInstance(Context context) {
        // Only the first caller's context reaches the constructor; contexts passed later are
        // ignored.
        synchronized (lock) {
            if (null == instance) {
                instance = new StoragePathManager(context);
            }
            return instance;
        }
    }

    /**
     * Static, and resolved from the context on every call rather than from the cached sdCardPath.
     * For an SD path S and root name R, the result is S, then R, then "/.SystemV2".
     */
    public static String getSystemDirPath(Context context) {
        return FileSystemUtils.getSDCardPathWithSeparator(context).concat(
                FileSystemBasicUtils.getKORootDirNameWithPidChannel()).concat("/.SystemV2");
    }

    public static String getUpdatesDirPath(Context context) {
        return FileSystemUtils.getSDCardPathWithSeparator(context).concat(
                FileSystemBasicUtils.getKORootDirNameWithPidChannel()).concat("/.Updates");
    }

    public static String getDatabaseDirPath(Context context) {
        return FileSystemUtils.getSDCardPathWithSeparator(context).concat(
                FileSystemBasicUtils.getKORootDirNameWithPidChannel()).concat("/.Database");
    }
    
    /**
     * Returns null when no volume can be selected. For example, emulatorType 2 on a volume at
     * "/storage/x" with root name R gives "/storage/x/R/FC/roms".
     */
    public final String getRomsPath(Context context, int emulatorType) {
        String path = null;
        StorageVolume volume = getSelectedStorage(context);
        if (volume != null) {
            StringBuilder sb = new StringBuilder(volume.path);
            sb.append(File.separator).append(FileSystemBasicUtils.getKORootDirNameWithPidChannel());
            String gamePath = "";
            // 按模拟器类型选择子目录
            switch (emulatorType) {
                case -1:
                    gamePath = "/NON_EMU";
                    break;
                case 0:
                    gamePath = "/MAME";
                    break;
                case 1:
                    gamePath = "/MAME4DROID";
                    break;
                case 2:
                    gamePath = "/FC";
                    break;
                case 3:
                    gamePath = "/SFC";
                    break;
                case 4:
                    gamePath = "/GBA";
                    break;
                case 5:
                    gamePath = "/FBA";
                    break;
                case 6:
                    gamePath = "/PSP";
                    break;
                case 7:
                    gamePath = "/APK";
                    break;
                case 8:
                    gamePath = "/OPK";
                    break;
                // Unknown types share the -1 directory.
                default:
                    gamePath = "/NON_EMU";
                    break;

            }
            sb.append(gamePath).append("/roms");
            path = sb.toString();
        }

        return path;
    }
    
    /**
     * Chooses, in order: the volume whose path equals the "rootPath" preference, then the first
     * listed volume, then the volume remembered from an earlier call.
     */
    public final StorageVolume getSelectedStorage(Context context) {
        List<StorageVolume> storages = ExternalStoragesManager.getInstance().storages;
        if(storages != null && storages.size() > 0) {
            // Remembered across calls, so a later call that finds an empty list still returns the
            // last first-listed volume.
            selectedStorage = storages.get(0);
        }
        String rootPath = SharedPreferenceUtils.getString(context, "rootPath",
                sdCardPath);
        StorageVolume selected = null;
        if (storages != null) {
            for (StorageVolume storage : storages) {
                if (storage == null || TextUtils.isEmpty(storage.path)) {
                    continue;
                }
                // Exact string comparison, so a path differing only by a trailing separator does
                // not match and falls through to the first volume.
                if (rootPath.equals(storage.path)) {
                    selected = storage;
                    break;
                }
            }
        }
        if (selected == null && storages != null && !storages.isEmpty()) {
            selected = storages.get(0);
        }
        // Reached only when the list is null or empty; the result is null if no volume has ever
        // been seen.
        if (selected == null && selectedStorage != null) {
            selected = selectedStorage;
        }

        return selected;
    }
}
