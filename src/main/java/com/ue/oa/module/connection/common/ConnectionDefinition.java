/*
 * Names and codes for saved VPN settings. VPN_KEY_VPN is the SharedPreferences file VPNDAO opens,
 * and every other VPN_KEY_ constant is a key inside it. VPN_MODE_VPN and VPN_MODE_APN are stored
 * under VPN_KEY_MODE, and VPNUtil.getHost tests for VPN_MODE_APN. VPNUtil.initVPNConfig appends
 * VPN_CERT_RELATIVE_PATH to the SD path. The vendor strings are matched against
 * VPNConstants.VPN_VENDOR, and VPN_AUTH_TYPE_PASSWORD is the default of
 * VPNConstants.VPN_AUTH_TYPE.
 */
package com.ue.oa.module.connection.common;

public class ConnectionDefinition {
	/** VPN是否启用 */
	public static final String VPN_KEY_ENABLE = "VPN_IS_USED";
	/** VPN模拟模式 */
	public static final String VPN_KEY_MODE = "VPN_KEY_MODE";
	/** VPN模拟模式-VPN */
	public static final String VPN_MODE_VPN = "VPN";
	/** VPN模拟模式-APN */
	public static final String VPN_MODE_APN = "APN";
	/** VPN类型 */
	public static final String VPN_KEY_TYPE = "VPN_TYPE";
	/** VPN用户名 */
	public static final String VPN_KEY_USER = "VPN_USER_NAME";
	/** VPN密码 */
	public static final String VPN_KEY_PASSWORD = "VPN_PASSWORD";
	/** VPN PIN */
	public static final String VPN_KEY_PIN = "VPN_PIN";
	/** 证书密码 */
	public static final String VPN_KEY_CERT_PASSWORD = "VPN_CERT_PASSWORD";
	/** 是否自动登录 */
	public static final String VPN_KEY_SAVE_SETTING = "VPN_IS_AUTO";
	/** VPN授权类型 */
	public static final String VPN_KEY_AUTH_INDEX = "VPN_AUTH_INDEX";
	/** VPN证书 */
	public static final String VPN_CERT_RELATIVE_PATH = "data/cert.pfx";
	/** VPNDAO VPN block key */
	public static final String VPN_KEY_VPN = "VPN";
	/** VPN证书授权 */
	public static final int VPN_AUTH_TYPE_CERTIFICATE = 0;
	/** VPN密码授权 */
	public static final int VPN_AUTH_TYPE_PASSWORD = 1;
	/** VPN USBKEY授权 */
	public static final int VPN_AUTH_TYPE_USBKEY = 5;
	/** VPN SIM证书 */
	public static final int VPN_AUTH_TYPE_SIM = 16;
	/** 证书加密码 */
	public static final int VPN_AUTH_TYPE_PASSWORD_CERTIFICATE = -10000;
	/** topsec */
	public static final String VPN_VENDOR_TOPSEC = "TOPSEC";
	/** sangfor */
	public static final String VPN_VENDOR_SANGFOR = "SANGFOR";
}
