/*
 * Callback contract for reporting an error count and error data.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.util;

public interface CallBackErrorCount {
	public void getErrorCount(int errorCount);
	public void getError(String errorData);
}
