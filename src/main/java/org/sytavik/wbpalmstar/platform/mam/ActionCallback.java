/*
 * Declares a single no-argument callback whose execute method runs an action.
 */
package org.sytavik.wbpalmstar.platform.mam;

public interface ActionCallback {
  public void execute();
}
