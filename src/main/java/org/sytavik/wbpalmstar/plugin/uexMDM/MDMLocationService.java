package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

/**
 * MDM 位置上报: 取最近一次的位置报给 MDM 服务器; 服务器答复设备是否离开了允许使用的区域,
 * 以 cbOnCrossChanged 广播 (status, msg) 返回.
 */
public class MDMLocationService extends IntentService {

	public MDMLocationService() {
		super("MDMLocationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (location == null) {
				location = lm.getLastKnownLocation(provider);
			}
		}
		if (location == null) {
			LogUtils.o("MDMLocationService: no location");
			return;
		}
		try {
			JSONObject reply = MDMService.post(this, "location", "latitude", String.valueOf(location.getLatitude()),
					"longitude", String.valueOf(location.getLongitude()),
					"mdmLocationType", String.valueOf(intent.getIntExtra("mdmLocationType", 0)));
			MDMService.broadcast(this, "cbOnCrossChanged", "status", reply.getString("status"), "msg", reply.getString("msg"));
		} catch (Exception e) {
			LogUtils.o("MDMLocationService failed: " + e);
		}
	}
}
