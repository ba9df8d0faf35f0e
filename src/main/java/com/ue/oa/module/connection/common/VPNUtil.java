/*
 * Static helpers around the VPN settings held in VPNConstants. initVPNConfig copies saved
 * preferences from VPNDAO into those statics, and the query methods only read the statics. The
 * queries therefore reflect saved values only after initVPNConfig has run. The remaining methods
 * start the settings, wait and login screens, show a toast from the main thread, and move an
 * EditText cursor.
 */
package com.ue.oa.module.connection.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.ue.asf.util.FileHelper;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.module.connection.ui.VPNSettingActivity;
import com.ue.oa.module.connection.ui.VPNSettingPasswordCertActivity;
import com.ue.oa.module.connection.ui.VPNWaitActivity;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.SystemUtils;

import xsf.util.StringHelper;

public class VPNUtil {

	private static final String TAG = "VPN";

	public static String getHost() {
		// Example: VPN_MODE "APN" returns VPN_HOST_APN, while "VPN" or any other value returns
		// VPN_HOST. VPN_MODE must not be null, since equals is called on it.
		return VPNConstants.VPN_MODE.equals(ConnectionDefinition.VPN_MODE_APN) ? VPNConstants.VPN_HOST_APN
				: VPNConstants.VPN_HOST;
	}

	/** VPN是否使用的是Topsec密码认证 */
	public static boolean isTopsecPasswordType() {
		return (isVPNEnable() && isTopsec() && VPNConstants.VPN_AUTH_TYPE == 2);
	}

	/** VPN是否启用 */
	public static boolean isVPNEnable() {
		return VPNConstants.VPN_ENABLE;
	}

	/** VPN厂商是否是Topsec */
	public static boolean isTopsec() {
		return ConnectionDefinition.VPN_VENDOR_TOPSEC
				.equals(VPNConstants.VPN_VENDOR);
	}

	/** 初始化VPN配置 */
	public static void initVPNConfig(Context context) {
		// A null context leaves every setting unchanged. The certificate path is rebuilt on each
		// call as the SD path followed by VPN_CERT_RELATIVE_PATH, whether or not the file exists.
		// Mode, host, vendor and feature flags are not touched.
		if (context != null) {
			VPNDAO vpnDao = new VPNDAO(context);
			VPNEntity entity = vpnDao.getVpnEntity();
			VPNConstants.VPN_ENABLE = entity.isVPNEnable();
			VPNConstants.VPN_AUTH_TYPE = entity.getVPNType();
			VPNConstants.VPN_USER = entity.getUserName();
			VPNConstants.VPN_PASSWORD = entity.getPassword();
			VPNConstants.VPN_PIN = entity.getPin();
			VPNConstants.VPN_CERT_PASSWORD = entity.getCertPassword();
			VPNConstants.VPN_CERT_PATH = FileHelper.getSDPath()
					+ ConnectionDefinition.VPN_CERT_RELATIVE_PATH;
			VPNConstants.VPN_AUTH_INDEX = entity.getVPNAuthIndex();
		}
	}

	/** 启动VPN设置界面，使用已保存的模式 */
	public static void startVPNSetting(final Context context,
			boolean isNewThread) {
		VPNDAO vpndao = new VPNDAO(context);
		VPNEntity entity = vpndao.getVpnEntity();
		startVPNSetting(context, isNewThread, entity.getVPNMode());
	}

	/** 启动VPN设置界面，mode: APN 或 VPN */
	public static void startVPNSetting(final Context context,
			boolean isNewThread, final String mode) {
		// With isNewThread, the start runs on a fresh looper thread and adds
		// FLAG_ACTIVITY_NEW_TASK. The direct path adds no flag, so its context should be an
		// Activity, because the platform rejects such a start from any other context.
		if (context != null) {
			// 子线程
			if (isNewThread) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives this worker thread a message queue for the start call. loop() then
						// runs the queued messages and quits, so the thread ends.
						Looper.prepare();
						try {

							// The certificate-plus-password screen replaces the normal one only
							// while FEATURE_VPN_PASSWORD_CERTIFICATE is on.
							Class<?> clazz = VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE ? VPNSettingPasswordCertActivity.class
									: VPNSettingActivity.class;
							Intent intent = new Intent(context, clazz);
							if (StringHelper.isNotNullAndEmpty(mode)) {
								intent.putExtra("LOGIN_PARAM",
										mode);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								Looper.myLooper().quit();
							}
						});
						Looper.loop();
					}
				});
				thread.start();
			} else {// ui线程
				Class<?> clazz = VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE ? VPNSettingPasswordCertActivity.class
						: VPNSettingActivity.class;
				Intent intent = new Intent(context, clazz);
				if (StringHelper.isNotNullAndEmpty(mode)) {
					intent.putExtra("LOGIN_PARAM", mode);
				}
				context.startActivity(intent);
			}
		} else {
			Log.i(TAG, "startVPNSetting() fail. context is null");
		}
	}

	/** 销毁VPN Activity */
	public static void finishWaitActivity() {
		// A null instance is only logged.
		Activity waitActivity = VPNWaitActivity.getInstance();
		if (waitActivity != null) {
			waitActivity.finish();
		} else {
			Log.e(TAG,
					"finishWaitActivity(): VPNWaitActivity.getActivity() is null");
		}
	}

	public static void startVPNWaitActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, VPNWaitActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 启动登录 */
	public static void startLogin(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 显示toast信息 */
	public static void displayToast(final Context context, final String tag,
			final String str) {
		if (context != null && str != null) {
			// The toast is shown only on the main thread and only while SystemUtils.isFrontRunning
			// reports the app in front; every other case just logs. The LogUtil line runs on every
			// call, even with a null context or message.
			Looper looper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (mainLooper != null && mainLooper == looper) {
				if (SystemUtils.isFrontRunning(context)) {
					Toast.makeText(context, str, Toast.LENGTH_LONG).show();
					Log.i(tag, "displayToast on main looper:" + str
							+ ", front running.");
				} else {
					Log.i(tag, "displayToast on main looper:" + str
							+ ", background running.");
				}
			} else {
				Log.i(tag, "displayToast  not on main looper:" + str);
			}
		}
		LogUtil.printVPNLog("[VPN-DisplayToast]" + "str=" + str + ",context="
				+ context);
	}

	/** 将光标移置到尾部 */
	public static void moveCursorToEnd(EditText et) {
		// The cursor goes after the last character: "abc" gives setSelection(3). A value rejected
		// by isNotNullAndEmpty keeps length 0, the start of the field.
		String value = et.getText().toString();
		int length = 0;
		if (StringHelper.isNotNullAndEmpty(value)) {
			length = value.length();
		}
		et.setSelection(length);
	}
}
