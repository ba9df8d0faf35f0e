/*
 * Process-wide mutable VPN settings, held as plain statics with starting defaults.
 * VPNUtil.initVPNConfig overwrites enable, auth type, user, password, PIN, certificate password,
 * certificate path and auth index from saved preferences. VPNDAO.getVpnEntity uses current values
 * of several fields as fallbacks for missing keys, so what it returns for an absent key depends on
 * what these hold at that moment. VPNUtil.getHost picks VPN_HOST_APN over VPN_HOST when VPN_MODE
 * equals VPN_MODE_APN.
 */
package com.ue.oa.module.connection.common;

public class VPNConstants {

	/** VPN厂商，默认深信服 */
	public static String VPN_VENDOR = ConnectionDefinition.VPN_VENDOR_SANGFOR;
	/** VPN是否可用，默认不可用 */
	public static boolean VPN_ENABLE = false;
	/** VPN授权类型，默认密码授权 */
	public static int VPN_AUTH_TYPE = ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD;
	/** VPN地址，默认为空 */
	public static String VPN_HOST = "";
	/** VPN端口，默认443 */
	public static int VPN_PORT = 443;
	/** VPN PIN */
	public static String VPN_PIN = "";
	/** VPN用户名，默认为空 */
	public static String VPN_USER = "";
	/** VPN密码，默认为空 */
	public static String VPN_PASSWORD = "";
	/** VPN SPID */
	public static String VPN_SPID = "";
	/** VPN证书密码，默认为空 */
	public static String VPN_CERT_PASSWORD = "";
	/** VPN证书路径，默认为空 */
	public static String VPN_CERT_PATH = "";
	/** APN模式下的host */
	public static String VPN_HOST_APN = "";
	/** VPN授权默认值 */
	public static int VPN_AUTH_INDEX = 1;
	/** VPN模拟 */
	public static String VPN_MODE = ConnectionDefinition.VPN_MODE_VPN;

	/** 是否开启VPN证书密码 */
	public static boolean FEATURE_VPN_PASSWORD_CERTIFICATE = false;
	/** 是否使用SIM卡作为VPN认证 */
	public static boolean FEATURE_VPN_SIM = false;
	/** VPN自动登录等待 */
	public static boolean FEATURE_VPN_CONNECT_WAIT = false;
	/** VPN自动登录 */
	public static boolean FEATURE_VPN_AUTO_CONNECT = false;
	/** 是否支持VPN开关，默认开启VPN开关 */
	public static boolean VPN_SWITCH = true;
	/** 是否启用离线登录 */
	public static boolean FEATURE_VPN_OFFLINE = false;
	/** 是否启用VPN后引导跳转到Home首页 */
	public static boolean FEATURE_VPN_START_HOME_PAGE = false;
	/** 仅当VPN信息发生变化后才会重新登陆 */
	public static boolean FEATURE_VPN_RELOGIN_ONLY_ON_CHANGED = false;
}
