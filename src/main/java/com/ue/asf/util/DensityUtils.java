package com.ue.asf.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕密度与尺寸
 */
public class DensityUtils {

	private static DisplayMetrics getMetrics(Context context) {
		// context为null时使用系统的显示参数
		return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * dip转换为px
	 */
	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * getMetrics(context).density + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getHeight(Context context) {
		return getMetrics(context).heightPixels;
	}
}
