/*
 * Supplies the file-level steps of a download whose flow is run by the base class: where the
 * partial file lives, checking its SHA-1, moving it to its final name and saving progress. The
 * partial file is the final path plus a .kod suffix. Both verifyFile and renameToFinal derive the
 * final path by removing .kod, so both also handle the case where the rename has already happened.
 */
package cn.elreza.ko.download.task;

import android.text.TextUtils;

import cn.elreza.ko.download.checksum.FileDigest;
import cn.elreza.ko.download.db.DownloadStore;
import cn.elreza.ko.download.task2.DownloadTask;
import cn.elreza.ko.log.Logger;

import java.io.File;

public class FileTask extends AbstractDownloadTask {

    private static final Logger logger = Logger.getLogger(FileTask.class);

    private DownloadStore store;

    public FileTask(DownloadTask task, DownloadStore store, cn.elreza.ko.download.task.DownloadTask.TaskCallback callback) {
        super(task, callback);
        this.store = store;
    }

    @Override
    final protected boolean verifyFile(File file, String expectedSha1) {
        // An empty or null expectedSha1 means nothing to check, so the file passes unhashed.
        boolean verify = true;
        if (!TextUtils.isEmpty(expectedSha1)) {
            // 校验文件摘要
            String srcPath = file.getAbsolutePath().replace(".kod", "");
            String sha1 = "";
            if (!file.exists()) {
                File dstFile = new File(srcPath);
                sha1 = FileDigest.sha1Hex(dstFile);
            } else {
                sha1 = FileDigest.sha1Hex(file);
            }
            verify = sha1.equals(expectedSha1);
        }
        return verify;
    }

    @Override
    final protected boolean renameToFinal(File file) {
        boolean renameExist = false;
        if (file != null) {
            if (file.exists()) {
                String srcPath = file.getAbsolutePath().replace(".kod", "");
                File desFile = new File(srcPath);
                // The old target is deleted first so the rename goes to a free name; the result is
                // whether renameTo succeeded.
                desFile.delete();
                renameExist = file.renameTo(desFile);
            } else {
                String srcPath = file.getAbsolutePath().replace(".kod", "");
                File desFile = new File(srcPath);
                // With no partial file, success means an earlier call already produced the final
                // file.
                if (desFile.exists()) {
                    renameExist = true;
                }
            }

        }
        return renameExist;
    }

    @Override
    final protected void saveTask(DownloadTask task) {
        store.update(task);
    }

    @Override
    final protected File getSaveFile(DownloadTask task) {
        File file = task.file;
        if (!file.exists()) {
            file.mkdirs();
        }
        // task.file is treated as the directory, so directory /sdcard/dl and url abc give
        // /sdcard/dl/abc.kod.
        return new File(file, task.url + ".kod");
    }
}
