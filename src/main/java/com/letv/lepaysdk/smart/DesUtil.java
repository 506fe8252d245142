/*
 * Collects device identifiers and turns them into a DES-encrypted, Base64 token. getToken gathers
 * the version code, model plus brand, Wi-Fi MAC, IMEI, IMSI and SIM operator. It joins them as
 * URL-encoded name=value pairs and encrypts the string with KEY. Each identifier getter catches
 * its exceptions and returns a fallback, so missing services or permissions still yield a token.
 * Only a failure inside encryption makes getToken return an empty string.
 */
package com.letv.lepaysdk.smart;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DesUtil {
	public static final String TAG = "DesUtil";
	/**
	 * DESKeySpec takes the first 8 bytes of this key's bytes and throws InvalidKeyException when
	 * there are fewer than 8.
	 */
	public static final String KEY = "YOUR_DES_KEY_HERE";
	/**
	 * Only the algorithm name is given, so Cipher.getInstance applies the provider's default mode
	 * and padding for DES.
	 */
	private static final String DES = "DES";

	/**
	 * Description 根据键值进行解密
	 * @param data
	 * @param key 加密键byte数组
	 */
	private static byte[] decrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// DES算法要求有一个可信任的随机数源   
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建一个DESKeySpec对象   
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成   一个SecretKey对象   
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作  
		Cipher cipher = Cipher.getInstance(DES);
		// 用密匙初始化Cipher对象 
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		// 正式执行解密操作   
		return cipher.doFinal(data);
	}

	public static String encrypt(String content, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// content is encoded as UTF-8 but key with the platform default charset; Base64.DEFAULT
		// wraps long output and ends it with a newline, so the token may contain line breaks.
		return Base64.encodeToString(encrypt(content.getBytes("UTF-8"), key.getBytes()), Base64.DEFAULT);
	}

	/**
	 * Description 根据键值进行加密
	 * @param data
	 * @param key 加密键byte数组
	 */
	private static byte[] encrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// DES算法要求有一个可信任的随机数源   
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建一个DESKeySpec对象   
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成   一个SecretKey对象   
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成加密操作  
		Cipher cipher = Cipher.getInstance(DES);
		// 用密匙初始化Cipher对象 
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		// 正式执行加密操作   
		return cipher.doFinal(data);
	}

	/**
	 * 获取手机imei信息
	 * @param context
	 */
	public static String getIMEI(Context context) {
		// Fallback text used when the device id is empty, null, the text "null", or the lookup
		// throws, for example without phone-state permission.
		String ret = "a1s2d3f4t5";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tm.getDeviceId();
			if ("".equals(ret) || "null".equals(ret) || ret == null || ret == "null") {
				ret = "a1s2d3f4t5";
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 获取Sim信息
	 * @param context
	 */
	public static String getSim(Context context) {
		String ret = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns the operator code as the manager reports it; only an exception turns it into
			// the empty string.
			ret = tm.getSimOperator();
		} catch (Exception e) {
		}
		return ret;
	}

	public static String getIMSI(Context context) {
		String ret = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tm.getSubscriberId();
			// Unlike getIMEI, a missing or "null" subscriber id becomes an empty string rather
			// than the fallback text.
			if ("".equals(ret) || "null".equals(ret) || ret == null || ret == "null") {
				ret = "";
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String ret = info.getMacAddress();
			// An empty or null MAC, or any exception such as a missing Wi-Fi service, yields the
			// same fallback text as getIMEI.
			if (TextUtils.isEmpty(ret)) {
				ret = "a1s2d3f4t5";
			}
			return ret;
		} catch (Exception e) {
			return "a1s2d3f4t5";
		}
	}

	public static String getPT(Context context) {
		String PT = "";
		try {
			context.getSystemService(Context.TELEPHONY_SERVICE);
			String BRAND = Build.BRAND;
			String MODEL = Build.MODEL;
			// Model comes first with no separator, so model "X1" and brand "Brand" give "X1Brand".
			PT = MODEL + BRAND;
		} catch (Exception e) {
		}
		return PT;
	}

	public static String getToken(Context context) {
		String token = "";
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			// The order added here is the field order in the plaintext: ver, type, mac, imei,
			// imsi, sim.
			postParams.add(new BasicNameValuePair("ver", getVersionCode(context) + ""));
			postParams.add(new BasicNameValuePair("type", getPT(context)));
			postParams.add(new BasicNameValuePair("mac", getMac(context)));
			postParams.add(new BasicNameValuePair("imei", getIMEI(context)));
			postParams.add(new BasicNameValuePair("imsi", getIMSI(context)));
			postParams.add(new BasicNameValuePair("sim", getSim(context)));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < postParams.size(); i++) {
				try {
					String value = postParams.get(i).getValue();
					// A pair with a null value is left out entirely, unlike BaseApi's builder;
					// among these getters only getSim can return null.
					if (value != null) {
						sb.append(URLEncoder.encode(postParams.get(i).getName(), "utf-8"));
						sb.append("=");
						sb.append(URLEncoder.encode(value, "utf-8"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (i < (postParams.size() - 1)) {
					sb.append("&");
				}
			}
			// Any exception here, such as a key shorter than 8 bytes, is printed and the empty
			// token is returned.
			token = encrypt(sb.toString(), KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	private static int getVersionCode(Context context) {
		int versionCode = 1;
		try {
			// Stays 1 when the package lookup fails.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
}
