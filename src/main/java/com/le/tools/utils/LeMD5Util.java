/*
 * Computes MD5 digests of strings as lowercase hexadecimal. MD5 returns the 32-character hex text,
 * or null if hashing fails. Md5 prints the full hex string and its middle 16 characters to
 * standard output.
 */
package com.le.tools.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LeMD5Util
{
	public final static String MD5(String s)
	{
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		try
		{
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// that charset.
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			mdInst.update(btInput);
			byte[] md = mdInst.digest();

			int j = md.length;
			char str[] = new char[j * 2];

			int k = 0;
			for (int i = 0; i < j; i++)
			{
				byte b = md[i];

				// Masking with 0xf after the shift drops the sign-extended bits of a negative
				// byte; for example, byte -1 (0xff) gives indexes 15 and 15, which yields "ff".
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}

			return new String(str);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
	}

	private static void Md5(String plainText)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++)
			{
				i = b[offset];
				// Adding 256 maps a negative byte into 0..255, and the leading "0" pads values
				// below 16 to two digits; for example, 10 becomes "0a".
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			// 32位
			System.out.println("result: " + buf.toString());
			// 16位
			System.out.println("result: " + buf.toString().substring(8, 24));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
	}
}
