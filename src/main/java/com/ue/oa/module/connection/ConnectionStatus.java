/*
 * Integer result codes: 1 for success, and distinct negative values for failure, offline login and
 * no network.
 */
package com.ue.oa.module.connection;

public class ConnectionStatus {

	/** 成功 */
	public static final int SUCCEED = 1;
	/** 失败 */
	public static final int FAILURE = -1;
	/** 离线登录 */
	public static final int OFFLINE = -2;
	/** 无网络连接  */
	public static final int NO_NETWORK = -3;
}
