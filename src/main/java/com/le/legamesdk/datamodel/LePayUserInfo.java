package com.le.legamesdk.datamodel;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable account summary, read by LePaySelectActivity from the USER_INFO extra. There, only
 * telephone and isSetPass decide whether the safety-info guide appears.
 */
public class LePayUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * userId
	 */
	private int userId;

	/**
	 * 乐游币金额
	 */
	private float tvCoin;

	/**
	 * 账户锁定提醒状态
	 */
	private int isLockAlert;

	/**
	 * 支付密码设置状态 1，已经设置
	 */
	private int isSetPass;

	/**
	 * 短信提醒状态
	 */
	private int isSmsAlert;

	/**
	 * 乐游币金额
	 */
	private float mobileCoin;

	/**
	 * 消息
	 */
	private String msg;

	/**
	 * 绑定手机号 为空是代表没有绑定手机号
	 */
	private String telephone;

	/**
	 * @return the isLockAlert
	 */
	public int getIsLockAlert() {
		return isLockAlert;
	}

	/**
	 * @return the isSetPass
	 */
	public int getIsSetPass() {
		// Only 1 counts as set. Any other value, including the default 0, makes
		// LePaySelectActivity treat the password as unset.
		return isSetPass;
	}

	/**
	 * @return the isSmsAlert
	 */
	public int getIsSmsAlert() {
		return isSmsAlert;
	}

	/**
	 * @return the mobileCoin
	 */
	public float getMobileCoin() {
		return mobileCoin;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @return the telephone
	 */
	public String getTelephone() {
		// Null and empty both mean no phone is bound.
		return telephone;
	}

	/**
	 * @return the tvCoin
	 */
	public float getTvCoin() {
		return tvCoin;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param isLockAlert
	 *            the isLockAlert to set
	 */
	public void setIsLockAlert(int isLockAlert) {
		this.isLockAlert = isLockAlert;
	}

	/**
	 * @param isSetPass
	 *            the isSetPass to set
	 */
	public void setIsSetPass(int isSetPass) {
		this.isSetPass = isSetPass;
	}

	/**
	 * @param isSmsAlert
	 *            the isSmsAlert to set
	 */
	public void setIsSmsAlert(int isSmsAlert) {
		this.isSmsAlert = isSmsAlert;
	}

	/**
	 * @param mobileCoin
	 *            the mobileCoin to set
	 */
	public void setMobileCoid(float mobileCoin) {
		this.mobileCoin = mobileCoin;
	}

	/**
	 * @param msg
	 *            the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * @param telephone
	 *            the telephone to set
	 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * @param tvCoin
	 *            the tvCoin to set
	 */
	public void setTvCoin(float tvCoin) {
		this.tvCoin = tvCoin;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Formats only userId, isSetPass and telephone, e.g.
		// "userId:42----isSetPass:1-----telephone:null" when no phone is set.
		return String.format(Locale.getDefault(), "userId:%s----isSetPass:%d-----telephone:%s", userId, isSetPass, telephone);
	}


}
