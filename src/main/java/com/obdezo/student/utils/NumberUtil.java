package com.obdezo.student.utils;

import java.math.BigDecimal;

/**
 * 
 类 名 : NumberUtil
 功 能 : 精确的数值运算
 */
public class NumberUtil {

	/**
	 * 精确的减法运算
	 * 
	 * @param v1 被减数
	 * @param v2 减数
	 * @return 两个参数的差
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
