/*
 * Turns a game's account actions into SDK events and account-state changes: login and logout, user
 * tags, level progression, and profile fields such as type, server, gender and age. Shared state
 * lives in AccountState and SdkCore. Events go out through DCEvent, and ApiTracker is called with
 * a per-API name once the work is done. Every method except logout logs an error and does nothing
 * until SdkCore.initialized is true. Login and logout both return early when SdkCore.reportMode is
 * 1, so accounts are only managed in report mode 2.
 */
package com.dataeye.bdplugin;

import android.text.TextUtils;

import com.dataeye.bdplugin.core.AccountState;
import com.dataeye.bdplugin.core.ApiTracker;
import com.dataeye.bdplugin.core.Logger2;
import com.dataeye.bdplugin.core.SdkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * dataeye 帐户
 *
 */
public class DCAccount {

	/** 帐户Id **/
	public static final String DESelf_Event_Key_AccountId = "_DES_AccountId";
	/** 登录时间 **/
	public static final String DESelf_Event_Key_LoginTime = "_DES_LoginTime";

	/**
	 * 登录
	 * 
	 * @param accountId
	 *            帐户唯一标识
	 */
	public static void login(String accountId) {
		// Delegates with an empty account name.
		login(accountId, "");
	}

	/**
	 * 登录
	 * 
	 * @param accountId
	 *            帐户唯一标识
	 * @param accountName
	 *            帐户名称
	 */
	public static void login(String accountId, String accountName) {
		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.login() fail , DataEye SDK need init first!");
			return;
		}

		// 报告模式为 DEFAULT 时忽略登录
		if (SdkCore.reportMode == 1) {
			AccountState.getUid();
			Logger2.info("Invoke DCAccount.login() Ignored, because ReportMode is DEFAULT , please invoke ");
			return;
		}

		// A null or empty id falls back to the device uid, so the code below never runs with an
		// empty account id.
		if (TextUtils.isEmpty(accountId)) {
			accountId = AccountState.getUid();
			Logger2.warning("login", "loginWithAccountId", "warning", "ReportMode=AFTER_MODE, accountId=null , so accountId=Uid");
		}

		String lastAccountId = AccountState.getAccountId();
		String uid = AccountState.getUid();
		// When the stored account id equals the uid, the session is reset and the account is
		// replaced with no end event for the previous one. This happens, for example, when no
		// account has been set yet, or after an earlier login with an empty id.
		if (lastAccountId.equals(uid)) {
			// 首次登录，直接设置,不需要上一次结束事件
			SdkCore.resetSession();
			AccountState.setAccount(accountId, accountName);
			Logger2.info("Invoke DCAccount.login() success, accountid:" + accountId);

		} else {
			// Switching to a different id ends the previous account first, using
			// getCurrentAccount() before setAccount replaces it. That end step is skipped when the
			// previous id is the default placeholder "_DESelf_DEFAULT_ACCOUNTID".
			if (!accountId.equals(lastAccountId)) {
				if (!lastAccountId.equals("_DESelf_DEFAULT_ACCOUNTID")) {
					// 结束上一个帐户
					SdkCore.recordAccountEnd(AccountState.getCurrentAccount(), SdkCore.accountEventType);
					if (null != AccountState.accountListener) {
						AccountState.accountListener.notifyChanged();
					}
				}

				// The session is reset only after the old account's end has been recorded above,
				// then the new account is stored.
				SdkCore.resetSession();
				AccountState.setAccount(accountId, accountName);
				Logger2.info("Invoke DCAccount.login() success, accountid:" + accountId);
			} else {
				// A repeat login with the same id only warns here; the login event below is still
				// recorded and uploaded.
				Logger2.warning("Invoke DCAccount.login() warring, " + accountId + " repeat login ");
			}
		}

		ApiTracker.track("DCAccount_login");

