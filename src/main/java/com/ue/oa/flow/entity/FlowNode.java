/*
 * Holds one flow node's type, ids, name, selection flags, selected users and departments, and can
 * be shallow-copied or passed between components as a Parcelable. The parcel constructor must read
 * fields in the exact order writeToParcel writes them; isCheck is never written, so a node rebuilt
 * from a parcel has it false.
 */
package com.ue.oa.flow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;

import java.util.ArrayList;
import java.util.List;

public class FlowNode implements Cloneable, Parcelable {

	// 根据部门和是否允许多人选择获取保存数据的主键....
	private long id;

	private String nodeType;

	private long nodeId;

	/**
	 * 是否勾选
	 */
	private boolean isCheck;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long id) {
		this.nodeId = id;
	}

	/**
	 * 节点名字
	 */
	private String name;

	/**
	 * 当前节点已经选择的成员集合
	 */
	private List<User> users;

	/**
	 * 节点下的部门
	 */
	private List<Department> depts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	/**
	 * Clears the list in place, so any caller holding the same list reference, such as one given
	 * to setUsers, sees it emptied too.
	 */
	public void removeUsers() {
		if (this.users != null) {
			this.users.clear();
		}
	}

	/**
	 * Adds the given users, skipping any whose id matches a user present before the call; only the
	 * first size entries are compared and an empty list takes the input whole, so duplicates
	 * inside the input stay. For example, existing ids [1,2] and input ids [2,3,3] give [1,2,3,3].
	 */
	public void addUsers(List<User> users) {
		if (this.users == null) {
			this.users = new ArrayList<User>();
		}
		int size = this.users.size();
		if (size > 0) {
			for (int j = 0; j < users.size(); j++) {
				boolean canAdd = true;
				User nodeUser = users.get(j);
				for (int i = 0; i < size; i++) {
					long id = this.users.get(i).getId();
					if (id == nodeUser.getId()) {
						canAdd = false;
					}
				}
				if (canAdd) {
					this.users.add(nodeUser);
				}
			}
		} else {
			this.users.addAll(users);
		}
	}

	public FlowNode(long nodeId, String name, List<User> users,
			boolean isCheck) {
		this.nodeId = nodeId;
		this.name = name;
		this.users = users;
		this.isCheck = isCheck;
	}

	public FlowNode() {

	}

	public List<Department> getDepts() {
		return depts;
	}

	public void setDepts(List<Department> depts) {
		this.depts = depts;
	}

	// 浅复制.
	public FlowNode clone() throws CloneNotSupportedException {
		// The users and depts lists are shared with the original, so clearing or adding to an
		// existing list through the clone changes the original node too.
		return (FlowNode) super.clone();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isSelectMultiUser() {
		return selectMultiUser;
	}

	public void setSelectMultiUser(boolean selectMultiUser) {
		this.selectMultiUser = selectMultiUser;
	}

	/**
	 * 用来保存当前节点选择成员 是单选还是多选
	 */
	private boolean selectMultiUser;

	// 节点类型(字符串)
	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public static Parcelable.Creator<FlowNode> getCreator() {
		return CREATOR;
	}

	/**
	 * 不包含特殊内容，返回0
	 */
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<FlowNode> CREATOR = new Creator<FlowNode>() {
		public FlowNode createFromParcel(Parcel source) {
			return new FlowNode(source);
		}

		public FlowNode[] newArray(int size) {
			return new FlowNode[size];
		}
	};

	/**
	 * Fields are read in the same order as written in writeToParcel.
	 * 
	 * @param in parcel to read from
	 */
	public FlowNode(Parcel in) {
		boolean[] temps = new boolean[1];
		this.nodeType = in.readString();
		this.id = in.readLong();
		this.nodeId = in.readLong();
		this.name = in.readString();
		// The flag travels as a one-element array to match writeBooleanArray, and the array length
		// must equal the written length.
		in.readBooleanArray(temps);
		this.selectMultiUser = temps[0];
		this.users = in.readArrayList(User.class.getClassLoader());
		this.depts = in.readArrayList(Department.class.getClassLoader());
	}

	/**
	 * 表示是将当前Parcelable编码，用parcel类
	 */
	public void writeToParcel(Parcel dest, int flags) {
		boolean[] temps = new boolean[1];
		temps[0] = selectMultiUser;
		dest.writeString(nodeType);
		dest.writeLong(this.id);
		dest.writeLong(this.nodeId);
		dest.writeString(this.name);
		dest.writeBooleanArray(temps);
		dest.writeList(this.users);
		dest.writeList(this.depts);
	}
}
