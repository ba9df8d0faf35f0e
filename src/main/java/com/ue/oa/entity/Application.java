package com.ue.oa.entity;

/**
 * 应用. The id is kept as the boxed value it was given: a Long from the application list, an
 * Integer from the reminder settings (appId).
 */
public class Application {
	private Object id;
	private String title;
	private String icon;
	/** 应用首页 (Fragment) */
	private Object home;
	/** "1": 九宫格 (MainSelectedTabFragment), "2": 标签页 (SlidingTabFragment) */
	private String homeurl;
	/** 类型（1：app\2：表单\3：应用\4：网站） */
	private String type;
	private String packageName;
	private String packagePath;
	/** 是否提醒 */
	private boolean status;

	public Application(long id, String title, String icon, Object home, String homeurl, String type,
			String packageName, String packagePath) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.home = home;
		this.homeurl = homeurl;
		this.type = type;
		this.packageName = packageName;
		this.packagePath = packagePath;
	}

	public Application(int id, String title, String icon, boolean status) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.status = status;
	}

	public Object getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public Object getHome() {
		return home;
	}

	public String getHomeurl() {
		return homeurl;
	}

	public String getType() {
		return type;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackagePath() {
		return packagePath;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
