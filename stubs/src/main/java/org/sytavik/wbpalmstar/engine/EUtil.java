// Stand-in for the hybrid-app engine (not part of this project): the older engine's name for EUExUtil's routine.
package org.sytavik.wbpalmstar.engine;

import android.content.Context;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class EUtil {

	public static String getCertificatePsw(Context context, String appId) {
		return EUExUtil.getCertificatePsw(context, appId);
	}
}