		// Every login that passes the early checks, including a repeat, emits a
		// _DESelf_Account_Login event with the id and the time from SdkCore.currentTime(). It then
		// calls SdkCore.upload(false).
		long loginTime = SdkCore.currentTime();
		Map<String, String> param = new HashMap<String, String>();
		param.put(DESelf_Event_Key_AccountId, accountId);
		param.put(DESelf_Event_Key_LoginTime, String.valueOf(loginTime));
		DCEvent.onEvent("_DESelf_Account_Login", param);
		SdkCore.upload(false);
		
	}

	/**
	 * 登出
	 */
	public static void logout() {
		if (SdkCore.reportMode == 1) {
			Logger2.info("Invoke DCAccount.logout() Ignored, because ReportMode is DEFAULT");
			return;
		}
		// With nothing logged in, no account end is recorded, but the call is still tracked.
		if (AccountState.isLoggedIn()) {
			SdkCore.recordAccountEnd(AccountState.getCurrentAccount(), SdkCore.accountEventType);
			AccountState.logout();
		}

		ApiTracker.track("DCAccount_logout");
	}

	/**
	 * 给用户打上标签
	 * 
	 * @param tag
	 *            标签
	 * @param secondaryTag
	 *            二级标签
	 */
	public static void addTag(String tag, String secondaryTag) {

		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.tag() fail , DataEye SDK need init first!");
		} else {
			// A null or empty tag makes the call a silent no-op; subTag is added only when
			// non-empty.
			if (!TextUtils.isEmpty(tag)) {
				Map<String, String> eventParam = new HashMap<String, String>();
				eventParam.put("tag", tag);
				if (!TextUtils.isEmpty(secondaryTag)) {
					eventParam.put("subTag", secondaryTag);
				}
				DCEvent.onEvent("_DESelf_addTag", eventParam);
				ApiTracker.track("DCAccount_tag");
			}

		}

	}

	/**
	 * 删除用户标签
	 * 
	 * @param tag
	 *            标签
	 * @param secondaryTag
	 *            二级标签
	 */
	public static void removeTag(String tag, String secondaryTag) {
		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.unTag() fail , DataEye SDK need init first!");
		} else {

			// Same rules as addTag, sent as a _DESelf_removeTag event instead.
			if (!TextUtils.isEmpty(tag)) {
				Map<String, String> eventParam = new HashMap<String, String>();
				eventParam.put("tag", tag);
				if (!TextUtils.isEmpty(secondaryTag)) {
					eventParam.put("subTag", secondaryTag);
				}

				DCEvent.onEvent("_DESelf_removeTag", eventParam);
				ApiTracker.track("DCAccount_unTag");
			}
		}

	}

	/**
	 * 获取帐户Id
	 * 
	 * @return 帐户Id，SDK未初始化时返回""
	 */
	public static String getAccountId() {
		// Starts as "" so callers get an empty id before initialization.
		String aid = "";
		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.getAccountId() fail , DataEye SDK need init first!");
		} else {
			ApiTracker.track("DCAgent_getAccountId");

			aid = AccountState.getAccountId();
		}
		return aid;

	}

	/**
	 * 设置玩家等级
	 * 
	 * @param level
	 *            帐户等级
	 */

	public static void setLevel(int level) {
		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.setLevel() fail , DataEye SDK need init first!");
		} else {
			int oldLevel = AccountState.getCurrentAccount().level;

			// Levels may only rise: an equal or lower level is rejected with an error and nothing
			// is recorded or tracked.
			if (oldLevel == level) {
				Logger2.error("Invoke DCAccount.setLevel() fail ,same level set again! ");
			} else if (oldLevel > level) {
				Logger2.error("Invoke DCAccount.setLevel() fail ,new level is less than the current level! ");
			} else {
				// 上一等级停留的时长
				long spendTime = SdkCore.getLevelElapsed(oldLevel);

				// 用户已经有等级
				if (oldLevel > 0) {
					Map<String, String> eventParam = new HashMap<String, String>();
					eventParam.put("endLevel", String.valueOf(oldLevel));
					eventParam.put("spendTimeInLevel", String.valueOf(spendTime / 1000L + 1L));
					// The end event is keyed by the old level's string, the same key onEventBegin
					// used when that level started, so the two pair up.
					DCEvent.onEventEnd("_DESelf_Level", eventParam, String.valueOf(oldLevel));

					SdkCore.endLevel(oldLevel);
				}

				// Only a positive level is stored and begun, and SdkCore.upload(false) follows the
				// begin event.
				if (level > 0) {
					AccountState.setLevel(level);

					Map<String, String> eventParam = new HashMap<String, String>();
					eventParam.put("startLevel", String.valueOf(level));
					DCEvent.onEventBegin("_DESelf_Level", eventParam, String.valueOf(level));

					SdkCore.beginLevel(level);

					SdkCore.upload(false);
				}

				ApiTracker.track("DCAccount_setLevel");
			}
		}

	}

	/**
	 * 设置帐户类型
	 * 
	 * @param accountType
	 *            DCAccountType类型
	 */
	public static void setAccountType(int accountType) {
		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.setAccountType() fail , DataEye SDK need init first!");
		} else {
			// The value is stored as given, with no check against the DCAccountType constants.
			AccountState.setAccountType(accountType);
			ApiTracker.track("DCAccount_setAccountType");
		}

	}

	/**
	 * 设置服务器
	 * 
	 * @param server
	 *            服务器
	 */

	public static void setGameServer(String server) {

		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.setGameServer() fail , DataEye SDK need init first!");
		} else {
			// Null or empty server names are rejected rather than stored.
			if (TextUtils.isEmpty(server)) {
				Logger2.error("Invoke DCAccount.setGameServer() fail , gameServer is empty!");
			} else {
				AccountState.setGameServer(server);
				ApiTracker.track("DCAccount_setGameServer");
			}
		}

	}

	/**
	 * 设置性别
	 * 
	 * @param gender
	 *            帐户性别
	 */
	public static void setGender(int gender) {
		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.setGender() fail , DataEye SDK need init first!");
		} else {
			// Stored as given; no range check is made.
			AccountState.setGender(gender);
			ApiTracker.track("DCAccount_setGender");
		}

	}

	/**
	 * 设置年龄
	 * 
	 * @param age
	 *            帐户年龄
	 */
	public static void setAge(int age) {
		if (!SdkCore.initialized) {
			Logger2.error("Invoke DCAccount.setAge() fail , DataEye SDK need init first!");
		} else {

			// Stored as given; no range check is made.
			AccountState.setAge(age);
			ApiTracker.track("DCAccount_setAge");
		}

	}

}
