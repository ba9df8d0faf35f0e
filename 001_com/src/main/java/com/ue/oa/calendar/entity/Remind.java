package com.ue.oa.calendar.entity;

import java.io.Serializable;

/**
 * 日程提醒 (C_CALENDAR).
 */
public class Remind implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String content;
	private String beginTime;
	private String endTime;
	/** 重复类型 0：单次；1：每天 */
	private int repeatType;
	private int repeatTimes;
	private String priority;
	/** 是否提醒 1/0 */
	private int isRemind;
	private String joinUsers;
	private String createUser;

	public Remind() {
	}

	public Remind(long id, String title, String content, String beginTime, String endTime, int repeatType, int isRemind) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.repeatType = repeatType;
		this.isRemind = isRemind;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public void setRepeatTimes(int repeatTimes) {
		this.repeatTimes = repeatTimes;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public int getIsRemind() {
		return isRemind;
	}

	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}

	public void setJoinUsers(String joinUsers) {
		this.joinUsers = joinUsers;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
}
