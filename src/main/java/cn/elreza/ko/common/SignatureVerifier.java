/*
 * Reads the app's first signing certificate through PackageManager and compares the certificate's
 * MD5, written as lowercase hex, with an expected string. Every failure path returns null or false
 * instead of throwing.
 */
package cn.elreza.ko.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 安装包签名校验
 */
public class SignatureVerifier {

    private static final Logger LOG = Logger.getLogger(SignatureVerifier.class);

    /**
     * 获取应用安装包第一个签名证书的内容，获取失败时返回 null
     */
    @SuppressWarnings("deprecation")
    public static byte[] getPackageSignature(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // A missing or empty signature array, or a null first entry, counts as no signature.
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return null;
            }
            return signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("getPackageSignature", e);
            return null;
        }
    }

    /**
     * 签名证书的 MD5（十六进制，忽略大小写）与期望值相同时返回 true
     */
    public static boolean verifyMd5(byte[] signature, String expectedMd5) {
        // A null certificate, or an empty or null expected value, never matches.
        if (signature == null || TextUtils.isEmpty(expectedMd5)) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift removes sign extension. For byte 0xAB (-85), (b >> 4) &
                // 0xf is 10 and b & 0xf is 11, so "ab" is appended; the 16 MD5 bytes give 32 hex
                // digits.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            // equalsIgnoreCase lets an uppercase expected value match the lowercase digits
            // produced by forDigit.
            return hex.toString().equalsIgnoreCase(expectedMd5);
        } catch (NoSuchAlgorithmException e) {
            LOG.e("verifyMd5", e);
            return false;
        }
    }
}
