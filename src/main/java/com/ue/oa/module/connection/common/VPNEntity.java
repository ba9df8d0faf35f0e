/*
 * Plain holder for the nine VPN settings that VPNDAO saves and loads; setters store values as
 * given, with no checks. VPNUtil.initVPNConfig copies VPNType into VPNConstants.VPN_AUTH_TYPE and
 * VPNAuthIndex into VPN_AUTH_INDEX. VPNMode is the string VPNUtil.startVPNSetting passes on as the
 * LOGIN_PARAM extra.
 */
package com.ue.oa.module.connection.common;

public class VPNEntity {

	/**
	 * Stored under VPN_KEY_SAVE_SETTING, the auto-login flag, and read back as false when absent.
	 */
	private boolean isSaveSetting;
	private boolean VPNEnable;
	private int VPNType;
	private String userName;
	private String password;
	private String pin;
	private String certPassword;
	private int VPNAuthIndex;
	private String VPNMode;

	public String getVPNMode() {
		return VPNMode;
	}

	public void setVPNMode(String vPNMode) {
		VPNMode = vPNMode;
	}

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

	public void setVPNEnable(boolean VPNEnable) {
		this.VPNEnable = VPNEnable;
	}

	public int getVPNType() {
		return VPNType;
	}

	public void setVPNType(int VPNType) {
		this.VPNType = VPNType;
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

	public String getCertPassword() {
		return certPassword;
	}

	public void setCertPassword(String certPassword) {
		this.certPassword = certPassword;
	}

	public int getVPNAuthIndex() {
		return VPNAuthIndex;
	}

	public void setVPNAuthIndex(int VPNAuthIndex) {
		this.VPNAuthIndex = VPNAuthIndex;
	}
}
