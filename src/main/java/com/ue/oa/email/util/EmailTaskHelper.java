/*
 * Tracks which mail ids are currently claimed, so a caller can claim an id once and release it
 * later.
 */
package com.ue.oa.email.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmailTaskHelper {
	private List<String> list = Collections.synchronizedList(new ArrayList<String>());

	public boolean putIfAbsent(String emailId) {
		// The contains check and the add run under one lock on the list, so two threads claiming
		// the same id cannot both get true. A second claim returns false until outIfContains
		// releases the id.
		synchronized (list) {
			boolean isPut = false;
			if (list.contains(emailId)) {
				isPut = false;
			} else {
				isPut = true;
			}
			if (isPut) {
				list.add(emailId);
			}
			return isPut;
		}
	}

	public void outIfContains(String emailId) {
		synchronized (list) {
			if (list.contains(emailId)) {
				list.remove(emailId);
			}
		}
	}
}
