package com.ue.oa.entity;

/**
 * 菜单操作项. image 0 means no icon.
 */
public class MainMenuOperationItem {
	private int image;
	private String content;
	private String type;

	public MainMenuOperationItem(int image, String content) {
		this(image, content, null);
	}

	public MainMenuOperationItem(int image, String content, String type) {
		this.image = image;
		this.content = content;
		this.type = type;
	}

	public int getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}
}
