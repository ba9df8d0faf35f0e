/*
 * Serializable callback interface for the lock-pattern screen: implementers receive error text, a
 * result string, and separate other and forget events. It also carries shared string keys and an
 * integer timing constant.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import java.io.Serializable;

public interface Contains extends Serializable {
	// 判断是否初始化手势
	public final static String INIT = "INIT";
	// 判断是否解锁
	public final static String LOCK = "LOCK";
	public final static String GET_LOSKPATTER = "org.sytavik.wbpalmstar.plugin.lockpattern.Get";
	public final static String SET_LOSKPATTER = "org.sytavik.wbpalmstar.plugin.lockpattern.Set";
	// 手势输入错误后清除时间
	int ERROR_CLEAR_TIME = 300;
	/**
	 * 回调错误信息
	 */
	public abstract void getError(String error);
	/**
	 * 回调结果
	 */
	public abstract void getResult(String result);
	/**
	 * 回调其他
	 */
	public abstract void getother();
	/**
	 * 忘记密码
	 */
	public abstract void getForget();
}
