/*
 * Default connection manager with nothing to set up or tear down, answering at once: setting,
 * connection and reConnection each report 1 to the callback and close reports -2, the same codes
 * SangforVPNAuth sends its observers for connected and disconnected.
 */
package com.ue.oa.module.connection.defaults;

import android.content.Context;

import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.IConnectionManager;

public class ConnectionManager implements IConnectionManager {

	@Override
	public void init(Context context){
		
	}

	@Override
	public void setting(Context context, boolean connection, ConnectionListening callback) {
		callback.connection(1);
	}
	
	@Override
	public void connection(Context context, ConnectionListening callback) {
		callback.connection(1);
	}

	@Override
	public void reConnection(Context context, ConnectionListening callback) {
		callback.connection(1);
	}

	@Override
	public void close(Context context, ConnectionListening callback) {
		callback.connection(-2);
	}
	
	@Override
	public void destroy(Context context){
		
	}
	
}
