/*
 * Callback interface with a single no-argument, no-result method, getCallBack.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

public interface CallBackInit {
	public abstract void getCallBack();
}
