package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

/**
 * 设备信息: 设备标识 (IMEI; 读不到时用 ANDROID_ID).
 */
public class MDMDeviceManager {

	private static MDMDeviceManager sInstance = null;
	private Context mContext;

	public static MDMDeviceManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MDMDeviceManager();
		}
		sInstance.mContext = context.getApplicationContext();
		return sInstance;
	}

	public String getIMEI() {
		String imei = null;
		try {
			imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			LogUtils.o("getIMEI: " + e.getMessage());
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
