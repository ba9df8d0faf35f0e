/*
 * Declares a single refresh() method that implementing classes must provide.
 */
package com.ue.oa.oa;

public interface Refreshable {

	/**
	 * 刷新
	 */
	public void refresh();
	
}
