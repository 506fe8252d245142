/*
 * Hashes the UTF-8 bytes with MessageDigest and writes each of the 16 digest bytes as two hex
 * digits.
 */
package com.cx.comm.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of strings, as 32 lower-case hex digits.
 */
public class CXMD5Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes of str; null when str is null.
     */
    public static String md5String(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            char[] out = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                // Bytes are signed, so the mask follows the shift: 0xAB is -85, shifting gives -6,
                // and masking gives 10, so 'a', then 'b'.
                out[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[md5[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
