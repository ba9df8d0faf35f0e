/*
 * Holds one email contact: an id, a nickname, two name-spelling strings, an account, a usage count
 * and two time strings. Getters and setters expose the fields with no validation or derived
 * values. Objects are built either empty and then filled through setters, or all at once through
 * the full constructor.
 */
package com.ue.oa.email.entity;

public class EmailUser {

	private long id;
	private String nickName;
	private String nameSpellIndex;
	private String nameFirstSpellings;
	private String account;
	/**
	 * Stored as given; nothing in this class increments it.
	 */
	private int usedCount;
	/**
	 * Both times are kept as plain strings; nothing here parses or checks their format.
	 */
	private String latestUsedTime;
	private String createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNameSpellIndex() {
		return nameSpellIndex;
	}

	public void setNameSpellIndex(String nameSpellIndex) {
		this.nameSpellIndex = nameSpellIndex;
	}

	public String getNameFirstSpellings() {
		return nameFirstSpellings;
	}

	public void setNameFirstSpellings(String nameFirstSpellings) {
		this.nameFirstSpellings = nameFirstSpellings;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	public String getLatestUsedTime() {
		return latestUsedTime;
	}

	public void setLatestUsedTime(String latestUsedTime) {
		this.latestUsedTime = latestUsedTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Copies every argument straight into the matching field, accepting null strings and any
	 * count.
	 */
	public EmailUser(long id, String nickName, String nameSpellIndex,
			String nameFirstSpellings, String account, int usedCount,
			String latestUsedTime, String createTime) {
		super();
		this.id = id;
		this.nickName = nickName;
		this.nameSpellIndex = nameSpellIndex;
		this.nameFirstSpellings = nameFirstSpellings;
		this.account = account;
		this.usedCount = usedCount;
		this.latestUsedTime = latestUsedTime;
		this.createTime = createTime;
	}

	/**
	 * Leaves id and usedCount at 0 and every string null until the setters are called.
	 */
	public EmailUser() {
		super();
	}

}
