/*
 * Adapts Observer to connection results. An Integer payload goes to connection(status): a true
 * result unregisters this listener and false keeps it. Any other payload unregisters it at once.
 */
package com.ue.oa.module.connection;

import java.util.Observable;
import java.util.Observer;

public abstract class ConnectionListening implements Observer {
	@Override
	public void update(Observable observable, Object data) {
		boolean flag = true;
		if (data instanceof Integer) {
			int status = (Integer) data;
			flag = connection(status);
		}
		if (flag) {
			observable.deleteObserver(this);
		}
	}

	public abstract boolean connection(int status);
}
