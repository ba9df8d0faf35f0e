// Stand-in for the Sangfor SSL VPN SDK (not served by any registry): SIM-card authentication. No
// SIM key service exists here, so invoking it fails as on a phone without one.
package com.sangfor.ssl.service.auth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class SimAuth {

	public SimAuth(Context context) {
	}

	public void invokeKeyService(String spid) {
		throw new ActivityNotFoundException("no SIM key service");
	}

	public void processInvokeRet(Intent data) {
	}

	public void processSignDataRet(Intent data) {
	}
}
