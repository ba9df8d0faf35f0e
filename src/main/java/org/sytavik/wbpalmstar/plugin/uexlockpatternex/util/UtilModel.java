/*
 * Holds one integer error count with a getter and setter.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.util;

public class UtilModel {
	private int countError;

	public int getCountError() {
		return countError;
	}

	public void setCountError(int countError) {
		this.countError = countError;
	}
}
