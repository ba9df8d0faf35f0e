/*
 * Contract for a connection module: set up with init, then start, close, restart or switch
 * connections, each reporting through a ConnectionListening; destroy closes all.
 */
package com.ue.oa.module.connection;

import android.content.Context;

public interface IConnectionManager {

	/** 模块初始化 */
	void init(Context context);

	/** 关闭某一个连接 */
	void close(Context context, ConnectionListening listener);

	/** 关闭某一个连接并重新连接 */
	void reConnection(Context context, ConnectionListening listener);

	/** 根据参数关闭所有连接或者启动一个连接 */
	void setting(Context context, boolean type, ConnectionListening listener);

	/** 关闭所有连接 */
	void destroy(Context context);

	/** 启动一个连接 */
	void connection(Context context, ConnectionListening listener);
}
