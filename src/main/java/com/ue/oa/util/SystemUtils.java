package com.ue.oa.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

/**
 * 系统相关工具.
 */
public class SystemUtils {

	public static void showToast(Context context, String message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			showToastOnUIThread(context, message);
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			showToastOnUIThread(context, resId);
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在主线程显示提示 (callable from worker threads).
	 */
	public static void showToastOnUIThread(final Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showToast(context, message);
			}
		});
	}

	public static void showToastOnUIThread(final Context context, final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showToast(context, resId);
			}
		});
	}

	public static void hideInputWindow(Context context) {
		View view = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 应用是否在前台.
	 */
	public static boolean isFrontRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * 读取manifest中application的meta-data.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				return metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按名称取图片资源ID, 0 when there is none.
	 */
	public static int getAppIconResource(Context context, String name) {
		if (name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Fragment fragment, int resId) {
		return fragment.getResources().getDrawable(resId);
	}

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前网络的接入点名称 (APN), "" when unknown.
	 */
	public static String getDefaultNetworkInfo(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null && info.getExtraInfo() != null) {
			return info.getExtraInfo();
		}
		return "";
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void moveTaskToFront(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		am.moveTaskToFront(activity.getTaskId(), 0);
	}

	/**
	 * 退出应用.
	 */
	public static void exitApplication(Activity activity) {
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
