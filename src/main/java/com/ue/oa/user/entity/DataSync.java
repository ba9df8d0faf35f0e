/*
 * Plain data holder that pairs a table name with the time it was last synchronized, both kept as
 * strings.
 */
package com.ue.oa.user.entity;

/**
 * 数据同步表的实体类
 */
public class DataSync {

	/**
	 * 表名
	 */
	private String dataName;

	/**
	 * 最后同步时间
	 */
	private String syncTime;

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}

}
