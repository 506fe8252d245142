package cn.elreza.gamepad.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import cn.elreza.gamepad.utils.DesDigest;

/**
 * 应用签名校验: the KO app key given to the gamepad SDK must belong to the app that uses it.
 */
public final class SignUtils {

    /**
     * The app key is the MD5 (32 hex characters) of the package name followed by the MD5 of the
     * app's first signing certificate. Case is ignored.
     *
     * @throws IllegalAccessException when the key is missing or belongs to another package or
     *                                signature
     */
    @SuppressWarnings("deprecation")
    public static void verifySign(Context context, String appKey) throws IllegalAccessException {
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalAccessException("KO app key is not configured");
        }
        String packageName = context.getPackageName();
        Signature[] signatures;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalAccessException("package " + packageName + " not found");
        }
        if (signatures == null || signatures.length == 0) {
            throw new IllegalAccessException("package " + packageName + " is not signed");
        }
        String certDigest = DesDigest.md5Hex(signatures[0].toByteArray());
        String expected = DesDigest.md5Hex((packageName + certDigest).getBytes());
        if (!expected.equalsIgnoreCase(appKey)) {
            throw new IllegalAccessException("KO app key does not match package " + packageName);
        }
    }
}
