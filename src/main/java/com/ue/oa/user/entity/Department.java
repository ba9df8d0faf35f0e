package com.ue.oa.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ue.asf.widget.breadcrumb.node.TreeNodeID;
import com.ue.asf.widget.breadcrumb.node.TreeNodeName;
import com.ue.asf.widget.breadcrumb.node.TreeNodeParentID;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 机构. Holds its users and sub-departments; checking it checks every user of it.
 */
public class Department extends Observable implements Observer, Parcelable {
	@TreeNodeID
	private long id;
	@TreeNodeName
	private String name;
	@TreeNodeParentID
	private String pid;
	private List<User> users = new ArrayList<User>();
	private List<Department> depts = new ArrayList<Department>();
	private String desc;
	private String online;
	private String has_privilege;
	private int rowState;
	private int itemIndex;
	private String mainunit;
	private String createUser;

	public Department() {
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

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public List<Department> getDepts() {
		return depts;
	}

	public void setDepts(List<Department> depts) {
		this.depts = depts;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 选中人数/总人数, e.g. "2/5".
	 */
	public void setOnline(String online) {
		this.online = online;
	}

	public String getHas_privilege() {
		return has_privilege;
	}

	public void setHas_privilege(String has_privilege) {
		this.has_privilege = has_privilege;
	}

	public int getRowState() {
		return rowState;
	}

	public void setRowState(int rowState) {
		this.rowState = rowState;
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

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	/**
	 * A department is checked when it has users and all of them are checked.
	 */
	public boolean isChecked() {
		if (users == null || users.isEmpty()) {
			return false;
		}
		for (User user : users) {
			if (!user.isChecked()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 全选或全不选本机构人员，并通知观察者.
	 */
	public void changeChecked() {
		boolean checked = !isChecked();
		if (users != null) {
			for (User user : users) {
				user.setChecked(checked);
			}
		}
		setChanged();
		notifyObservers(checked);
	}

	/**
	 * A user's change needs no action here: isChecked() counts the users each time.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(pid);
		dest.writeList(users);
		dest.writeList(depts);
		dest.writeString(desc);
		dest.writeString(online);
		dest.writeString(has_privilege);
		dest.writeInt(rowState);
		dest.writeInt(itemIndex);
		dest.writeString(mainunit);
		dest.writeString(createUser);
	}

	@SuppressWarnings("unchecked")
	protected Department(Parcel in) {
		id = in.readLong();
		name = in.readString();
		pid = in.readString();
		users = in.readArrayList(User.class.getClassLoader());
		depts = in.readArrayList(Department.class.getClassLoader());
		desc = in.readString();
		online = in.readString();
		has_privilege = in.readString();
		rowState = in.readInt();
		itemIndex = in.readInt();
		mainunit = in.readString();
		createUser = in.readString();
	}

	public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
		public Department createFromParcel(Parcel source) {
			return new Department(source);
		}

		public Department[] newArray(int size) {
			return new Department[size];
		}
	};
}
