/*
 * Holds VPN settings: a PIN, user name and password, a save-settings switch, an enable switch and
 * a numeric VPN type. It has only getters and setters.
 */
package com.ue.oa.module.connection.sangfor;

public class VPNEntity {
	private String pin;

	private String userName;

	private String password;

	private boolean isSaveSetting;

	private boolean VPNEnable;

	/**
	 * A bare int; this class does no range check on it.
	 */
	private int VPNType;

	public boolean isSaveSetting() {
		return isSaveSetting;
	}

	public void setSaveSetting(boolean isSaveSetting) {
		this.isSaveSetting = isSaveSetting;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public boolean isVPNEnable() {
		return VPNEnable;
	}

	public void setVPNEnable(boolean vPNEnable) {
		VPNEnable = vPNEnable;
	}

	public int getVPNType() {
		return VPNType;
	}

	public void setVPNType(int vPNType) {
		VPNType = vPNType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
