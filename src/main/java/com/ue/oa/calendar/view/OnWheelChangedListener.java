/*
 * Callback notified when a wheel's value moves from an old value to a new one.
 */
package com.ue.oa.calendar.view;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
