/*
 * Stand-in for Tencent Tinker's DefaultTinkerResultService (hot-patch library, not served here):
 * the service that receives the PatchResult of a patch run (TinkerInstaller starts it with the
 * result as an extra; the app's manifest must declare the subclass). Only the members the project
 * calls or overrides.
 */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.tencent.tinker.lib.util.TinkerServiceInternals;

import java.io.File;

public class DefaultTinkerResultService extends IntentService {
    private static final String TAG = "Tinker.DefaultTinkerResultService";

    /** The extra under which TinkerInstaller passes the PatchResult. */
    public static final String RESULT_EXTRA = "tinker_patch_result";

    public DefaultTinkerResultService() {
        super("TinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        onPatchResult((PatchResult) intent.getSerializableExtra(RESULT_EXTRA));
    }

    public void onPatchResult(PatchResult result) {
        if (result == null) {
            Log.e(TAG, "received null result");
            return;
        }
        Log.i(TAG, "received a result: " + result);
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
        if (result.isSuccess) {
            deleteRawPatchFile(new File(result.rawPatchFilePath));
        }
    }

    /** Deletes the downloaded patch file; the applied copy is kept apart by UpgradePatch. */
    public void deleteRawPatchFile(File rawFile) {
        if (rawFile != null && rawFile.isFile()) {
            Log.i(TAG, "delete raw patch file " + rawFile.getPath());
            rawFile.delete();
        }
    }
}
