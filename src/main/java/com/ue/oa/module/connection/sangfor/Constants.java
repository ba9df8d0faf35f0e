/*
 * Groups VPN settings. The final strings are key names, and the mutable static fields hold the
 * live values with their defaults: disabled, auth type 1, port 443 and empty host, user, password,
 * PIN and SPID strings. Code elsewhere can overwrite these static values at runtime, and every
 * reader sees the change.
 */
package com.ue.oa.module.connection.sangfor;

public class Constants {
	//  是否启动VPN服务
	public static final String VPN_KEY_ENABLE = "VPN_IS_USED";
	//  用户名
	public static final String VPN_KEY_USER = "VPN_USER_NAME";
	//  密码
	public static final String VPN_KEY_PASSWORD = "VPN_PASSWORD";
	//  是否保存当前设置
	public static final String VPN_KEY_SAVE_SETTING = "VPN_IS_AUTO";
	//  VPN服务的相关配置键
	public static final String VPN_KEY_VPN = "VPN";
	//  VPN类型
	public static final String VPN_KEY_TYPE = "VPN_TYPE";
	// PIN码
	public static final String VPN_KEY_PIN = "VPN_PIN";
	
	//  以下为VPN服务的相关设置
	//  是否启动VPN服务
	public static boolean VPN_ENABLE = false;
	//  VPN类型
	public static int VPN_AUTH_TYPE = 1;
	//  VPN服务主机地址
	public static String VPN_HOST = "";
	//  VPN服务端口
	public static int VPN_PORT = 443;
	//  VPN更细PIN码
	public static String VPN_PIN = "";
	//  VPN服务用户名
	public static String VPN_USER = "";
	//  VPN服务用户密码
	public static String VPN_PASSWORD = "";
	//  VPN服务SPID
	public static String VPN_SPID = "";
	//  VPN服务连接SIM卡
	public static boolean FEATURE_VPN_SIM = false;
	//  登录时是否等待VPN连接。true = 是
	public static boolean FEATURE_VPN_CONNECT_WAIT = false;
	
	/**
	 * Starts as true while VPN_ENABLE starts as false; the two are separate fields and are set
	 * independently.
	 */
	public static boolean VPN_SWITCH = true;
}
