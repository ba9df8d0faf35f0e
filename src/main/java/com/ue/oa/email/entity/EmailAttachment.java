package com.ue.oa.email.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 邮件附件 (MAIL_ATTACHMENT).
 */
public class EmailAttachment implements Parcelable {
	private long id;
	private long mailId;
	private long userId;
	private int type;
	private String title;
	private String path;
	private int rowState;
	private String createTime;
	private String size;
	private int disposition;
	private String contentId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMailId() {
		return mailId;
	}

	public void setMailId(long mailId) {
		this.mailId = mailId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getRowState() {
		return rowState;
	}

	public void setRowState(int rowState) {
		this.rowState = rowState;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getDisposition() {
		return disposition;
	}

	public void setDisposition(int disposition) {
		this.disposition = disposition;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public EmailAttachment() {
	}

	protected EmailAttachment(Parcel in) {
		id = in.readLong();
		mailId = in.readLong();
		userId = in.readLong();
		type = in.readInt();
		title = in.readString();
		path = in.readString();
		rowState = in.readInt();
		createTime = in.readString();
		size = in.readString();
		disposition = in.readInt();
		contentId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(mailId);
		dest.writeLong(userId);
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(path);
		dest.writeInt(rowState);
		dest.writeString(createTime);
		dest.writeString(size);
		dest.writeInt(disposition);
		dest.writeString(contentId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<EmailAttachment> CREATOR = new Parcelable.Creator<EmailAttachment>() {
		public EmailAttachment createFromParcel(Parcel source) {
			return new EmailAttachment(source);
		}

		public EmailAttachment[] newArray(int size) {
			return new EmailAttachment[size];
		}
	};
}
