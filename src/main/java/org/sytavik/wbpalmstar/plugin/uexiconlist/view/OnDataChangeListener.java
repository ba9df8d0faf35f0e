/*
 * Callback interface with one no-argument method that signals a data change.
 */
package org.sytavik.wbpalmstar.plugin.uexiconlist.view;

public interface OnDataChangeListener {
	void ondataChange();

}
