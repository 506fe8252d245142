package com.letv.lepaysdk;

public enum ELePayState {
	/**
	 * 引导状态
	 */
	NONE,
	/**
	 * 成功
	 */
	OK,
	/**
	 * 失败
	 */
	FAILT,
	/**
	 * 等待
	 */
	WAITTING,
	/**
	 * 取消
	 */
	CANCEL,
	/**
	 * 无网络
	 */
	NONETWORK,
	/**
	 * 回调Type不存在
	 */
	UNDEFINED,
	
	/**
	 * 重复支付
	 */
	PAYED,
	
	COINLOCKUSER
}
