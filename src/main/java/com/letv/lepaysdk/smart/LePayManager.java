/*
 * Process-wide registry that maps key strings to LePayInfo objects, reached through the lazily
 * built getInstance singleton. Entries are added under the info's own key or an explicit one, and
 * checked or removed by a TradeInfo's getKey. destory clears the map and drops the singleton, so
 * the next getInstance builds a fresh, empty manager. A reference kept from before destory has a
 * null map.
 */
package com.letv.lepaysdk.smart;

import com.letv.lepaysdk.model.TradeInfo;

import java.util.HashMap;
import java.util.Map;

public class LePayManager {

	private static LePayManager sInstance;
	/** @Description 以lepaykey为key存放lePayInfo */
	private Map<String,LePayInfo> mLePayInfoMap;
	
	private String lePayKey="";	//默认 lepaykey = pid+"_lepaykey"

	public static LePayManager getInstance() {
		// Built on first call and rebuilt on the first call after destory.
		if (sInstance == null) {
			sInstance = new LePayManager();
		}
		return sInstance;
	}

	private LePayManager() {
		if(mLePayInfoMap ==null){
			mLePayInfoMap = new HashMap<String,LePayInfo>();
		}
		// Same form as LePayInfo's key, so pid 1234 gives "1234_lepaykey".
		lePayKey = android.os.Process.myPid()+"_lepaykey";
	}

	/**
	 * 添加lePayInfo
	 * 
	 * @param lePayInfo
	 */
	public void addLePayInfo(LePayInfo lePayInfo) {
		mLePayInfoMap.put(lePayInfo.getKey(), lePayInfo);
	}
	
	/**
	 * 添加lePayInfo
	 * 
	 * @param key
	 * @param lePayInfo
	 */
	public void addLePayInfo(String key,LePayInfo lePayInfo) {
		mLePayInfoMap.put(key, lePayInfo);
	}

	/**
	 * 返回tradeInfo对应lePayInfo是否存在
	 * 
	 * @param tradeInfo
	 */
	public boolean checkLePayInfoIsExist(TradeInfo tradeInfo) {
		// Finds an entry only if tradeInfo.getKey() equals the key it was stored under.
		return mLePayInfoMap.containsKey(tradeInfo.getKey());
	}

	public void destory() {
		try {
			if(mLePayInfoMap != null){
				mLePayInfoMap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLePayInfoMap = null;
		sInstance = null;
	}

	/**
	 * 返回key对应的lePayInfo
	 * 
	 * @param key
	 */
	public LePayInfo getLePayInfo(String key) {
		// Unknown keys give null, as does a key mapped to null.
		return mLePayInfoMap.containsKey(key) ? mLePayInfoMap.get(key) : null;
	}
	
	/**
	 * 返回lepayKey
	 */
	public String getLePayKey(){
		return lePayKey;
	}

	/**
	 * 移除tradeInfo对应的lePayInfo
	 * 
	 * @param tradeInfo
	 */
	public void removeLePayInfo(TradeInfo tradeInfo) {
		mLePayInfoMap.remove(tradeInfo.getKey());
	}
	
	/**
	 * 设置lepayKey
	 * @param key
	 */
	public void setLePayKey(String key){
		// Changes only what getLePayKey reports; entries already stored keep their keys.
		lePayKey = key;
	}
}
