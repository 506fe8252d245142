/*
 * Computes MD5 digests of strings and renders them as lowercase hexadecimal. MD5 returns the
 * 32-character hex string, or null if any exception occurs. The private Md5 builds the same hex
 * form and prints it, plus its middle 16 characters, to standard output instead of returning them.
 */
package com.letv.lepaysdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	public static final String MD5(final String s) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes() with no argument uses the platform default charset, so non-ASCII input
			// hashes according to that charset.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = md[i];
				// Each byte yields two hex digits, high nibble first; masking after the shift
				// drops the sign-extended bits, so byte 0xAB (-85) gives 'a' then 'b'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static void Md5(String plainText) {  
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            md.update(plainText.getBytes());  
            byte b[] = md.digest();  
      
            int i;  
      
            StringBuffer buf = new StringBuffer("");  
            for (int offset = 0; offset < b.length; offset++) {  
                i = b[offset];  
                // Adding 256 maps a negative byte into 0-255, and the leading "0" pads values
                // below 16, so each byte always contributes exactly two characters.
                if (i < 0)  
                    i += 256;  
                if (i < 16)  
                    buf.append("0");  
                // The printed 16-character form is substring(8, 24), characters 8 through 23 of
                // the 32-character string.
                buf.append(Integer.toHexString(i));  
            }  
            //32位加密  
            System.out.println("result: " + buf.toString());// 32位的加密  
            //16位的加密  
            System.out.println("result: " + buf.toString().substring(8, 24));// 16位的加密  
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
        }  
    }  
}
