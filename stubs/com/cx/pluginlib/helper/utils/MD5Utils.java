/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) MD5 helper; the engine is outside code that
 * can't be had. Only the member the project calls: the lower-case hex MD5 of a file's bytes.
 */
package com.cx.pluginlib.helper.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] md5 = digest.digest();
        char[] out = new char[md5.length * 2];
        for (int i = 0; i < md5.length; i++) {
            out[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[md5[i] & 0x0f];
        }
        return new String(out);
    }
}
