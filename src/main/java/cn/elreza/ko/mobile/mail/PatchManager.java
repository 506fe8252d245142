/*
 * Checks a patch-info response and, when the server's patch number is newer than the one stored as
 * "current_patch_version" (default 0), downloads and installs it. The callback first stores the
 * remote version and MD5, configures the shared FileDownloader, and runs DownloadTask on a new
 * thread. PatchDownloadListener reports the outcome to StatsReporter. It then checks the
 * downloaded file's MD5 against the stored one and either passes the file to Tinker or deletes it.
 * The listener reads remoteVersion and patchMd5 from this object, so they must be set before the
 * download starts.
 */
package cn.elreza.ko.mobile.mail;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.common.StorageConstants;
import cn.elreza.ko.mobile.vo.PatchInfo;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.UIUtils;

import com.cx.pluginlib.helper.utils.MD5Utils;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;
import java.io.IOException;

public class PatchManager {

    public int remoteVersion;
    public boolean hasNewPatch;
    /**
     * Set by the home screen once it has sent the patch request, so the request goes out once per
     * process.
     */
    public boolean requested;
    /**
     * Expected MD5 of the downloaded patch file. It is compared with equals against the computed
     * file hash.
     */
    String patchMd5;

    /** 日志 */
    static final Logger logger = Logger.getLogger(PatchManager.class);

    /**
     * volatile lets the unsynchronised first null check in getInstance see a fully built instance.
     */
    private static volatile PatchManager instance = null;

    /**
     * 获取PatchManager对象
     *
     * @return PatchManager对象
     */
    public static PatchManager getInstance() {
        if (instance == null) {
            synchronized (PatchManager.class) {
                if (instance == null) {
                    instance = new PatchManager();
                }
            }
        }
        return instance;
    }
    public SimpleRequestCallback callback = new SimpleRequestCallback() {
        @Override
        public void onResponseSucceed(Response output) {
            PatchInfo data = (PatchInfo) output.data;
            if (data != null) {
                // For example, stored 3 and server 4 starts a download, while server 3 or lower
                // does nothing. A null response data is ignored too.
                if (data.patch > SharedPreferenceUtils.getInt(UIUtils.getContext(), "current_patch_version", 0)) {
                    // The version and checksum of this patch are kept first: the download checks
                    // the file against them and the result service stores the version.
                    remoteVersion = data.patch;
                    patchMd5 = data.patchMd5;
                    // 在后台线程下载补丁
                    FileDownloader downloader = FileDownloader.getInstance();
                    String saveDir = StorageConstants.KoBoxDirs.kogameboxDir;
                    // The result of mkdirs is ignored. If the directory cannot be made, the
                    // download's own error path is what reports it.
                    new File(saveDir).mkdirs();
                    PatchDownloadListener downloadListener = new PatchDownloadListener(PatchManager.this);
                    downloader.md5 = patchMd5;
                    downloader.listener = downloadListener;
                    downloader.url = data.patchUrl;
                    // No separator is inserted, so the file name is "ko_patch" appended directly
                    // to kogameboxDir. Tinker is later given the same concatenated path.
                    downloader.savePath = saveDir + "ko_patch";
                    // The FileDownloader is shared, so its fields are set just before this thread
                    // starts it.
                    new Thread(new DownloadTask(downloader)).start();
                }
            }
        }
    };

    static final class PatchDownloadListener implements FileDownloader.DownloadListener2 {
        final PatchManager patchManager;

        PatchDownloadListener(PatchManager patchManager) {
            this.patchManager = patchManager;
        }

        @Override
        public void onError() {
            // 1 is reported for a failed download and 0 for a completed one, whatever the MD5
            // check finds afterwards.
            StatsReporter.finish();
            StatsReporter.report(this.patchManager.remoteVersion, 1);
        }

        @Override
        public void onSuccess(String downloadPath) {
            StatsReporter.finish();
            StatsReporter.report(this.patchManager.remoteVersion, 0);
            try {
                File file = new File(downloadPath);
                String fileMd5 = MD5Utils.getFileMD5String(file);
                // Only a file whose MD5 equals the server's value is passed to Tinker. A
                // mismatched file is deleted, so no unchecked patch stays on disk.
                if (patchManager.patchMd5.equals(fileMd5)) {
                    PatchManager.logger.info(patchManager.patchMd5 + ":" + MD5Utils.getFileMD5String(new File(downloadPath)));
                    TinkerInstaller.onReceiveUpgradePatch(UIUtils.getContext(), StorageConstants.KoBoxDirs.kogameboxDir + "ko_patch");
                } else {
                    file.delete();
                }
            } catch (IOException e) {
                // If hashing throws, the file is neither installed nor deleted.
                e.printStackTrace();
            }

        }
    }
}
