package cn.elreza.gamepad.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * MD5 摘要和 DES 加解密. The DES text is Base64 (no line breaks) of DES/CBC/PKCS5Padding output;
 * the key is the UTF-8 bytes of the given key string (at least 8 bytes, the first 8 are used) and
 * also serves as the IV.
 */
public final class DesDigest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @return 32 位小写十六进制的 MD5, or "" when MD5 is unavailable
     */
    public static String md5Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 加密, 返回 Base64 文本
     */
    public static String encryptDes(String plainText, String key) throws Exception {
        byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 解密 encryptDes 生成的 Base64 文本
     */
    public static String decryptDes(String encryptedText, String key) throws Exception {
        byte[] decrypted = createCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encryptedText, Base64.NO_WRAP));
        return new String(decrypted, UTF_8);
    }

    private static Cipher createCipher(int mode, String key) throws Exception {
        byte[] keyBytes = new byte[8];
        System.arraycopy(key.getBytes(UTF_8), 0, keyBytes, 0, 8);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(keyBytes));
        return cipher;
    }
}
