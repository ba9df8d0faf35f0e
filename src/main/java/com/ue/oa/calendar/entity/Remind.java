package com.ue.oa.calendar.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日程提醒 (C_CALENDAR). Parcelable: it travels in intents (the reminder screen, the alarm).
 */
public class Remind implements Parcelable {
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(title);
		out.writeString(content);
		out.writeString(beginTime);
		out.writeString(endTime);
		out.writeInt(repeatType);
		out.writeInt(repeatTimes);
		out.writeString(priority);
		out.writeInt(isRemind);
		out.writeString(joinUsers);
		out.writeString(createUser);
	}

	public static final Parcelable.Creator<Remind> CREATOR = new Parcelable.Creator<Remind>() {
		@Override
		public Remind createFromParcel(Parcel in) {
			Remind r = new Remind(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), 0);
			r.repeatTimes = in.readInt();
			r.priority = in.readString();
			r.isRemind = in.readInt();
			r.joinUsers = in.readString();
			r.createUser = in.readString();
			return r;
		}

		@Override
		public Remind[] newArray(int size) {
			return new Remind[size];
		}
	};
}
