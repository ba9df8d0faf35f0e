package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.annotation.SuppressLint;

public class HarAssAbs {
	// 应用type资源路径
	public static final String F_APP_PATH = "widgetone/apps/";
	// url protocol
	public static final String F_APP_SCHEMA = "wgt://";
	public static final String F_Widget_RES_SCHEMA = "res://";
	public static final String F_WIDGET_SCHEMA = "wgts://";
	public static final String F_SBOX_SCHEMA = "box://";
	// protocol
	public static final String F_FILE_SCHEMA = "file://";
	public static final String F_HTTP_PATH = "http://";
	public static final String F_RTSP_PATH = "rtsp://";
	// base file type path
	@SuppressLint("SdCardPath")
	public final static String F_SDCARD_PATH = "file:///sdcard/";
	public final static String F_DATA_PATH = "file:///data/";
	public static final String F_ASSET_PATH = "file:///android_asset/";
	public static final String F_RES_PATH = "file:///res/";
	public static final String F_RAW_PATH = "raw/";
	// 系统文件存放路径前缀
	public static final String F_BASE_WGT_PATH = "widgetone/";
	/**
	 * Derived prefixes: F_WIDGET_PATH is widgetone/widgets/ and F_WIDGET_APP_PATH is
	 * widgetone/widgetapp/.
	 */
	public static final String F_WIDGET_PATH = F_BASE_WGT_PATH + "widgets/";
	public static final String F_WIDGET_APP_PATH = F_BASE_WGT_PATH
			+ "widgetapp/";
	
	public static final String F_APP_PHOTO = "photo/";
	public static final String F_APP_VIDEO = "video/";
	public static final String F_APP_AUDIO = "audio/";
	public static final String F_APP_MYSPACE = "myspace/";
	public static final String F_Widget_RES_path = "widget/wgtRes/" ;
	public static final String F_RES_ROOT_PATH = "file:///res/widget/";
	// 把 asset、file、res:// 地址转换为 asset 内的相对路径
	public static String getAbsPath(String url) {
		String absPath = null;
		// Null or empty input returns null; a URL with none of the three prefixes is returned as
		// given.
		if (url != null && url.length() != 0) {
			absPath = url;
			if (absPath.startsWith(F_ASSET_PATH)) {
				absPath = absPath.substring(F_ASSET_PATH.length());
			} else if (absPath.startsWith(F_FILE_SCHEMA)) {
				absPath = absPath.substring(F_FILE_SCHEMA.length());
			}else if(absPath.startsWith(F_Widget_RES_SCHEMA)){
				absPath =F_Widget_RES_path+ absPath.substring(F_Widget_RES_SCHEMA.length());
			}
		}
		return absPath;
	}	
}
