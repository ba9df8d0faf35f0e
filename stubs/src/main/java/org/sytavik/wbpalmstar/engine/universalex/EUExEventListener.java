// Stand-in for the hybrid-app engine (not part of this project): listener for engine events.
package org.sytavik.wbpalmstar.engine.universalex;

public interface EUExEventListener {

	boolean onEvent(int what);
}
