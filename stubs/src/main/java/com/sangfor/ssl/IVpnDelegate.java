// Stand-in for the Sangfor SSL VPN SDK (not served by any registry): the callbacks the SDK makes.
package com.sangfor.ssl;

public interface IVpnDelegate {

	void vpnCallback(int vpnResult, int authType);

	void vpnRndCodeCallback(byte[] data);

	void reloginCallback(int step, int result);
}
