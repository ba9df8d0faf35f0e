/*
 * Reports device identity data. getDeviceInfo packs the device ID, OS release, model and brand
 * into a JSON string and logs it. getDeviceId prefers Device.getDeviceId and falls back to the
 * Android ID when that is empty or throws. getICCID reads the SIM serial number through
 * TelephonyManager.
 */
package com.ue.oa.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ue.asf.device.util.Device;

import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.StringHelper;

/**
 * 设备工具类
 */
public class DeviceUtils {
    private static String TAG = DeviceUtils.class.getSimpleName();

    /**
     * 获取手机信息保存到json
     * DEVICE_ID : 设备号
     * VERSION_RELEASE : 手机系统版本
     * MODEL : 手机型号
     * BRAND : 手机品牌
     */
    public static String getDeviceInfo(Context context) {
        // Produces e.g. {"DEVICE_ID":"…","VERSION_RELEASE":"Android 10","MODEL":"…","BRAND":"…"};
        // on a JSONException the keys added so far are still returned.
        JSONObject DeviceInfoJson = new JSONObject();
        try {
            // 设备号
            DeviceInfoJson.put("DEVICE_ID", getDeviceId(context));
            // 版本号
            DeviceInfoJson.put("VERSION_RELEASE", "Android " + Build.VERSION.RELEASE);
            // 手机型号
            DeviceInfoJson.put("MODEL", Build.MODEL);
            // 手机品牌
            DeviceInfoJson.put("BRAND", Build.BRAND);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Device", DeviceInfoJson.toString());
        return DeviceInfoJson.toString();
    }

    /**
     * 获取设备的唯一标识。deviceId，android id
     *
     * @return
     */
    public static String getDeviceId(Context context) {
        // Stays "" when Device.getDeviceId throws, which sends the call to the fallback below.
        String deviceId = "";
        try {
            deviceId = Device.getDeviceId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null or empty selects the Android ID; that fallback can itself return "" when context is
        // null.
        if (StringHelper.isNullOrEmpty(deviceId)) {
            deviceId = getAndroidId(context);
            Log.e(TAG, "device android id:" + deviceId);
        } else {
            Log.i(TAG, "phone device id:" + deviceId);
        }

        return deviceId;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        if (context != null) {
            try {
                // "android_id" is the key behind Settings.Secure.ANDROID_ID.
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return androidId;
    }

    /**
     * 获取sim唯一编号iccid
     */
    public static String getICCID(Context context) {
        String iccid = "";
        if (context != null) {

            // There is no try here, unlike getAndroidId, so an exception from the telephony
            // service reaches the caller.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            iccid = telephonyManager.getSimSerialNumber();
        } else {
            Log.i(TAG, "DeviceUtils.getICCID() context is null");
        }
        Log.i(TAG, "iccid=" + iccid);
        return iccid;
    }

}
