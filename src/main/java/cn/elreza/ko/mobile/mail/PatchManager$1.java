package cn.elreza.ko.mobile.mail;

import cn.elreza.ko.mobile.common.StorageConstants;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.util.UIUtils;

import com.cx.pluginlib.helper.utils.MD5Utils;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;
import java.io.IOException;

final class PatchManager$1 implements FileDownloader.DownloadListener2 {
    final PatchManager patchManager;

    PatchManager$1(PatchManager patchManager) {
        this.patchManager = patchManager;
    }

    @Override
    public void onError() {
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
            if (patchManager.patchMd5.equals(fileMd5)) {
                PatchManager.logger.info(patchManager.patchMd5 + ":" + MD5Utils.getFileMD5String(new File(downloadPath)));
                TinkerInstaller.onReceiveUpgradePatch(UIUtils.getContext(), StorageConstants.KoBoxDirs.kogameboxDir + "ko_patch");
            } else {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
