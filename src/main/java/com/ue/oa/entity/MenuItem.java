package com.ue.oa.entity;

/**
 * 左侧菜单项. content is the Fragment shown for it or an Intent to start.
 */
public class MenuItem {
	private long id;
	private String title;
	private String icon;
	private Object content;
	private String homeurl;
	private String type;
	private String packageName;
	private String packagePath;
	private int count;

	public MenuItem(long id, String title, String icon, Object content, String homeurl, String type,
			String packageName, String packagePath) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.content = content;
		this.homeurl = homeurl;
		this.type = type;
		this.packageName = packageName;
		this.packagePath = packagePath;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public Object getContent() {
		return content;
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

	public int getCount() {
		return count;
	}
}
