/*
 * Produces an eight-digit random number string from a clock-seeded Random.
 */
package com.le.legamesdk.utils;

import java.util.Random;

/** 随机数处理方法类
 *  
 * 
 */
public class RandomUtil {

	/**
	 * 获取随机数
	 * @return String
	 */
	public static String getRandom() {
		Random random = new Random(System.currentTimeMillis());
		// nextInt gives 0..99999998; modulo 90000000 plus 10000000 keeps the result within
		// 10000000..99999999, e.g. 95000000 becomes 15000000.
		int nd = (random.nextInt(99999999)) % 90000000 + 10000000;
		return nd + "";
	}

}
