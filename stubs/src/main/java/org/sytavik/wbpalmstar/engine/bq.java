// Stand-in for the hybrid-app engine (not part of this project): its obfuscated resource holder, of
// which the platform's sign-in gate uses the corner image of the splash (e) and the texts of the
// exit confirmation (i title, j cancel, k message, l confirm). The values are the stand-in's own.
package org.sytavik.wbpalmstar.engine;

public class bq {

	public static int e = android.R.drawable.ic_dialog_info;
	public static CharSequence i = "退出认证";
	public static CharSequence j = "取消";
	public static CharSequence k = "未完成身份认证将无法使用本应用，确定退出吗？";
	public static CharSequence l = "确定";
}
