package com.ue.asf.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ue.asf.activity.UpdateActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.http.HttpClient;

import java.io.File;

import org.json.JSONObject;

/**
 * 应用安装与更新.<br>
 * 更新地址下的版本文件version.json: {"version":应用版本, "apkName":安装包文件名, "required":是否强制更新,
 * "dataVersion":数据包版本}
 */
public class APKHelper {

	public static final String VERSION_FILE = "version.json";

	/**
	 * 读取地址下的版本文件, 取不到时返回null
	 */
	private static JSONObject getVersion(String url) {
		try {
			String content = new HttpClient().doGet(url + VERSION_FILE);
			return content != null ? new JSONObject(content) : null;
		} catch (Exception e) {
			Log.d("version file: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 服务器上的数据包版本, 取不到时返回0
	 */
	public static float getDataUpdate(Context context, String baseUrl) {
		JSONObject version = getVersion(baseUrl);
		return version != null ? (float) version.optDouble("dataVersion", 0) : 0;
	}

	/**
	 * 服务器上的版本高于当前版本时打开更新界面, 下载url+apkName并安装
	 * 
	 * @return 开始更新时返回true
	 */
	public static boolean updateAPK(Context context, String url) {
		JSONObject version = getVersion(url);
		if (version == null || version.optDouble("version", 0) <= ASFApplication.VERSION) {
			return false;
		}
		Intent intent = new Intent(context, UpdateActivity.class);
		intent.putExtra("UPDATE_URL", url);
		intent.putExtra("APK_NAME", version.optString("apkName"));
		intent.putExtra("REQUIRED", version.optBoolean("required"));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * 打开安装界面安装apk
	 */
	public static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 应用未安装时安装assets中的apk
	 */
	public static void installFromAssets(Context context, String assetName, String packageName) {
		if (isInstanll(context, packageName)) {
			return;
		}
		File file = new File(ASFApplication.getTempDir() + assetName);
		try {
			if (FileHelper.copyAndCloseStream(context.getAssets().open(assetName), file)) {
				install(context, file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用是否已安装
	 */
	public static boolean isInstanll(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
