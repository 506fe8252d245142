/*
 * Stand-in for Tencent Tinker (hot-patch library, not served here): where this stand-in keeps an
 * applied patch, shared by TinkerApplication (loads it at start), UpgradePatch (stores it) and
 * DefaultLoadReporter (cleans it). Internal to the stand-in; the project does not call it.
 *
 * Layout under the app's files dir: tinker/patch.info (properties "old" = version loaded at the
 * last start, "new" = version to load) and tinker/patch-<md5>.apk (the patch, named by its MD5).
 */
package com.tencent.tinker.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public final class TinkerPatchFiles {
    public static final String INFO_OLD = "old";
    public static final String INFO_NEW = "new";

    /** Load codes reported to DefaultLoadReporter.onLoadResult. */
    public static final int LOAD_OK = 0;
    public static final int LOAD_DISABLE = -1;
    public static final int LOAD_NO_PATCH = -2;
    public static final int LOAD_INFO_CORRUPTED = -3;
    public static final int LOAD_FILE_NOT_FOUND = -4;
    public static final int LOAD_MD5_MISMATCH = -5;
    public static final int LOAD_PACKAGE_CHECK_FAIL = -6;
    public static final int LOAD_EXCEPTION = -7;

    /** File type passed to onLoadFileNotFound / onLoadFileMd5Mismatch. */
    public static final int TYPE_PATCH_FILE = 1;

    /** Extras of the result Intent that TinkerApplication hands to the ApplicationLike. */
    public static final String EXTRA_CODE = "tinker_load_code";
    public static final String EXTRA_COST = "tinker_load_cost";
    public static final String EXTRA_OLD = "tinker_old_version";
    public static final String EXTRA_NEW = "tinker_new_version";
    public static final String EXTRA_VERSION_CHANGED = "tinker_version_changed";
    public static final String EXTRA_EXCEPTION = "tinker_load_exception";

    private TinkerPatchFiles() {
    }

    public static File patchDirectory(Context context) {
        return new File(context.getFilesDir(), "tinker");
    }

    public static File infoFile(File patchDirectory) {
        return new File(patchDirectory, "patch.info");
    }

    public static String patchName(String md5) {
        return "patch-" + md5 + ".apk";
    }

    /** Returns null when the file can't be read. */
    public static Properties readInfo(File infoFile) {
        Properties info = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(infoFile);
            info.load(in);
            return info;
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean writeInfo(File infoFile, String oldVersion, String newVersion) {
        Properties info = new Properties();
        info.setProperty(INFO_OLD, oldVersion == null ? "" : oldVersion);
        info.setProperty(INFO_NEW, newVersion == null ? "" : newVersion);
        File tmp = new File(infoFile.getPath() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            info.store(out, "tinker patch info");
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
        return tmp.renameTo(infoFile);
    }

    /** Lower-case hex MD5 of the file, or null when it can't be read. */
    public static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
