/*
 * Extracts a zip archive into a directory on the calling thread, reporting to an optional
 * listener. It makes two passes over the entries. The first sums the known uncompressed sizes for
 * onStart. The second creates directories and writes files through one shared buffer, reporting
 * bytes written at roughly each percent and at the end of each file. Each entry's canonical path
 * must stay inside the canonical target directory. Any exception stops the work, is logged and
 * goes to onFail, and files already written stay on disk. The ZipFile is closed in every case.
 */
package cn.elreza.ko.util;

import android.content.Context;

import cn.elreza.ko.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具类
 */
public class ZipUtils {

    private static final Logger LOG = Logger.getLogger(ZipUtils.class);

    /**
     * 解压状态回调, called on the thread that runs unzip.
     */
    public interface IUnZipStatusListener {
        /**
         * @param fileSize total uncompressed size of the entries, in bytes
         */
        void onStart(long fileSize);

        /**
         * @param progress bytes written so far
         */
        void onProcess(long progress);

        void onFail(String message);

        /**
         * @param outFiles paths of the extracted files, in archive order
         */
        void onFinish(ArrayList<String> outFiles);
    }

    /**
     * 解压 zipFilePath 到 destDir, on the calling thread. Progress is reported at each whole
     * percent and at the end of each entry. An entry whose path would leave destDir fails the
     * whole unzip.
     */
    public static void unzip(Context context, String zipFilePath, String destDir, IUnZipStatusListener listener) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            long totalSize = 0;
            Enumeration<? extends ZipEntry> sizeEntries = zipFile.entries();
            while (sizeEntries.hasMoreElements()) {
                ZipEntry entry = sizeEntries.nextElement();
                // getSize returns -1 when the size is unknown. Such entries are left out, so the
                // total can be smaller than the bytes actually written.
                if (entry.getSize() > 0) {
                    totalSize += entry.getSize();
                }
            }
            if (listener != null) {
                listener.onStart(totalSize);
            }

            File destFolder = new File(destDir);
            // Canonical paths resolve ".." and symbolic links, so the containment check below
            // compares real locations.
            String destPath = destFolder.getCanonicalPath();
            ArrayList<String> outFiles = new ArrayList<String>();
            long written = 0;
            long lastReported = 0;
            // One percent of the total, at least one byte. For example, a total of 250000 gives a
            // step of 2500, and a total of 50 gives 0, which is raised to 1.
            long step = Math.max(totalSize / 100, 1);
            byte[] buffer = new byte[16 * 1024];

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are relative paths such as "a/b.txt", resolved under destFolder.
                File outFile = new File(destFolder, entry.getName());
                String outPath = outFile.getCanonicalPath();
                // With destPath /data/x, the entry "../y" resolves to /data/y and fails. Appending
                // the separator keeps /data/xy from passing as a prefix match of /data/x.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // The exists check means a directory that is already there is not treated as a
                    // failure when mkdirs returns false.
                    if (!outFile.exists() && !outFile.mkdirs()) {
                        throw new IOException("Can not create dir " + outFile.getPath());
                    }
                    continue;
                }
                // Parents are created here too, since an archive need not list a directory entry
                // before the files inside it.
                File parent = outFile.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("Can not create dir " + parent.getPath());
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = zipFile.getInputStream(entry);
                    out = new BufferedOutputStream(new FileOutputStream(outFile));
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        written += len;
                        // Reports once at least one step of bytes has been written since the last
                        // report. With a step of 2500, every full 16 KB read triggers a report.
                        if (listener != null && written - lastReported >= step) {
                            lastReported = written;
                            listener.onProcess(written);
                        }
                    }
                    out.flush();
                } finally {
                    FileSystemBasicUtils.close(in);
                    FileSystemBasicUtils.close(out);
                }
                // Only files are listed. Directory entries return early through continue above.
                outFiles.add(outFile.getAbsolutePath());
                // Sends a final report for the entry unless the last read already reported this
                // exact count. An empty file that follows such a report therefore adds no report.
                if (listener != null && written != lastReported) {
                    lastReported = written;
                    listener.onProcess(written);
                }
            }
            if (listener != null) {
                listener.onFinish(outFiles);
            }
        } catch (Exception e) {
            LOG.e("unzip.error " + zipFilePath, e);
            if (listener != null) {
                listener.onFail(e.toString());
            }
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    LOG.w("unzip.close " + e.toString());
                }
            }
        }
    }
}
