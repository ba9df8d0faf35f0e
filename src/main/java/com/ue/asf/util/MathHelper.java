package com.ue.asf.util;

/**
 * 数学计算
 */
public class MathHelper {

	/**
	 * 两点间的距离
	 */
	public static double spacing(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return Math.sqrt(x * x + y * y);
	}
}
