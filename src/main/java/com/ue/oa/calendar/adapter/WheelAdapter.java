/*
 * Contract for wheel items: count, text at an index, maximum length.
 */
package com.ue.oa.calendar.adapter;

/*
 * Adapters for wheels
 */
public interface WheelAdapter {

	public int getItemsCount();
	
	public String getItem(int index);
	
	public int getMaximumLength();
}
