package com.ue.oa.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ue.asf.widget.breadcrumb.node.TreeNodeID;
import com.ue.asf.widget.breadcrumb.node.TreeNodeName;
import com.ue.asf.widget.breadcrumb.node.TreeNodeParentID;

import java.util.Observable;
import java.util.Observer;

/**
 * 联系人. Observes the departments it belongs to (a department check/uncheck reaches its users)
 * and is observed by them, so a change of either side is seen by the other.
 */
public class User extends Observable implements Observer, Cloneable, Parcelable {
	@TreeNodeID
	private long id;
	@TreeNodeName
	private String name;
	private String mobile;
	private int isOnline;
	private String nameFirstSpellings;
	private String nameSpellIndex;
	private String shortNumber;
	private String fixedPhone;
	private String email;
	private int itemIndex;
	private String mainunit;
	private String has_privilege;
	private String rowState;
	@TreeNodeParentID
	private long pid;
	private long organizeId;
	private String organizeName;
	private int type;
	private String photo;
	private boolean checked;

	public User() {
	}

	public User(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public String getNameFirstSpellings() {
		return nameFirstSpellings;
	}

	public void setNameFirstSpellings(String nameFirstSpellings) {
		this.nameFirstSpellings = nameFirstSpellings;
	}

	public String getNameSpellIndex() {
		return nameSpellIndex;
	}

	public void setNameSpellIndex(String nameSpellIndex) {
		this.nameSpellIndex = nameSpellIndex;
	}

	public String getShortNumber() {
		return shortNumber;
	}

	public void setShortNumber(String shortNumber) {
		this.shortNumber = shortNumber;
	}

	public String getFixedPhone() {
		return fixedPhone;
	}

	public void setFixedPhone(String fixedPhone) {
		this.fixedPhone = fixedPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public String getMainunit() {
		return mainunit;
	}

	public void setMainunit(String mainunit) {
		this.mainunit = mainunit;
	}

	public String getHas_privilege() {
		return has_privilege;
	}

	public void setHas_privilege(String has_privilege) {
		this.has_privilege = has_privilege;
	}

	public String getRowState() {
		return rowState;
	}

	public void setRowState(String rowState) {
		this.rowState = rowState;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public long getOrganizeId() {
		return organizeId;
	}

	public void setOrganizeId(long organizeId) {
		this.organizeId = organizeId;
	}

	public String getOrganizeName() {
		return organizeName;
	}

	public void setOrganizeName(String organizeName) {
		this.organizeName = organizeName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 切换选中状态并通知观察者（所在机构）.
	 */
	public void changeChecked() {
		changeChecked(!checked);
	}

	public void changeChecked(boolean checked) {
		this.checked = checked;
		setChanged();
		notifyObservers(checked);
	}

	/**
	 * A department that was checked or unchecked hands its state to its users.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof Department && data instanceof Boolean) {
			this.checked = (Boolean) data;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof User && ((User) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public User clone() {
		try {
			return (User) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeInt(isOnline);
		dest.writeString(nameFirstSpellings);
		dest.writeString(nameSpellIndex);
		dest.writeString(shortNumber);
		dest.writeString(fixedPhone);
		dest.writeString(email);
		dest.writeInt(itemIndex);
		dest.writeString(mainunit);
		dest.writeString(has_privilege);
		dest.writeString(rowState);
		dest.writeLong(pid);
		dest.writeLong(organizeId);
		dest.writeString(organizeName);
		dest.writeInt(type);
		dest.writeString(photo);
		dest.writeInt(checked ? 1 : 0);
	}

	protected User(Parcel in) {
		id = in.readLong();
		name = in.readString();
		mobile = in.readString();
		isOnline = in.readInt();
		nameFirstSpellings = in.readString();
		nameSpellIndex = in.readString();
		shortNumber = in.readString();
		fixedPhone = in.readString();
		email = in.readString();
		itemIndex = in.readInt();
		mainunit = in.readString();
		has_privilege = in.readString();
		rowState = in.readString();
		pid = in.readLong();
		organizeId = in.readLong();
		organizeName = in.readString();
		type = in.readInt();
		photo = in.readString();
		checked = in.readInt() == 1;
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
