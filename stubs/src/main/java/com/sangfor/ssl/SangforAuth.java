// Stand-in for the Sangfor SSL VPN SDK (not served by any registry). There is no VPN gateway on
// this machine: initialisation and every login fail (vpnCallback -2 / false), the status stays 0.
package com.sangfor.ssl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SangforAuth {

	/** vpnCallback result: VPN initialisation failed */
	private static final int RESULT_VPN_INIT_FAIL = -2;

	private static SangforAuth instance;

	private IVpnDelegate delegate;
	private Map<String, String> loginParams = new HashMap<String, String>();
	private String error = "";

	public static synchronized SangforAuth getInstance() {
		if (instance == null) {
			instance = new SangforAuth();
		}
		return instance;
	}

	public void init(Context context, IVpnDelegate delegate, int mode) {
		this.delegate = delegate;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	public boolean vpnInit(long host, int port) {
		error = "no VPN gateway reachable at " + host + ":" + port;
		if (delegate != null) {
			delegate.vpnCallback(RESULT_VPN_INIT_FAIL, 0);
		}
		return false;
	}

	public String vpnGeterr() {
		return error;
	}

	public boolean vpnLogin(int authType) {
		error = "VPN not initialised";
		return false;
	}

	public int doDKeyAuth(String pin) {
		error = "no USB key";
		return -1;
	}

	public int vpnQueryStatus() {
		return 0;
	}

	public int getModuleUsed() {
		return 0;
	}

	public void vpnL3vpnStart() {
	}
}
