/*
 * Lets a container hand a page a new search key to reload with.
 */
package com.ue.oa.module.meeting;

public interface Refreshable {
	public void refresh(String key);
}
