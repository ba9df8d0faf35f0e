package com.ue.oa.calendar.entity;

import java.util.Date;

/**
 * One cell of the month grid: its date, whether it is selected, and its marker type (0 none,
 * 1 green: the day has entries, 2 red, 3 both).
 */
public class DateItem {

	private Date date;
	private boolean select;
	private int type;

	public DateItem(Date date, boolean select, int type) {
		this.date = date;
		this.select = select;
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public boolean isSelect() {
		return select;
	}

	public int getType() {
		return type;
	}
}
