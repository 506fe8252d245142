package cn.elreza.ko.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;

import cn.elreza.ko.data.StorageVolume;
import cn.elreza.ko.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件系统工具类, adding folder operations and the storage list to FileSystemBasicUtils.
 */
public class FileSystemUtils extends FileSystemBasicUtils {

    private static final Logger LOG = Logger.getLogger(FileSystemUtils.class);

    /**
     * StorageVolume.state of a mounted volume
     */
    private static final int STORAGE_STATE_MOUNTED = 1;

    /**
     * 读取文件内容; "" when the file is missing or unreadable.
     */
    public static String readFile(String filePath) {
        return readFile(new File(filePath));
    }

    /**
     * 文件是否存在
     */
    public static boolean isFileExist(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * 目录是否可写, tested by creating and deleting a file in it; the folder is made when missing.
     */
    public static boolean isDirCanWrite(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // One probe file per thread, since several downloads may test the same folder at once.
        File probe = new File(dir, ".test." + Thread.currentThread().getId());
        try {
            if (probe.exists() || probe.createNewFile()) {
                return probe.delete();
            }
        } catch (IOException e) {
            LOG.w("isDirCanWrite " + dirPath + " " + e.toString());
        }
        return false;
    }

    /**
     * 删除目录及其全部内容; true when the root itself was deleted.
     */
    public static boolean deleteDirectory(File root) {
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDirectory(file);
                }
            }
        }
        return root.delete();
    }

    /**
     * 删除目录树中文件名以 extension 结尾的文件 (folders are kept).
     */
    public static boolean deleteDirectoryFilesByExtention(File root, String extension) {
        if (root != null && root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (file.getName().endsWith(extension)) {
                            file.delete();
                        }
                    } else {
                        deleteDirectoryFilesByExtention(file, extension);
                    }
                }
            }
        }
        return true;
    }

    /**
     * 可用的外部存储列表: the primary external storage first, when mounted, then every other
     * mounted volume that holds one of the app's external files folders.
     */
    public static List<StorageVolume> getExternalStorageList(Context context) {
        List<String> paths = new ArrayList<String>();
        if (checkSDCard()) {
            File primary = Environment.getExternalStorageDirectory();
            if (primary != null) {
                paths.add(primary.getAbsolutePath());
            }
        }
        File[] appDirs = ContextCompat.getExternalFilesDirs(context, null);
        if (appDirs != null) {
            String suffix = File.separator + "Android" + File.separator + "data";
            for (File appDir : appDirs) {
                if (appDir == null) {
                    continue;
                }
                String path = appDir.getAbsolutePath();
                int index = path.indexOf(suffix);
                String volumePath = index > 0 ? path.substring(0, index) : path;
                if (!paths.contains(volumePath)
                        && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(appDir))) {
                    paths.add(volumePath);
                }
            }
        }
        List<StorageVolume> volumes = new ArrayList<StorageVolume>();
        for (String path : paths) {
            volumes.add(new StorageVolume(path, STORAGE_STATE_MOUNTED));
        }
        return volumes;
    }
}
