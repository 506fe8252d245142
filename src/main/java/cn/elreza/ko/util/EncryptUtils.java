package cn.elreza.ko.util;

import android.util.Base64;

import cn.elreza.ko.log.Logger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加解密工具类.
 * <p>
 * encrypt and decrypt are the transport encoding shared by the app and its servers: the UTF-8
 * text is enciphered with DES/CBC/PKCS5Padding under DES_KEY (the IV is the key bytes) and carried
 * as standard Base64 without line breaks. decrypt(encrypt(s)) gives s back.
 */
public class EncryptUtils {

    private static final Logger LOG = Logger.getLogger(EncryptUtils.class);

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    /**
     * 8 个字节的 DES 密钥, also used as the IV
     */
    private static final String DES_KEY = "KoArena1";

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 加密, 返回 Base64 文本
     */
    public static String encrypt(String plainText) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
        byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
        return encodeBase64(encrypted);
    }

    /**
     * 解密 encrypt 生成的 Base64 文本
     */
    public static String decrypt(String encryptedText) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
        byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP));
        return new String(decrypted, UTF_8);
    }

    /**
     * Base64 编码, 不换行
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * MD5 摘要, 32 位小写十六进制; the text is taken as UTF-8.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(UTF_8));
            char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            LOG.e("md5.error", e);
            return "";
        }
    }

    private static Cipher createCipher(int mode) throws Exception {
        byte[] keyBytes = DES_KEY.getBytes(UTF_8);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(keyBytes));
        return cipher;
    }
}
