package cn.elreza.ko.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件系统基础工具类.
 * <p>
 * The app keeps its files under a root folder on the SD card named "KOGameBox/p{pid}_c_{channel}"
 * (see config). Older versions kept them directly in "KOGameBox"; migrateOldRootDirs copies those
 * folders into the new root.
 */
public class FileSystemBasicUtils {

    private static final Logger LOG = Logger.getLogger(FileSystemBasicUtils.class);

    public static final String CHANNEL_DEFAULT = "Default";

    /**
     * 根目录名称 (also the old root, from before the per product and channel folders)
     */
    private static final String ROOT_DIR_NAME = "KOGameBox";

    private static final String ROOT_SUB_DIR_NAME_FORMAT = "p%d_c_%s";

    /**
     * Private app folder used when no external storage can be written.
     */
    private static final String APP_SYSTEM_DIR = "KOSystem";

    /**
     * Folders that migrateOldRootDirs copies from the old root.
     */
    private static final String[] MIGRATION_FOLDER_LIST = new String[]{".Accounts", ".Database", ".SystemV2",
            ".cache", ".res13", ".log"};

    private static int sPid = 0;

    private static String sChannel = CHANNEL_DEFAULT;

    /**
     * 迁移结果回调
     */
    public interface OnMigrationCompleted {
        void onSuccess();

        void onFail(int errorCode, String errorMessage);
    }

    /**
     * 设置产品ID和渠道, which name the root folder
     */
    public static void config(int pid, String channel) {
        sPid = pid;
        sChannel = channel;
    }

    /**
     * 根目录名称, e.g. "KOGameBox/p13_c_Default"
     */
    public static String getKORootDirNameWithPidChannel() {
        return ROOT_DIR_NAME + File.separator + String.format(Locale.US, ROOT_SUB_DIR_NAME_FORMAT, sPid, sChannel);
    }

    /**
     * SD卡是否已挂载
     */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡路径: the external storage root when it is mounted and writable, else the app's external
     * files folder, else a private app folder. Never empty.
     */
    public static String getSDCardPath(Context context) {
        if (checkSDCard()) {
            File root = Environment.getExternalStorageDirectory();
            if (root != null && root.canWrite()) {
                return root.getAbsolutePath();
            }
        }
        File extDir = context.getExternalFilesDir(null);
        if (extDir != null && (extDir.exists() || extDir.mkdirs())) {
            return extDir.getAbsolutePath();
        }
        return context.getDir(APP_SYSTEM_DIR, Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * SD卡路径, 以 {@link File#separator} 结尾
     */
    public static String getSDCardPathWithSeparator(Context context) {
        return getSDCardPath(context) + File.separator;
    }

    /**
     * 应用根目录 (without a trailing separator); created when missing.
     */
    public static String getAppSDCardRootPath(Context context) {
        String path = getSDCardPathWithSeparator(context) + getKORootDirNameWithPidChannel();
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            LOG.w("can not create " + path);
        }
        return path;
    }

    /**
     * 路径所在分区的可用空间 (bytes); 0 when it cannot be read.
     */
    public static long getUsableSpace(String path) {
        try {
            return new File(path).getUsableSpace();
        } catch (Exception e) {
            LOG.w("getUsableSpace.error " + e.toString());
            return 0;
        }
    }

    /**
     * 转换为可读的大小, e.g. "512 B", "1.5 K", "23.4 M". si true counts in powers of 1000 with
     * units k M G T P E, false in powers of 1024 with K M G T P E.
     */
    public static String getHumanReadableSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        char prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1);
        return String.format(Locale.getDefault(), "%.1f %s", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * 创建文件, replacing an existing one with an empty file; missing parent folders are made.
     * Returns null when the file cannot be created.
     */
    public static File createFile(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            LOG.w("createFile: can not replace " + path);
            return null;
        }
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return null;
            }
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            LOG.w("createFile.error " + e.toString());
        }
        return null;
    }

    /**
     * 删除文件; true only when a regular file was deleted.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * 写入文件 dir/fileName as UTF-8, appending or overwriting; the folder is made when missing.
     */
    public static boolean writeFile(String data, String dir, String fileName, boolean append) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName), append);
            out.write(data.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            LOG.e("writeFile.error " + e.toString());
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 读取文件 dir/fileName; "" when it is missing or unreadable.
     */
    public static String readFile(String dir, String fileName) {
        return readFile(new File(dir, fileName));
    }

    /**
     * 读取文件内容 as UTF-8 text, lines joined with '\n'; "" when the file is missing or unreadable.
     */
    public static String readFile(File file) {
        if (file == null || !file.exists() || !file.canRead()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e("readFile.error " + e.toString());
            return "";
        } finally {
            close(reader);
        }
    }

    /**
     * 将旧根目录 "KOGameBox" 下的数据目录复制到新根目录, on a background thread. The callback runs
     * on that thread: onSuccess when every folder was copied or there was nothing to copy, onFail
     * otherwise. Without a mounted SD card nothing happens and the callback is not called.
     */
    public static void migrateOldRootDirs(Context context, final OnMigrationCompleted callback) {
        if (!checkSDCard()) {
            return;
        }
        final File oldDir = new File(getSDCardPathWithSeparator(context) + ROOT_DIR_NAME);
        final File newDir = new File(getAppSDCardRootPath(context));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder errors = new StringBuilder();
                for (String folder : MIGRATION_FOLDER_LIST) {
                    File from = new File(oldDir, folder);
                    if (from.exists()) {
                        File to = new File(newDir, folder);
                        if (!copyRecursively(from, to)) {
                            errors.append("copy ").append(from.getPath()).append(" to ").append(to.getPath())
                                    .append(" failed\n");
                        } else {
                            LOG.i("Copy dirs:%s to %s finished.", folder, to.getPath());
                        }
                    }
                }
                if (callback != null) {
                    if (errors.length() == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(-1, errors.toString());
                    }
                }
            }
        });
        thread.setName("migrateOldRootDirs");
        thread.start();
    }

    private static boolean copyRecursively(File from, File to) {
        if (from.isDirectory()) {
            if (!to.exists() && !to.mkdirs()) {
                return false;
            }
            File[] children = from.listFiles();
            boolean ok = true;
            if (children != null) {
                for (File child : children) {
                    ok &= copyRecursively(child, new File(to, child.getName()));
                }
            }
            return ok;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LOG.e("copy.error " + from.getPath() + " " + e.toString());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOG.w("close.error " + e.toString());
            }
        }
    }
}
