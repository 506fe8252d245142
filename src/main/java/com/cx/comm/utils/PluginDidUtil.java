/*
 * Supplies one device identifier, looked up once per process and cached in this singleton. getDid
 * checks three stores in order: shared preferences, a file under "<external
 * root>/system/settings", and a file of the same name in the plugin folder from PluginStorageUtil.
 * Both files are named by getPackageNameMD5, and the first non-empty value wins. If all three are
 * empty, it builds a JSON-style string from Build fields plus the Android ID or IMEI. The chosen
 * value is then written back to every store that was empty, and getDidMD5 hashes it for reporting.
 */
package com.cx.comm.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.cx.puse.PluginApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PluginDidUtil {
    /**
     * Volatile so that, with the double-checked locking below, another thread never sees a
     * half-built instance.
     */
    private static volatile PluginDidUtil instance;

    private PluginDidUtil() {
    }

    public static PluginDidUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (instance == null) {
            synchronized (PluginDidUtil.class) {
                if (instance == null) {
                    instance = new PluginDidUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Used as the package name when no Context is available, so the file name is then the hash of
     * this constant.
     */
    private final String DEFAULT_PACKAGE_NAME = "com.cx.loader";

    private final String CXDID_UTIL_PACKAGE_NAME = "cxdid_util_package_name";

    private final String CXDID_UTIL_PACKAGE_NAME_MD5 = "cxdid_util_package_name_md5";

    /**
     * Filled once per process, so the first call fixes the name used for every later call.
     */
    private String packageName;

    private String packageNameMD5;

    private final String CX_DID_KEY = "cx_did_key";

    /**
     * Cached result of getDid. Once it is set, getDid returns it without touching any store.
     */
    private String did;

    private String didMD5;

    /**
     * Appended to the external storage root to form the directory for the external copy of the
     * identifier.
     */
    private final String CX_DID_FILE = "/system/settings";

    /**
     * get md5 of package name
     *
     * @param context context
     * @return md5 of package name
     */
    private String getPackageNameMD5(Context context) {
        // A name already saved in preferences wins over the current package name. Only when
        // nothing is saved is the context's name read and recorded.
        if (packageName == null) {
            // Without a context, nothing is read or persisted, and the constant name is kept in
            // memory.
            if (context == null) {
                packageName = DEFAULT_PACKAGE_NAME;
            } else {
                packageName = PluginPreferencesHelper.readString(context, CXDID_UTIL_PACKAGE_NAME, "");
                if (packageName.length() == 0) {
                    packageName = context.getPackageName();
                    PluginPreferencesHelper.saveString(context, CXDID_UTIL_PACKAGE_NAME, packageName);
                }
            }
        }
        // A saved hash is returned as it is, without being recomputed from packageName. A new hash
        // is computed and stored only when preferences hold none.
        if (packageNameMD5 == null) {
            if (context == null) {
                packageNameMD5 = CXMD5Utils.md5String(packageName);
            } else {
                packageNameMD5 = PluginPreferencesHelper.readString(context, CXDID_UTIL_PACKAGE_NAME_MD5, "");
                if (packageNameMD5.length() == 0) {
                    packageNameMD5 = CXMD5Utils.md5String(packageName);
                    PluginPreferencesHelper.saveString(context, CXDID_UTIL_PACKAGE_NAME_MD5, packageNameMD5);
                }
            }
        }
        return packageNameMD5;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public String getDid() {
        if (did != null) {
            return did;
        }
        String cxDid = "";
        String externalDid = "";
        String pluginDirDid = "";
        // May be null, in which case preferences are skipped and only the two files can supply or
        // receive the identifier.
        Context context = PluginApplication.mAppContext;

        // read from SharePreferences
        if (context == null) {
            cxDid = "";
        } else {
            cxDid = PluginPreferencesHelper.readString(context, CX_DID_KEY, "");
        }

        // Both file stores are read and written only when external storage is mounted, so on an
        // unmounted device preferences are the only persistent copy.
        boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File externalDidFile = null;
        File pluginDirDidFile = null;

        if (isSDCardExist) {
            // For example, the resulting path is <external root>/system/settings/<hash of package
            // name>.
            externalDidFile = new File(Environment.getExternalStorageDirectory() + CX_DID_FILE, getPackageNameMD5(context));
            if (externalDidFile.exists()) {
                // Read from file
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(externalDidFile);
                    // available() is used as the whole file size, and the bytes are decoded with
                    // the platform default charset, matching the getBytes() call in the write
                    // below.
                    int length = fis.available();
                    byte[] buffer = new byte[length];
                    fis.read(buffer);
                    externalDid = new String(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // A missing file is created empty, with its parent folders, so the write-back
                // further down has a target. Any failure is only printed, and the empty value then
                // falls through.
                File pluginFile = externalDidFile.getParentFile();
                pluginFile.mkdirs();
                try {
                    externalDidFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (isSDCardExist) {
            pluginDirDidFile = new File(PluginStorageUtil.getPluginDir(context), getPackageNameMD5(context));
            if (pluginDirDidFile.exists()) {
                // Read from File
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(pluginDirDidFile);
                    int length = fis.available();
                    byte[] buffer = new byte[length];
                    fis.read(buffer);
                    pluginDirDid = new String(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                pluginDirDidFile.getParentFile().mkdirs();
                try {
                    pluginDirDidFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Precedence is preferences, then the external file, then the plugin-folder file, and only
        // non-empty values count.
        if (cxDid.length() != 0) { // 从preference中得到CX_DID
            did = cxDid;
        } else if (externalDid.length() != 0) { // 从File中得到CX_DID
            did = externalDid;
        } else if (pluginDirDid.length() != 0) { // 从File中得到CX_DID
            did = pluginDirDid;
        } else if ((cxDid.length() == 0) && (externalDid.length() == 0)) {
            // 生成唯一标识
            StringBuilder sb = new StringBuilder();
            sb.append("{\"manufacturer\":\"" + Build.MANUFACTURER + "\", ");
            sb.append("\"brand\":\"" + Build.BRAND + "\", ");
            sb.append("\"device\":\"" + Build.DEVICE + "\", ");
            sb.append("\"model\":\"" + Build.MODEL + "\", ");
            sb.append("\"serial\":\"" + Build.SERIAL + "\", ");
            sb.append("\"fingerprint\":\"" + Build.FINGERPRINT + "\", ");
            sb.append("\"version_sdk_int\":\"" + Build.VERSION.SDK_INT + "\", ");
            sb.append("\"version_release\":\"" + Build.VERSION.RELEASE + "\", ");
            // The Android ID is preferred. The IMEI is used only when the Android ID is empty, and
            // it becomes "" when both are empty. Either value is stored under the "android_id"
            // key.
            String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String imei = context == null ? null : CXUtil.getPhoneImeiID(context);
            if (TextUtils.isEmpty(id)) {
                if (TextUtils.isEmpty(imei)) {
                    imei = "";
                }
            } else {
                imei = id;
            }
            sb.append("\"android_id\":\"" + imei + "\"}");
            did = sb.toString();
        }

        // preference中没有记录，则记录得到的CX_DID
        if ((cxDid.length() == 0) && (context != null)) {
            PluginPreferencesHelper.saveString(context, CX_DID_KEY, did);
        }

        // File中没有记录，则记录得到的CX_DID
        if ((externalDid.length() == 0) && isSDCardExist) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(externalDidFile);
                fos.write(did.getBytes());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        if (pluginDirDid.length() == 0 && isSDCardExist) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pluginDirDidFile);
                fos.write(did.getBytes());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return did;
    }

    public String getDidMD5() {
        // Cached after the first call, so the hash is computed once per process.
        if (didMD5 != null) {
            return didMD5;
        }
        // This call also fills the did field, which the next line hashes.
        if (getDid() != null) {
            didMD5 = CXMD5Utils.md5String(did);
        }
        // Guarantees a non-null return, giving "" when no hash could be made.
        if (didMD5 == null) {
            didMD5 = "";
        }
        return didMD5;
    }
}
