/*
 * A serializable pair of display flags, with the timer off and the success page on by default.
 */
package com.letv.lepaysdk;

import java.io.Serializable;

public class LePayConfig implements Serializable {
	/**
	 * 是否显示计时器
	 */
	public boolean hasShowTimer = false;

	/**
	 * 是否显示支付成功页面
	 */
	public boolean hasShowPaySuccess = true;
}
