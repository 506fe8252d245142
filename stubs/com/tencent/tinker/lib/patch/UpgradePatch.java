/*
 * Stand-in for Tencent Tinker's UpgradePatch (hot-patch library, not served here): applies a
 * received patch. Only the constructor is called by the project; TinkerInstaller calls tryPatch.
 * Applying means: the file must be a zip archive (a patch package); it is copied into the app's
 * patch directory under its MD5 and patch.info is pointed at it, so TinkerApplication takes it at
 * the next start.
 */
package com.tencent.tinker.lib.patch;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.TinkerPatchFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipFile;

public class UpgradePatch {

    public UpgradePatch() {
    }

    public boolean tryPatch(Context context, String patchPath, PatchResult result) {
        long begin = SystemClock.elapsedRealtime();
        result.rawPatchFilePath = patchPath;
        try {
            File patch = new File(patchPath);
            ZipFile zip = new ZipFile(patch);
            zip.close();

            String md5 = TinkerPatchFiles.md5(patch);
            if (md5 == null) {
                throw new IOException("can't read " + patchPath);
            }
            File dir = TinkerPatchFiles.patchDirectory(context);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            File target = new File(dir, TinkerPatchFiles.patchName(md5));
            if (!target.isFile() || !md5.equals(TinkerPatchFiles.md5(target))) {
                copy(patch, target);
                if (!md5.equals(TinkerPatchFiles.md5(target))) {
                    target.delete();
                    throw new IOException("copied patch md5 mismatch");
                }
            }
            File infoFile = TinkerPatchFiles.infoFile(dir);
            Properties info = infoFile.exists() ? TinkerPatchFiles.readInfo(infoFile) : null;
            String loadedVersion = info == null ? "" : info.getProperty(TinkerPatchFiles.INFO_OLD, "");
            if (!TinkerPatchFiles.writeInfo(infoFile, loadedVersion, md5)) {
                throw new IOException("can't write " + infoFile);
            }
            result.isSuccess = true;
        } catch (IOException e) {
            result.isSuccess = false;
            result.e = e;
        }
        result.costTime = SystemClock.elapsedRealtime() - begin;
        return result.isSuccess;
    }

    private static void copy(File from, File to) throws IOException {
        File tmp = new File(to.getPath() + ".tmp");
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!tmp.renameTo(to)) {
            tmp.delete();
            throw new IOException("can't move patch to " + to);
        }
    }
}
