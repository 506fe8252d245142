/*
 * Handles the outcome of a Tinker patch. It deletes the raw patch file. On success it stores the
 * patch manager's remote version as "current_patch_version" in shared preferences. It reports the
 * result with that version, 0 for success and 1 for failure. It then logs the result and kills the
 * patch service process. A null result is only logged and nothing else runs.
 */
package cn.elreza.ko.mobile.service;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.mail.PatchManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.UIUtils;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import java.io.File;

public class KoTinkerResultService extends DefaultTinkerResultService {
    private static final Logger log = Logger.getLogger(KoTinkerResultService.class);

    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            log.e("DefaultTinkerResultService received null result!!!!");
            return;
        }
        // The raw file is removed before the result is checked, so it goes whether or not patching
        // succeeded.
        deleteRawPatchFile(new File(result.rawPatchFilePath));
        if (result.isSuccess) {
            // 成功
            SharedPreferenceUtils.setInt(UIUtils.getContext(), "current_patch_version", PatchManager.getInstance().remoteVersion);
            StatsReporter.getInstance().reportPatchResult(PatchManager.getInstance().remoteVersion, 0);
        } else {
            StatsReporter.getInstance().reportPatchResult(PatchManager.getInstance().remoteVersion, 1);
        }

        // The log call uses error level even for a success.
        log.e("DefaultTinkerResultService received a result:%s ", result.toString());
        // 得到补丁包之后 杀死此进程
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

    }
}
