/*
 * Holds a shared string key for passing values between screens.
 */
package com.ue.oa.misc;

public class BundleKey {
	/**
	 * 跳转到某个页面，通知主页跳转到某个tab。
	 */
	public static final String IS_JUMP="IS_JUMP";
}
