/*
 * A KORequest that marks chosen params as secure and signs them. Each put or putAsGET called with
 * isSecure true also records the key and value in mSecureParams. generateSecureSign sorts those
 * pairs, joins them between the secure key and the secure token, and stores the MD5 of the result
 * as the "sign" param. config must run before signing, and KORequestWorker.doRequest calls
 * generateSecureSign on every such request it sends.
 */
package cn.elreza.ko.net;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.EncryptUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KOSecureRequest extends KORequest{
	private static final Logger LOG = Logger.getLogger(KOSecureRequest.class);

	protected List<KeyValuePair> mSecureParams = new ArrayList<KeyValuePair>();
	private String mSecureKey;
	private String mSecureToken;
	
	public KOSecureRequest(String strUrl, int rstType, String urlPrefix, String method) {
		super(strUrl, rstType, urlPrefix, method);
	}

	public KOSecureRequest(String strUrl, String urlPrefix, String method) {
		super(strUrl, urlPrefix, method);
	}

	public KOSecureRequest(String strUrl, boolean isRelativeUrl) {
		super(strUrl, isRelativeUrl);
	}

	public KOSecureRequest(String strUrl, int rstType, String urlPrefix) {
		super(strUrl, rstType, urlPrefix);
	}

	public KOSecureRequest(String strUrl, int rstType) {
		super(strUrl, rstType);
	}

	public KOSecureRequest(String strUrl) {
		this(strUrl, true);
	}
	
	private void putSecureParamIntoList(String key, String value) {
		KeyValuePair kv = new KeyValuePair(key, value);
		// contains uses KeyValuePair's equals, so a pair already recorded is not added again.
		if( mSecureParams.contains(kv) == false){
			mSecureParams.add(kv);
		}
	}
	
	/**
	 * 配置安全请求参数
	 * @param secureKey
	 * @param secureToken
	 */
	public void config(String secureKey, String secureToken) {
		mSecureKey = secureKey;
		mSecureToken = secureToken;
	}
	
	/**
	 * 智能签名 <br/>
	 * MD5  (secureCode + &) + k1=v1& + k2=v2& + ...+"&"+kn=vn)把数组键名按照a-z排序;
	 */
	public String generateSecureSign() {
		// With no secure params, it returns null and adds no sign param.
		String signValue = null;
		StringBuilder sSB = new StringBuilder();
		
		if(mSecureParams != null && mSecureParams.size() > 0) {
			// The list is sorted in place by KeyValuePair's natural order, so the sign does not
			// depend on the order of the put calls.
			Collections.sort(mSecureParams);
			// The text is the secure key, then each pair's toString, each followed by "&", then
			// the token.
			sSB.append(mSecureKey + "&");
			for (KeyValuePair kv : mSecureParams) {
				sSB.append(kv.toString() + "&");
			}
			sSB.append(mSecureToken);
			signValue = EncryptUtils.md5(sSB.toString());
			put("sign", signValue);
		}
		return signValue;
	}

	@Override
	public void put(String key, double value, boolean isSecure) {
		put(key, String.valueOf(value), isSecure);
	}

	@Override
	public void put(String key, float value, boolean isSecure) {
		put(key, String.valueOf(value), isSecure);
	}

	@Override
	public void put(String key, int value, boolean isSecure) {
		put(key, String.valueOf(value), isSecure);
	}

	@Override
	public void put(String key, long value, boolean isSecure) {
		put(key, String.valueOf(value), isSecure);
	}

	@Override
	public void put(String key, String value, boolean isSecure) {
		// The value always goes into the normal params; isSecure only adds it to the signed list.
		super.put(key, value);
		if(isSecure) {
			putSecureParamIntoList(key, value);
		}
	}

	@Override
	public void put(String key, short value, boolean isSecure) {
		put(key, String.valueOf(value), isSecure);
	}

	@Override
	public void put(String key, boolean value, boolean isSecure) {
		put(key, String.valueOf(value), isSecure);
	}

	@Override
	public void putAsGET(String key, int value, boolean isSecure) {
		putAsGET(key, String.valueOf(value), isSecure);
	}

	@Override
	public void putAsGET(String key, long value, boolean isSecure) {
		putAsGET(key, String.valueOf(value), isSecure);
	}

	@Override
	public void putAsGET(String key, String value, boolean isSecure) {
		// GET params are written straight to mParamsAsGET, bypassing the normal params.
		mParamsAsGET.put(key, value);
		if(isSecure) {
			putSecureParamIntoList(key, value);
		}
	}

	@Override
	public void putAsGET(String key, boolean value, boolean isSecure) {
		putAsGET(key, String.valueOf(value), isSecure);
	}

	
}
